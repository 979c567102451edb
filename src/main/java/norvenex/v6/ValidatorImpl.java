/*
 * Drives validation of a declaration whose single root tag maps to ID_DECLARATIE, holding one
 * Identificare that is created or refreshed in initializareDocument. The start tag clears and
 * checks it. The end tag aggregates, optionally stores it through the DbAccessImpl from
 * getDbAccess, and then archives the submitted PDF and ZIP under year-based paths read from
 * Params. finalizareDocument copies the collected values into an Info. initializareDocument must
 * run before the tag callbacks, and getDbAccess before any database use.
 */
package norvenex.v6;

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

public class ValidatorImpl extends DECValidatorRoot
{
/**
 * Namespace handed to init together with the tag table.
 */
static final String DEC_NAMESPACE = "mfp:anaf:dgti:s1042:declaratie:v1";
static final int ID_DECLARATIE = 0;

    DbAccessImpl _dbObj = null;

/**
 * Only one tag is registered, so every callback switch has a single case.
 */
private static DECTag[] _taguri = 
        {
            new DECTag("Bilant1042", ID_DECLARATIE,  1, 1, true)};

/**
 * Precedence entries for the single declaration tag, built from the root helpers start and
 * endStart and passed to init.
 */
private static long[] _tabelPrecedenta =
{
    start(ID_DECLARATIE), endStart(ID_DECLARATIE, ID_DECLARATIE)
};


 private Identificare _identificare;
 public ValidatorImpl()
   {
   

   init(_taguri, _tabelPrecedenta, DEC_NAMESPACE);
   _identificare = null;
   }

 public void initializareDocument()
 {
    // The first document creates the Identificare. Later documents reuse it and only call
    // setParams, so clearing old values is left to initialization in validareStartTag.
    if (_identificare==null)  _identificare = new Identificare(this, null); else _identificare.setParams();
 }
 /**
  * Copies raw attribute text into Info after validation, with each value passed through
  * adjustString. Some slots carry fields of another kind: _fax receives codPP, _mail receives
  * caen, _numeDeclar receives nume_intocmit and _prenumeDeclar receives nume_admin.
  */
 public void finalizareDocument(Info info)
 {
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
   info._adresa = adjustString(_identificare.adresa);
   info._telefon = adjustString(_identificare.telefon);
   info._fax = adjustString(_identificare.codPP);
   info._mail = adjustString(_identificare.caen);   
   info.setValue("regCom", adjustString(_identificare.regCom));
   info.setValue("nri", adjustString(_identificare.nri_intocmit));
   
  
   info.setValue("tip_bilant",adjustString(_identificare.tipBIL));
   
   info.setValue("data_I", adjustString(_identificare.data_I));
   info.setValue("data_S", adjustString(_identificare.data_S));
   
   info._sumaControl = adjustString(_identificare.totalPlata_A);
   
  }


 //------------------------------------------------------------------------------------------------
 protected DECDbAccessRoot getDbAccess()
   {
   // Each call creates a new DbAccessImpl and keeps it in _dbObj. validareEndTag and endDeclaratie
   // use that stored object.
   _dbObj = new DbAccessImpl();
   return _dbObj;
   }

 public int validareStartTag(int index)
   {
   switch (index)
     {
       // In extract mode checkTag returns after the month and year. The flag then moves from 1 to
       // 2.
       case ID_DECLARATIE:  _identificare.initialization();_identificare.checkTag(ID_DECLARATIE); if (_extractValuesFlag==1) _extractValuesFlag = 2; break;
     } 
   return 0;
   }

 public int validareEndTag(int index)
   {
   switch (index)
     {
     case ID_DECLARATIE: _identificare.aggregation(ID_DECLARATIE);
            // Storing happens only when _writeDB is set. The archive steps below depend on the
            // same flag.
            if (_writeDB) _dbObj.insertIdentificare(_identificare);   
            long    id=-1;
            String   data_inregistrare = "";
            String   numar_inregistrare = "";
            String pathSou=null;
            String pathDest=null;
           
            String pathSouPdf=null;
            String pathDestPdf=null;
            
    if(_writeDB)
     {

         // validariFinale runs before the id and registration number and date are read, and those
         // three values name the archived files.
         _dbObj.validariFinale();

         id = _dbObj.getId();
         data_inregistrare = _dbObj.getData_inregistrare();
         numar_inregistrare = _dbObj.getNumar_inregistrare();
          //copiere pdf 
            pathSouPdf =  Params.getProperty("sursaaixPath");            
            Calendar cal=Calendar.getInstance();

          // The year of data_I picks the destination property. Years 2022 and 2023 share the 2022
          // path. A year outside 2013..2026 leaves pathDestPdf null, which leads to the "paths
          // missing" error below.
          cal.setTime(_identificare.data_I_f);
            if(cal.get(Calendar.YEAR)==2013) pathDestPdf=  Params.getProperty("bilantpdfPath_2013");
            if(cal.get(Calendar.YEAR)==2014) pathDestPdf=  Params.getProperty("bilantpdfPath_2014");
            if(cal.get(Calendar.YEAR)==2015) pathDestPdf=  Params.getProperty("bilantpdfPath_2015");
            if(cal.get(Calendar.YEAR)==2016) pathDestPdf=  Params.getProperty("bilantpdfPath_2016");
            if(cal.get(Calendar.YEAR)==2017) pathDestPdf=  Params.getProperty("bilantpdfPath_2017");
            if(cal.get(Calendar.YEAR)==2018) pathDestPdf=  Params.getProperty("bilantpdfPath_2018");
            if(cal.get(Calendar.YEAR)==2019) pathDestPdf=  Params.getProperty("bilantpdfPath_2019");
            if(cal.get(Calendar.YEAR)==2020) pathDestPdf=  Params.getProperty("bilantpdfPath_2020");
            if(cal.get(Calendar.YEAR)==2021) pathDestPdf=  Params.getProperty("bilantpdfPath_2021");
            if(cal.get(Calendar.YEAR)==2022 || cal.get(Calendar.YEAR)==2023) pathDestPdf=  Params.getProperty("bilantpdfPath_2022");
            if(cal.get(Calendar.YEAR)==2024) pathDestPdf=  Params.getProperty("bilantpdfPath_2024");
    if(cal.get(Calendar.YEAR)==2025) pathDestPdf=  Params.getProperty("bilantpdfPath_2025");
    if(cal.get(Calendar.YEAR)==2026) pathDestPdf=  Params.getProperty("bilantpdfPath_2026");

            // The source PDF is <sursaaixPath>/<id>.pdf.
            pathSouPdf =  pathSouPdf + "/" + Long.toString(id)+ ".pdf";
            // The file name prefix is DECLARATION_name without its first character.
            String    denumireBilant = Validator.DECLARATION_name.substring(1);
            // The destination is <base>/<NAME>/<last two characters of
            // cui>/<prefix>_<an><luna>_<cui>_<data>_<numar>.pdf. Example: cui "12345678", an
            // "2024", luna "12" gives the folder "78" and the middle part "_202412_12345678_". cui
            // must have at least two characters for substring(length-2).
            if (pathDestPdf != null)
            pathDestPdf = pathDestPdf + "/" + Validator.DECLARATION_name.toUpperCase() + "/" + adjustString(_identificare.cui).substring(adjustString(_identificare.cui).length()-2) + "/" + denumireBilant + "_" + adjustString(_identificare.an) + adjustString(_identificare.luna) + "_" + adjustString(_identificare.cui) + "_" + data_inregistrare + "_" + numar_inregistrare + ".pdf";

            // The copy happens only when the source exists and a destination was resolved.
            // Otherwise a level-3 error is added and the break skips the ZIP step.
            if(pathSouPdf != null && new File(pathSouPdf).exists() && pathDestPdf != null  )
            {
               //copiere
                String  rez = copyFile(pathSouPdf, pathDestPdf);
                if(  rez != null)
                {      
                    // This break also leaves the switch, so no ZIP is archived after a failed PDF
                    // copy.
                    addError(3, "", "", fillParams("eroare copiere sursa PDF (@0@) la destinatie PDF (@1@): @2@", new Object[] {pathSouPdf, pathDestPdf, rez}), 3);
                    break;
                }
            } 
            else
            {
                addError(3, "", "", fillParams("cale sursa PDF (@0@) sau cale destinatie PDF (@1@) necompletate sau incorecte", new Object[] {pathSouPdf, pathDestPdf}), 3);
                break;
            }

            //copiere zip 

            pathSou =  Params.getProperty("sursaZipPath");

            if(cal.get(Calendar.YEAR)==2013) pathDest=  Params.getProperty("bilantPath_2013");
            if(cal.get(Calendar.YEAR)==2014) pathDest=  Params.getProperty("bilantPath_2014");
            if(cal.get(Calendar.YEAR)==2015) pathDest=  Params.getProperty("bilantPath_2015");
            if(cal.get(Calendar.YEAR)==2016) pathDest=  Params.getProperty("bilantPath_2016");
            if(cal.get(Calendar.YEAR)==2017) pathDest=  Params.getProperty("bilantPath_2017");
            if(cal.get(Calendar.YEAR)==2018) pathDest=  Params.getProperty("bilantPath_2018");
            if(cal.get(Calendar.YEAR)==2019) pathDest=  Params.getProperty("bilantPath_2019");
            if(cal.get(Calendar.YEAR)==2020) pathDest=  Params.getProperty("bilantPath_2020");
            if(cal.get(Calendar.YEAR)==2021) pathDest=  Params.getProperty("bilantPath_2021");
            if(cal.get(Calendar.YEAR)==2022 || cal.get(Calendar.YEAR)==2023) pathDest=  Params.getProperty("bilantPath_2022");
            if(cal.get(Calendar.YEAR)==2024) pathDest=  Params.getProperty("bilantPath_2024");
    if(cal.get(Calendar.YEAR)==2025) pathDest=  Params.getProperty("bilantPath_2025");
    if(cal.get(Calendar.YEAR)==2026) pathDest=  Params.getProperty("bilantPath_2026");

            // ZIP sources sit in a two-digit bucket from id % 100, padded with a leading zero.
            // Example: id 1234507 gives "7", then "07", so the source is
            // <sursaZipPath>/07/1234507.zip.
            String idd=Long.toString(id%100);
            idd = idd.length() == 1 ? "0" + idd : idd;
            pathSou =  pathSou + "/" + idd + "/" + Long.toString(id)+ ".zip";
            if (pathDest != null)
            pathDest = pathDest + "/" + Validator.DECLARATION_name.toUpperCase() + "/" + adjustString(_identificare.cui).substring(adjustString(_identificare.cui).length()-2) + "/" + denumireBilant + "_" + adjustString(_identificare.an) + adjustString(_identificare.luna) + "_" + adjustString(_identificare.cui) + "_" + data_inregistrare + "_" + numar_inregistrare + ".zip";

            if(pathSou != null && new File(pathSou).exists() && pathDest != null  )
            {
               //copiere
                String  rez = copyFile(pathSou, pathDest);
                // When the ZIP copy fails, the PDF already copied to the destination is deleted so
                // it does not stay without its ZIP.
                if(  rez != null){      addError(3, "", "", fillParams("eroare copiere sursa ZIP (@0@) la destinatie ZIP (@1@): @2@", new Object[] {pathSou, pathDest, rez}), 3);
                                     // stergere PDF
                                        File f = new File(pathDestPdf);
                                        f.delete();  
                }
                else{
                                  //redenumire
              File f = new File(pathSou);
              // After a successful copy the source ZIP is deleted, so the copy works as a move. If
              // the delete fails, the copied PDF and ZIP are removed and an error is reported.
              boolean success = f.delete();
              if (!success)
              {
                addError(3, "", "", fillParams("eroare redenumire sursa ZIP (@0@) la destinatie ZIP (@1@): @2@", new Object[] {pathSou, pathDest, rez}), 3);
                // stergere PDF
                File fPdf = new File(pathDestPdf);
                fPdf.delete();
                new File(pathDest).delete();
              }
                }
              
            } 
            else
            {
                // A missing ZIP source or destination also deletes the copied PDF before leaving
                // the switch.
                addError(3, "", "", fillParams("cale sursa ZIP (@0@) sau cale destinatie ZIP (@1@) necompletate sau incorecte", new Object[] {pathSou, pathDest}), 3);
                // stergere pdf
                                        File f = new File(pathDestPdf);
                                        f.delete();  
                break;
            }

            
         }

   break;
     } 
   return 0;
   }

 /**
  * Adds the platform separator only when the path does not already end in "/" or "\". Example: on
  * Unix "/data/out" becomes "/data/out/".
  */
 private static String padPath(String path)
{
    if (!path.endsWith("/") && !path.endsWith("\\")) 
        return path + File.separator;
    else
        return path;
}


        /**
         * Streams the file in 1024-byte chunks, and try-with-resources closes both streams. It
         * returns null on success or the caught Throwable's text on failure, which is why callers
         * test rez != null and put rez into the error message.
         */
        public String copyFile(String in, String out) 
        {
		     try (FileInputStream pdf_contribuabil = new FileInputStream(in);
                               FileOutputStream pdf_copiat = new FileOutputStream(out))
		    {
                               byte[] buf = new byte[1024];
                               int i = 0;
                               while ((i = pdf_contribuabil.read(buf)) != -1) {
                                              pdf_copiat.write(buf, 0, i);
                                    }
                  return null;
		    }
                    catch(Throwable ex)
                    {                                       
                        return ex.toString();
                    }
        }
        
/**
 * Forwards the final error code to the database object, so getDbAccess must already have set
 * _dbObj.
 */
public void endDeclaratie(int err)
{
    _dbObj.endDeclaratie(err);
}

}
