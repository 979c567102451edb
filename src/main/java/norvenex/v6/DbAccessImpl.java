/*
 * Calls stored procedures of the duk_loader_s1042 database package for one declaration. connectDB
 * must run first: it opens the base connection and prepares the end, insert and final-validation
 * calls, which the other methods reuse. insertIdentificare sends the identification fields.
 * validariFinale reads back the registration id, date, number and county into fields exposed by
 * the getters, and endDeclaratie closes the declaration. Failures become result strings rather
 * than exceptions.
 */
package norvenex.v6;

import dec.DECDbAccessRoot;
import dec.LogTrace;

import java.sql.CallableStatement;
import java.sql.Connection;

public class DbAccessImpl extends DECDbAccessRoot
{
	/**
	 * These statements are prepared once in connectDB and reused for each call, so a method called
	 * before connectDB ends in its catch block.
	 */
	private CallableStatement cstmtIdentificare;
	private CallableStatement cstmtEndDeclaratie;
	private CallableStatement cstmtSb;
	private CallableStatement cstmtValidariFinale;
	/**
	 * These fields are set only by validariFinale; before it runs, they keep their previous or
	 * default values.
	 */
	private String data_inregistrare;
	private String numar_inregistrare;
	private String judet;
	private long id;
	
	public String getData_inregistrare()
	{
		return data_inregistrare;
	}

	public String getNumar_inregistrare()
	{
		return numar_inregistrare;
	}

	public long getId()
	{
		return id;
	}
	
	public String getJudet()
	{
		return judet;
	}
	
	/**
	 * A failure while preparing the calls returns the exception message instead of the base
	 * result.
	 */
	public String connectDB(Connection connection)
	{
		String ret = null;
		try
		{
			ret = super.connectDB(connection);

			cstmtEndDeclaratie = _connection.prepareCall("{? = call duk_loader_s1042.end_declaratie(?, ?)}");
			cstmtIdentificare = _connection.prepareCall("{? = call duk_loader_s1042.insert_identificare_2020(?,?,?,?,?,?, ?,?, ?, ?, ?, ?, ?, ?, ?,?, ?, ?, ?, ?, ?, ?, ?,?,?,?,?)}");
			cstmtValidariFinale = _connection.prepareCall("{? = call duk_loader_s1042.validari_finale(?,?,?,?,?)}");
			
		}
		catch (Throwable ex)
		{
			return ex.getMessage();
		}

		return ret;
	}
	
	// Metoda insert Identificare
	public String insertIdentificare(Identificare obj)
	{
		String type = "identificare";

		try
		{
			// Positions 1 and 2 are outputs, a VARCHAR and an INTEGER. Positions 3 to 28 take the
			// fields in the order the procedure declares them, so moving one setString shifts
			// every later value.
			cstmtIdentificare.registerOutParameter(1, java.sql.Types.VARCHAR);
			cstmtIdentificare.registerOutParameter(2, java.sql.Types.INTEGER);

			cstmtIdentificare.setString(3, obj.an);
			cstmtIdentificare.setString(4, obj.codPP);
			cstmtIdentificare.setString(5, obj.codTT);
			cstmtIdentificare.setString(6, obj.caen);
			cstmtIdentificare.setString(7, obj.caenE);
			cstmtIdentificare.setString(8, obj.AN_CAEN);
			cstmtIdentificare.setString(9, obj.bifa_aprob);
			cstmtIdentificare.setString(10, obj.cui);
			cstmtIdentificare.setString(11, obj.den);
			cstmtIdentificare.setString(12, obj.adresa);
			cstmtIdentificare.setString(13, obj.telefon);
			cstmtIdentificare.setString(14, obj.regCom);
			cstmtIdentificare.setString(15, obj.nri_intocmit);
			cstmtIdentificare.setString(16, obj.d_audit);
			cstmtIdentificare.setString(17, obj.d_audit_intern);
			cstmtIdentificare.setString(18, obj.tipBIL);
			cstmtIdentificare.setString(19, obj.nume_admin);
			
			cstmtIdentificare.setString(20, obj.nume_intocmit);
			cstmtIdentificare.setString(21, obj.totalPlata_A);
			cstmtIdentificare.setString(22, obj.calit_intocmit);
			cstmtIdentificare.setString(23, obj.den_audi);
			cstmtIdentificare.setString(24, obj.nr_audi);
			cstmtIdentificare.setString(25, obj.cif_audi);
			cstmtIdentificare.setString(26, obj.luna);
			cstmtIdentificare.setString(27, obj.cif_intocmit);
			cstmtIdentificare.setString(28, obj.bifaGG);
			
			cstmtIdentificare.execute();
			
			return establishResults(cstmtIdentificare, type);
		}
		catch (Throwable ex)
		{
			// An exception is reported with level 4.
			return establishResults(ex.getMessage(), 4, type);
		}
	}
	
	// Metoda apelata la finalizarea declaratiei.
	public String endDeclaratie(int err)
	{
		String type = "finalizari declaratie";
		String str = null;
		int typeErr = 0;
		
		try
		{
			cstmtEndDeclaratie.registerOutParameter(1, java.sql.Types.VARCHAR);
			cstmtEndDeclaratie.registerOutParameter(2, java.sql.Types.INTEGER);

			// Only position 3 receives an input value, err.
			cstmtEndDeclaratie.setInt(3, err);
			
			cstmtEndDeclaratie.execute();
			
			// Reading the outputs has its own catch, so a failure there is also reported as level
			// 4 with the exception text.
			try
			{
				str = cstmtEndDeclaratie.getString(1);
				typeErr = cstmtEndDeclaratie.getInt(2);
			}
			catch (Throwable ex)
			{
				typeErr = 4;
				str = ex.getMessage();
			}
		}
		catch (Throwable ex)
		{
			typeErr = 4;
			str = ex.getMessage();
		}
		// Levels above 1 are logged at trace level 2; the text is returned in every case, and it
		// is null when the procedure reports nothing.
		if (typeErr > 1)
			LogTrace.log("eroare endDeclaratie: " + str, 2);
			
		return str;
	}
	
	public String validariFinale()
	{
		
		String type = "validariFinale";
		String err = null;
		int level = 0;
		
		try
		{
			
			// Six outputs are registered: error text, level, county, registration date,
			// registration number and id, and they are read in that order after execute.
			cstmtValidariFinale.registerOutParameter(1, java.sql.Types.VARCHAR);
			cstmtValidariFinale.registerOutParameter(2, java.sql.Types.INTEGER);
			cstmtValidariFinale.registerOutParameter(3, java.sql.Types.VARCHAR);
			cstmtValidariFinale.registerOutParameter(4, java.sql.Types.VARCHAR);
			cstmtValidariFinale.registerOutParameter(5, java.sql.Types.VARCHAR);
			cstmtValidariFinale.registerOutParameter(6, java.sql.Types.INTEGER);
			cstmtValidariFinale.execute();
			err = cstmtValidariFinale.getString(1);
			level = cstmtValidariFinale.getInt(2);
			judet = cstmtValidariFinale.getString(3);
			data_inregistrare = cstmtValidariFinale.getString(4);
			numar_inregistrare = cstmtValidariFinale.getString(5);
			// The id is read as an int and widened into the long field.
			id = cstmtValidariFinale.getInt(6);
					
			// A null error text means the final validations passed, so null is returned without
			// calling establishResults.
			if(err == null)
				return null;
			else
				return establishResults(err, level, type);
		}
		catch (Throwable ex)
		{
			return establishResults(ex.getMessage(), 4, type);
		}
	}
}
