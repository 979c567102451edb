/*
 * Runs the stored database calls for one declaration. connectDB prepares three callable statements
 * on the connection, and insertIdentificare, endDeclaratie and validariFinale reuse them, so
 * connectDB must succeed first. Each call registers its output slots, binds inputs and executes.
 * Failures are caught as Throwable and turned into a message string rather than thrown.
 * validariFinale also stores the county, registration date, registration number and id that the
 * getters return.
 */
package norvenex.v5;

import dec.DECDbAccessRoot;
import dec.LogTrace;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Types;

public class DbAccessImpl extends DECDbAccessRoot{

    private CallableStatement cstmtIdentificare;
    private CallableStatement cstmtEndDeclaratie;
    private CallableStatement cstmtSb;
    private CallableStatement cstmtValidariFinale;
    /**
     * Filled only by validariFinale; it stays null until that call has run, as do
     * numar_inregistrare and judet, while id stays 0.
     */
    private String data_inregistrare;
    private String numar_inregistrare;
    private String judet;
    private long id;

    public String getData_inregistrare(){
        return data_inregistrare;
    }
    public String getNumar_inregistrare(){
        return numar_inregistrare;
    }
    public long getId(){
        return id;
    }
    public String getJudet(){
        return judet;
    }

    public String connectDB(Connection connection){

        String ret = null;

        try{
            // Any exception from the parent or from prepareCall returns its message instead of
            // ret, so callers get a string either way; statements prepared before the failure stay
            // set.
            ret = super.connectDB(connection);
            cstmtEndDeclaratie = _connection.prepareCall(
            "{? = call duk_loader_s1042.end_declaratie(?, ?)}");

            // The call text has 26 placeholders: the return value at 1, then 25 arguments,
            // matching positions 1 to 26 bound in insertIdentificare.
            cstmtIdentificare =_connection.prepareCall("{? = call duk_loader_s1042.insert_identificare_2020" +
            "(?,?,?,?, ?,?, ?, ?, ?, ?, ?, ?, ?,?, ?, ?, ?, ?, ?, ?, ?,?,?,?,?)}");
            cstmtValidariFinale =_connection.prepareCall("{? = call duk_loader_s1042.validari_finale(?,?,?,?,?)}");            
            return ret;
        }
        catch (Throwable ex){
            return ex.getMessage();
        }
    }

    public String insertIdentificare(Identificare obj){
        String type = "identificare";
        try {
            // Positions 1 and 2 are outputs, text and integer, and 3 to 26 take the object's
            // string fields in placeholder order, so reordering either side misaligns every value.
            cstmtIdentificare.registerOutParameter(1, Types.VARCHAR);
            cstmtIdentificare.registerOutParameter(2, Types.INTEGER);
            cstmtIdentificare.setString(3, obj.an);
            cstmtIdentificare.setString(4, obj.codPP);
            cstmtIdentificare.setString(5, obj.codTT);
            cstmtIdentificare.setString(6,obj.caen);
            cstmtIdentificare.setString(7,obj.caenE);
            cstmtIdentificare.setString(8 ,obj.bifa_aprob);
            cstmtIdentificare.setString(9,obj.cui);
            cstmtIdentificare.setString(10, obj.den);
            cstmtIdentificare.setString(11,obj.adresa);
            cstmtIdentificare.setString(12,obj.telefon);
            cstmtIdentificare.setString(13,obj.regCom);
            cstmtIdentificare.setString(14,obj.nri_intocmit);
            cstmtIdentificare.setString(15,obj.d_audit);
            cstmtIdentificare.setString(16, obj.tipBIL);
            cstmtIdentificare.setString(17, obj.nume_admin);
            cstmtIdentificare.setString(18,obj.nume_intocmit);
            cstmtIdentificare.setString(19,obj.totalPlata_A);
            cstmtIdentificare.setString(20, obj. calit_intocmit);
            cstmtIdentificare.setString(21, obj.den_audi);
            cstmtIdentificare.setString(22, obj.nr_audi);
            cstmtIdentificare.setString(23, obj.cif_audi);
            cstmtIdentificare.setString(24, obj.luna);
            cstmtIdentificare.setString(25, obj.cif_intocmit);
            cstmtIdentificare.setString(26, obj.bifaGG);
            cstmtIdentificare.execute();
            return establishResults(cstmtIdentificare, type);
        }
        catch(Throwable ex){
            // Exceptions are reported with level 4, the same level endDeclaratie and
            // validariFinale use for them.
            return establishResults(ex.getMessage(), 4, type);
        }
    }

    public String endDeclaratie(int err){

        String type = "finalizari declaratie";
        String str = null;
        int typeErr = 0;

        try {
            
            cstmtEndDeclaratie.registerOutParameter(1, Types.VARCHAR);
            cstmtEndDeclaratie.registerOutParameter(2, Types.INTEGER);
            // err is the only input; position 2 is an integer output read back as the error level.
            cstmtEndDeclaratie.setInt(3, err);
            
            cstmtEndDeclaratie.execute();
            // Reading the outputs has its own catch, so a failed read still yields level 4 and a
            // message, just as a failed execute does.
            try{
                str = cstmtEndDeclaratie.getString(1);
                typeErr = cstmtEndDeclaratie.getInt(2);
            }
            catch(Throwable ex){
                typeErr = 4;
                str =  ex.getMessage();
            }
        }
        catch(Throwable ex){
            typeErr = 4;
            str =  ex.getMessage();
        }
        // Levels 0 and 1 pass silently and anything above is logged; the message is returned
        // either way and may be null.
        if (typeErr > 1) 
           LogTrace.log("eroare endDeclaratie: " + str, 2);
        return str;
    }
    
    public String validariFinale(){
        String type = "validariFinale";
        String err = null;
        int level  = 0;
        try{
            
			// All six positions are outputs: message, level, county, registration date,
			// registration number and id; nothing is bound as input.
			cstmtValidariFinale.registerOutParameter(1, Types.VARCHAR);
            cstmtValidariFinale.registerOutParameter(2, Types.INTEGER);
            cstmtValidariFinale.registerOutParameter(3, Types.VARCHAR);
            cstmtValidariFinale.registerOutParameter(4, Types.VARCHAR);
            cstmtValidariFinale.registerOutParameter(5, Types.VARCHAR);
            cstmtValidariFinale.registerOutParameter(6, Types.INTEGER);
            cstmtValidariFinale.execute();
            err = cstmtValidariFinale.getString(1);
            level = cstmtValidariFinale.getInt(2);
            judet = cstmtValidariFinale.getString(3);
            data_inregistrare = cstmtValidariFinale.getString(4);
            numar_inregistrare = cstmtValidariFinale.getString(5);
            id = cstmtValidariFinale.getInt(6);
            // A null message means no findings and returns null without calling establishResults,
            // although the registration fields have already been stored.
            if (err == null)
				return null;
            return establishResults(err, level,  type);
        }
        catch(Throwable ex){
            return establishResults(ex.getMessage(), 4,  type);
        }
    }
}
