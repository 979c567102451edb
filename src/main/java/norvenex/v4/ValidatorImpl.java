/*
 * Drives validation of a declaration document that has a single tag. initializareDocument creates
 * or refreshes the shared Identificare, validareStartTag resets and checks it, and validareEndTag
 * runs its aggregation rules. When _writeDB is set, the end tag also stores the record through
 * DbAccessImpl. It then copies the document's PDF and ZIP to destinations chosen by the year of
 * data_I and named from cui, period and registration data. A failed ZIP step deletes the PDF
 * already copied. finalizareDocument copies the parsed fields into an Info object.
 */
package norvenex.v4;

import dec.DECDbAccessRoot;
import dec.DECTag;
import dec.DECValidatorRoot;
import dec.Info;
import dec.Params;
import norvenex.Validator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Calendar;

public class ValidatorImpl extends DECValidatorRoot {

  final static String DEC_NAMESPACE = "mfp:anaf:dgti:s1042:declaratie:v1";

  final static int    ID_DECLARATIE                            = 0;

  /**
   * Lista cu tagurile declaratiei.
   */

  private static         DECTag[] _taguri                            = {new DECTag("Bilant1042", ID_DECLARATIE, 1, 1,  true)};
  /**
   * Built from start and endStart of the one declaration tag, and passed to init with _taguri.
   */
  private static         long[]   _tabelPrecedenta          = {start(ID_DECLARATIE), endStart(ID_DECLARATIE, ID_DECLARATIE)};
  /**
   * Set by getDbAccess and used by validareEndTag only when _writeDB is true, and by
   * endDeclaratie.
   */
  DbAccessImpl            _dbObj                          = null;
 /**
  * Created once and reused across documents, so its fields must be reset at every start tag.
  */
 private Identificare _identificare = null;


  public ValidatorImpl () {
    init(_taguri, _tabelPrecedenta, DEC_NAMESPACE);
  }

  /**
   * The first document creates Identificare, and later documents only call setParams on the
   * existing instance.
   */
  public void initializareDocument () {
    if (_identificare == null)
      _identificare = new Identificare(this, null);
    else
      _identificare.setParams();
  }

  /**
   * Each field passes through adjustString before it is stored. Note that codPP is written to
   * info._fax, caen to info._mail and nume_admin to info._prenumeDeclar.
   */
  public void finalizareDocument (Info info) {
    info._an = adjustString(_identificare.an);
    info._luna = adjustString(_identificare.luna);
    info._numeDeclar = adjustString(_identificare.nume_intocmit);
    info._prenumeDeclar = adjustString(_identificare.nume_admin);
    info._functieDeclar = adjustString(_identificare.calit_intocmit);
    info.setValue("cif_audi", adjustString(_identificare.cif_audi));
    info.setValue("nr_audi", adjustString(_identificare.nr_audi));
    info.setValue("den_audi", adjustString(_identificare.den_audi));
    info._cif = adjustString(_identificare.cui);
    info._denumire = adjustString(_identificare.den);
    info._adresa= adjustString(_identificare.adresa);
    info._telefon = adjustString(_identificare.telefon);
    info._fax = adjustString(_identificare.codPP);
    info._mail = adjustString(_identificare.caen);
    info.setValue("regCom", adjustString(_identificare.regCom));
    info.setValue("nri", adjustString(_identificare.nri_intocmit));
    info.setValue("tip_bilant", adjustString(_identificare.tipBIL));
    info.setValue("data_I", adjustString(_identificare.data_I));
    info.setValue("data_S", adjustString(_identificare.data_S));
    info._sumaControl = adjustString(_identificare.totalPlata_A);
  }

  /**
   * Each call replaces _dbObj with a new DbAccessImpl.
   */
  protected DECDbAccessRoot getDbAccess () {
    _dbObj = new DbAccessImpl();
    return _dbObj;
  }
  

  /**
   * After checkTag has read only luna and an under flag 1, the flag becomes 2. The method always
   * returns 0.
   */
  public int validareStartTag (int codTag) {

    switch (codTag) {
    case ID_DECLARATIE:
      _identificare.initialization();
      _identificare.checkTag(ID_DECLARATIE);
      if (_extractValuesFlag == 1)
         _extractValuesFlag = 2;
      break;
      }
    return 0;
  }

   /**
    * Runs aggregation and, only when _writeDB is set, inserts the record, runs the final
    * validations, reads the new id and the registration data, and then copies the PDF and ZIP
    * files.
    */
   public int validareEndTag (int codTag) {

      switch (codTag) {
      case ID_DECLARATIE:
         _identificare.aggregation(ID_DECLARATIE);
         if (_writeDB)
            _dbObj.insertIdentificare(_identificare);
         long id = -1;
         String data_inregistrare = "";
         String numar_inregistrare = "";
         String pathSou = null, pathDest = null, pathSouPdf = null, pathDestPdf = null;
         if (_writeDB){
         _dbObj.validariFinale();
          id = _dbObj.getId();
          data_inregistrare = _dbObj.getData_inregistrare();
          numar_inregistrare = _dbObj.getNumar_inregistrare();

          pathSouPdf = Params.getProperty("sursaaixPath");
          Calendar cal = Calendar.getInstance();
          cal.setTime(_identificare.data_I_f);


          // The PDF destination key depends on the year of data_I. 2022 and 2023 share the 2022
          // key, and any year outside 2013..2025 leaves pathDestPdf null, which ends at the error
          // below.
          if (cal.get(Calendar.YEAR) == 2013){
           pathDestPdf = Params.getProperty("bilantpdfPath_2013");
           }
         if (cal.get(Calendar.YEAR) == 2014){
           pathDestPdf = Params.getProperty("bilantpdfPath_2014");
           }
         if (cal.get(Calendar.YEAR) == 2015){
           pathDestPdf = Params.getProperty("bilantpdfPath_2015");
           }
         if (cal.get(Calendar.YEAR) == 2016){
           pathDestPdf = Params.getProperty("bilantpdfPath_2016");
           }
          if (cal.get(Calendar.YEAR) == 2017){
            pathDestPdf = Params.getProperty("bilantpdfPath_2017");
           }
         if (cal.get(Calendar.YEAR) == 2018){
           pathDestPdf = Params.getProperty("bilantpdfPath_2018");
         }
         if (cal.get(Calendar.YEAR) == 2019){
           pathDestPdf = Params.getProperty("bilantpdfPath_2019");
         }
         if (cal.get(Calendar.YEAR) == 2020){
           pathDestPdf = Params.getProperty("bilantpdfPath_2020");
         }
         if (cal.get(Calendar.YEAR) == 2021){
           pathDestPdf = Params.getProperty("bilantpdfPath_2021");
         }
          if (cal.get(Calendar.YEAR) == 2022 || cal.get(Calendar.YEAR) == 2023){
            pathDestPdf = Params.getProperty("bilantpdfPath_2022");
         }
          if (cal.get(Calendar.YEAR) == 2024){
            pathDestPdf = Params.getProperty("bilantpdfPath_2024");
         }
          if (cal.get(Calendar.YEAR) == 2025){
            pathDestPdf = Params.getProperty("bilantpdfPath_2025");
         }
          
          
          pathSouPdf=pathSouPdf+"/"+Long.toString(id)+".pdf";
          // "s1042".substring(1) gives "1042".
          String denumireBilant= Validator.DECLARATION_name.substring(1);
         // Example: cui "12345678", an "2024", luna "12" gives
         // base/S1042/78/1042_202412_12345678_<data>_<numar>.pdf. The last two characters of cui
         // name the subfolder, so the adjusted cui needs at least two characters.
         if (pathDestPdf != null)
         pathDestPdf = pathDestPdf+"/"+Validator.DECLARATION_name.toUpperCase()+"/"+ adjustString(_identificare.cui).substring(adjustString(_identificare.cui).length()-2)+
           "/"+denumireBilant+"_"+adjustString(_identificare.an)+adjustString(_identificare.luna)+"_"+adjustString(_identificare.cui)+
           "_"+data_inregistrare+"_"+numar_inregistrare+".pdf";
         // When the source is missing or no destination exists for the year, a severity 3 error is
         // added and neither file is copied.
         if (pathSouPdf == null || !new File(pathSouPdf).exists() || pathDestPdf == null ) {
             addError( 3, "", "", fillParams(
                 "cale sursa PDF (@0@) sau cale destinatie PDF (@1@) necompletate sau incorecte",
                 new Object[] {pathSouPdf, pathDestPdf}), 3);
	     }
         else {
         // copyFile returns null on success and the exception text otherwise.
         String rez  = copyFile(pathSouPdf, pathDestPdf);
         if (rez != null) {
           addError( 3, "", "", fillParams(
               "eroare copiere sursa PDF (@0@) la destinatie PDF (@1@): @2@",
               new Object[] {pathSouPdf, pathDestPdf, rez}), 3);
	       // Leaves the switch, so no ZIP is handled after a failed PDF copy.
	       break;
           }
      	else {
       	    pathSou = Params.getProperty("sursaZipPath");
            if (cal.get(Calendar.YEAR) == 2013)
         	       pathDest = Params.getProperty("bilantPath_2013");
         	    if (cal.get(Calendar.YEAR) == 2014)
         	      pathDest = Params.getProperty("bilantPath_2014");
         	    if (cal.get(Calendar.YEAR) == 2015)
         	      pathDest = Params.getProperty("bilantPath_2015");
         	    if (cal.get(Calendar.YEAR) == 2016)
         	      pathDest = Params.getProperty("bilantPath_2016");
         	    if (cal.get(Calendar.YEAR) == 2017)
         	      pathDest = Params.getProperty("bilantPath_2017");
         	   if (cal.get(Calendar.YEAR) == 2018)
         		   pathDest = Params.getProperty("bilantPath_2018");
         	 if (cal.get(Calendar.YEAR) == 2019)
          	   pathDest = Params.getProperty("bilantPath_2019");
          	 if (cal.get(Calendar.YEAR) == 2020)
          	   pathDest = Params.getProperty("bilantPath_2020");
          	 if (cal.get(Calendar.YEAR) == 2021)
          	   pathDest = Params.getProperty("bilantPath_2021");
         	 // For 2022 and 2023 the ZIP goes under the bilantPath_2022 key, like the PDF.
         	 if (cal.get(Calendar.YEAR) == 2022 || cal.get(Calendar.YEAR) == 2023)
         	   pathDest = Params.getProperty("bilantPath_2022");
          if (cal.get(Calendar.YEAR) == 2024)
            pathDest = Params.getProperty("bilantPath_2024");
          if (cal.get(Calendar.YEAR) == 2025)
            pathDest = Params.getProperty("bilantPath_2025");

         // arhiva sursa se afla in subdirectorul dat de ultimele doua cifre ale id-ului
         String idd= Long.toString(id%100);
         // Pads the last two digits of id to width two, so id 1234 gives "34" and id 7 gives
         // source sursaZipPath/07/7.zip.
         idd=idd.length()==1?"0"+idd:idd;
         pathSou=pathSou+"/"+idd+"/"+Long.toString(id)+".zip";
         if (pathDest != null)
         pathDest=pathDest+"/"+Validator.DECLARATION_name.toUpperCase()+"/"+ adjustString(_identificare.cui).substring(adjustString(_identificare.cui).length()-2)+
                 "/"+denumireBilant+"_"+adjustString(_identificare.an)+adjustString(_identificare.luna)+"_"+adjustString(_identificare.cui)+"_"+data_inregistrare+
                 "_"+numar_inregistrare+".zip";
         // The PDF already copied is deleted so that the destination never keeps a PDF without its
         // ZIP.
         if (pathSou == null || !new File(pathSou).exists() || pathDest == null ) {
             addError( 3, "", "", fillParams(
                 "cale sursa ZIP (@0@) sau cale destinatie ZIP (@1@) necompletate sau incorecte",
                 new Object[] {pathSou, pathDest}), 3);
             File f = new File(pathDestPdf);
             f.delete();
              break;
	     }
         else {
           // The ZIP is copied, and on success the source is deleted, which turns the pair of
           // steps into a move.
           rez  = copyFile(pathSou, pathDest);
           if (rez != null) {
             addError( 3, "", "", fillParams(
                 "eroare copiere sursa ZIP (@0@) la destinatie ZIP (@1@): @2@",
                 new Object[] {pathSou, pathDest, rez}), 3);
             File f = new File(pathDestPdf);
             f.delete();
	       break;
           }
           else{

            File f = new File(pathSou);
            boolean success = f.delete();
                
            // When the source ZIP cannot be deleted, both destination copies are removed. rez is
            // null at this point, so the message shows null for @2@.
            if (!success) {
              addError( 3, "", "", fillParams(
                      "eroare redenumire sursa ZIP (@0@) la destinatie ZIP (@1@): @2@",
                      new Object[] {pathSou, pathDest, rez}), 3);
              File fPdf = new File(pathDestPdf);
              fPdf.delete();
              new File(pathDest).delete();
            }
           }
              }
         }
         }
         }
         break;
      }
      return 0;
   }

   /**
    * Example: "/data" becomes "/data" followed by File.separator, and "/data/" is returned
    * unchanged.
    */
   private static String padPath(String path) {
      if (!path.endsWith("/") && !path.endsWith("\\"))
         return path + File.separator;
      return path;
   }

   /**
    * Copies in 1024-byte chunks, and try-with-resources closes both streams. Any Throwable,
    * including a missing source or an unwritable destination, is returned as its toString text
    * instead of being thrown.
    */
   public String copyFile(String in, String out) {
      try (FileInputStream pdf_contribuabil = new FileInputStream(in);
           FileOutputStream pdf_copiat = new FileOutputStream(out)) {
         byte[] buf = new byte[1024];
         int i = 0;
         while ((i = pdf_contribuabil.read(buf)) != -1) {
            pdf_copiat.write(buf, 0, i);
         }
         return null;
      } catch (Throwable ex) {
         return ex.toString();
      }
   }

   /**
    * Relies on getDbAccess having set _dbObj.
    */
   public void endDeclaratie (int err) {
      _dbObj.endDeclaratie(err);
   }

}
