/*
 * Sends one declaration to three stored functions of the duk_loader_s1042 package through callable
 * statements. connectDB prepares them, insertIdentificare passes the fields of an Identificare,
 * and validariFinale runs the final checks and keeps the registration data for the getters.
 * endDeclaratie stores the final state. Each function returns its message in out slot 1 and its
 * level in slot 2; the insert and the final checks hand both to establishResults, which adds a
 * non-null message as an error of that level to the validator. The statements live in fields, so
 * connectDB has to run first.
 */
package norvenex.v4;

import dec.DECDbAccessRoot;
import dec.LogTrace;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Types;

/**
 * Calls the loader database's functions for one declaration: insert, final checks, end.
 */
public class DbAccessImpl extends DECDbAccessRoot {
   /**
    * Prepared once by connectDB and reused for each call; until then they are null, and a call
    * ends in its catch branch.
    */
   private CallableStatement cstmtIdentificare;
   private CallableStatement cstmtEndDeclaratie;
   private CallableStatement cstmtValidariFinale;
   /**
    * Set by validariFinale from its out slots 4, 5 and 6; they hold the values of the last call
    * that got that far.
    */
   private String data_inregistrare;
   private String numar_inregistrare;
   private long id;

   public String getData_inregistrare() {
      return data_inregistrare;
   }

   public String getNumar_inregistrare() {
      return numar_inregistrare;
   }

   public long getId() {
      return id;
   }

   /**
    * Prepares the statements once; a failure comes back as its message.
    */
   public String connectDB(Connection connection) {
      try {
         // The parent stores the connection in _connection, which the prepareCall lines below use,
         // so this call must come first; its message is returned once preparing succeeds.
         String ret = super.connectDB(connection);
         cstmtEndDeclaratie = _connection.prepareCall("{? = call duk_loader_s1042.end_declaratie(?, ?)}");
         cstmtIdentificare = _connection.prepareCall("{? = call duk_loader_s1042.insert_identificare_2020"
               + "(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");
         cstmtValidariFinale = _connection.prepareCall("{? = call duk_loader_s1042.validari_finale(?,?,?,?,?)}");
         return ret;
      } catch (Throwable ex) {
         // A failure while preparing comes back as the exception's message instead of being
         // thrown.
         return ex.getMessage();
      }
   }

   /**
    * Slots 1 and 2 are the message and level; the inputs 3 to 26 follow the function's argument order.
    */
   public String insertIdentificare(Identificare obj) {
      String type = "identificare";
      try {
         cstmtIdentificare.registerOutParameter(1, Types.VARCHAR);
         cstmtIdentificare.registerOutParameter(2, Types.INTEGER);
         cstmtIdentificare.setString(3, obj.an);
         cstmtIdentificare.setString(4, obj.codPP);
         cstmtIdentificare.setString(5, obj.codTT);
         cstmtIdentificare.setString(6, obj.caen);
         cstmtIdentificare.setString(7, obj.caenE);
         cstmtIdentificare.setString(8, obj.bifa_aprob);
         cstmtIdentificare.setString(9, obj.cui);
         cstmtIdentificare.setString(10, obj.den);
         cstmtIdentificare.setString(11, obj.adresa);
         cstmtIdentificare.setString(12, obj.telefon);
         cstmtIdentificare.setString(13, obj.regCom);
         cstmtIdentificare.setString(14, obj.nri_intocmit);
         cstmtIdentificare.setString(15, obj.d_audit);
         cstmtIdentificare.setString(16, obj.tipBIL);
         cstmtIdentificare.setString(17, obj.nume_admin);
         cstmtIdentificare.setString(18, obj.nume_intocmit);
         cstmtIdentificare.setString(19, obj.totalPlata_A);
         cstmtIdentificare.setString(20, obj.calit_intocmit);
         cstmtIdentificare.setString(21, obj.den_audi);
         cstmtIdentificare.setString(22, obj.nr_audi);
         cstmtIdentificare.setString(23, obj.cif_audi);
         cstmtIdentificare.setString(24, obj.luna);
         cstmtIdentificare.setString(25, obj.cif_intocmit);
         cstmtIdentificare.setString(26, obj.bifaGG);
         cstmtIdentificare.execute();
         // establishResults reads slots 1 and 2; a null message adds no error and null is
         // returned.
         return establishResults(cstmtIdentificare, type);
      } catch (Throwable ex) {
         // A driver or database failure is reported as a level 4 error on the document, typed
         // identificare.
         return establishResults(ex.getMessage(), 4, type);
      }
   }

   /**
    * Stores err as the declaration's final state; levels above 1 are logged.
    */
   public String endDeclaratie(int err) {
      String str = null;
      int typeErr = 0;
      try {
         cstmtEndDeclaratie.registerOutParameter(1, Types.VARCHAR);
         cstmtEndDeclaratie.registerOutParameter(2, Types.INTEGER);
         // The function's reply is only read back and logged here, never added to the document's
         // errors.
         cstmtEndDeclaratie.setInt(3, err);
         cstmtEndDeclaratie.execute();
         str = cstmtEndDeclaratie.getString(1);
         typeErr = cstmtEndDeclaratie.getInt(2);
      } catch (Throwable ex) {
         // A failure counts as level 4, so it is always logged.
         typeErr = 4;
         str = ex.getMessage();
      }
      // Levels 0 and 1 pass silently; the message is still returned, and it is null when the
      // function reports none.
      if (typeErr > 1)
         LogTrace.log("eroare endDeclaratie: " + str, 2);
      return str;
   }

   /**
    * Fills id, data_inregistrare and numar_inregistrare for the getters; returns the message.
    */
   public String validariFinale() {
      String type = "validariFinale";
      try {
         cstmtValidariFinale.registerOutParameter(1, Types.VARCHAR);
         cstmtValidariFinale.registerOutParameter(2, Types.INTEGER);
         // JDBC needs every out slot registered before execute, so slot 3 is registered too; only
         // slots 1, 2, 4, 5 and 6 are read.
         cstmtValidariFinale.registerOutParameter(3, Types.VARCHAR);
         cstmtValidariFinale.registerOutParameter(4, Types.VARCHAR);
         cstmtValidariFinale.registerOutParameter(5, Types.VARCHAR);
         cstmtValidariFinale.registerOutParameter(6, Types.INTEGER);
         cstmtValidariFinale.execute();
         String err = cstmtValidariFinale.getString(1);
         int level = cstmtValidariFinale.getInt(2);
         // The registration fields and the id are stored before the message is checked, so they
         // are set even when an error comes back.
         data_inregistrare = cstmtValidariFinale.getString(4);
         numar_inregistrare = cstmtValidariFinale.getString(5);
         // The id is read as an int and widened into the long field.
         id = cstmtValidariFinale.getInt(6);
         // A null message skips establishResults and returns null with no error added.
         if (err == null)
            return null;
         return establishResults(err, level, type);
      } catch (Throwable ex) {
         // A failure adds a level 4 error; if it happens before the reads, the fields keep the
         // previous call's values.
         return establishResults(ex.getMessage(), 4, type);
      }
   }
}
