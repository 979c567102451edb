/*
 * Validates one declaration document whose only root element is Bilant1042 and, when database
 * writing is on, stores it and archives its attached files. The constructor registers the one-tag
 * table and its precedence table. initializareDocument must run before the tag callbacks so that
 * the Identificare object exists, and finalizareDocument copies its fields into an Info. When the
 * root tag closes, the data is aggregated, inserted through DbAccessImpl and passed to the final
 * validations. The returned id, registration date and number then name the PDF and ZIP copies
 * placed in a year-specific archive folder, and a failed step adds an error and removes what was
 * already copied.
 */
package norvenex.v5;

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
	// Namespace-ul asociat structurii de validare.
	static final String DEC_NAMESPACE = "mfp:anaf:dgti:s1042:declaratie:v1";
	
	// Lista de taguri asociate fisierelor.
	static final int ID_DECLARATIE = 0;
    
    // Metoda internă care se va apela la initializarea obiectului DbAccess. Clasa descendent va fi DbAccessImpl.
    protected DECDbAccessRoot getDbAccess() 
    {
    	// Keeps the created object in _dbObj because validareEndTag and endDeclaratie call the
    	// declaration-specific methods through this typed field, not through the root type.
    	_dbObj = new DbAccessImpl();
    	return _dbObj;
    }

	/************************************************* BEGIN Tag list and relations *****************************************/
	// Tabela de taguri a fisierului de date.
	static private DECTag _taguri[] =
	{ 
		/*     0 */    new DECTag("Bilant1042",		ID_DECLARATIE,				1, 1, true),
	};
	    
	// Tabela de precedenta a taguri-lor fisierului de date.
	private static long _tabelPrecedenta[] =
	{
		start(ID_DECLARATIE),endStart(ID_DECLARATIE,ID_DECLARATIE),
	};
	/************************************************* END Tag list and relations *****************************************/
	
	// Constructorul implicit
    public ValidatorImpl()
    {
		// Registers the tag table and precedence table with the base validator; the precedence
		// entries only let Bilant1042 start and end, so that tag is the whole document.
		init(_taguri,_tabelPrecedenta,DEC_NAMESPACE);
	}
    
    // Instanta obiectului de acces la baza de date. 
    DbAccessImpl _dbObj = null;
    
    
    
	// Tag-urile nivel 1
	private Identificare _identificare = null;
	
	// Metoda initializare document
	public void initializareDocument()
	{
		// A later document reuses the same Identificare and only reloads its parameters, instead
		// of building a new object.
		if (_identificare != null)
		{
			_identificare.setParams();
		}
		else
		{
			_identificare = new Identificare(this,null);
		}
	}
	
	// Metoda finalizare document
	public void finalizareDocument(Info info)
	{	
		// Assumes initializareDocument already created _identificare. Fields with a dedicated Info
		// member go there, the rest are stored by key with setValue, and each value passes through
		// adjustString first.
		info._an = adjustString(_identificare.an);
		info._luna = adjustString(_identificare.luna);
		info._numeDeclar = adjustString(_identificare.nume_intocmit);
		info._prenumeDeclar = adjustString(_identificare.nume_admin);
		info._functieDeclar = adjustString(_identificare.calit_intocmit);
		info.setValue("cif_audi", adjustString(_identificare.cif_audi));
		info.setValue("nr_audi",adjustString( _identificare.nr_audi));
		info.setValue("den_audi",adjustString( _identificare.den_audi));
		info._cif = adjustString(_identificare.cui);
		info._denumire = adjustString(_identificare.den);
		info._adresa = adjustString(_identificare.adresa);
		info._telefon = adjustString(_identificare.telefon);
		info._fax = adjustString(_identificare.codPP);
		info._mail = adjustString(_identificare.caen);
		info.setValue("regCom", adjustString(_identificare.regCom));
		info.setValue("nri",adjustString( _identificare.nri_intocmit));
		info.setValue("tip_bilant",adjustString( _identificare.tipBIL));
		info.setValue("data_I",adjustString( _identificare.data_I));
		info.setValue("data_S",adjustString( _identificare.data_S));
		info._sumaControl = adjustString(_identificare.totalPlata_A);
		
	}
	
	/************************************ BEGIN Start Validation pentru tag generic **********************************/
	public int validareStartTag(int elemId)
	{
		// Only the root tag has work to do here; every call returns 0.
		switch (elemId)
		{
 			case ID_DECLARATIE:
 				_identificare.initialization();
 				_identificare.checkTag(ID_DECLARATIE);
 				// When the flag is 1 it becomes 2 once the root tag opens; any other value is left
 				// unchanged.
 				if(_extractValuesFlag == 1)
 					_extractValuesFlag = 2; 				
 				break;
			default:
			break;
		}

		return 0;
	}
	/************************************ END Start Validation pentru tag generic **********************************/
	
	/************************************ BEGIN End Validation pentru tag generic **********************************/
	public int validareEndTag(int elemId)
	{
		// The paths start as null so that an unconfigured year leaves the destination null and the
		// copy is refused with an error below.
		long id = -1;
		String data_inregistrare ="";
		String numar_inregistrare ="";
		String pathSou = null;
		String pathDest = null;
		String pathSouPdf = null;
		String pathDestPdf = null;
		
		boolean rez;
		
		switch (elemId)
		{
			case ID_DECLARATIE: 
					// Aggregation
					_identificare.aggregation(ID_DECLARATIE);
					
					// The insert must come before validariFinale, because the final validations
					// produce the id and registration data that the file names below depend on.
					if (_writeDB)
					{
						_dbObj.insertIdentificare(_identificare);
					}
					
					//validari finale + luare id
					if (_writeDB)
					{
						_dbObj.validariFinale();
						id = _dbObj.getId();
						data_inregistrare = _dbObj.getData_inregistrare();
						numar_inregistrare = _dbObj.getNumar_inregistrare();
						

						/////////////////////////////////////////// MUTARE PDF
						pathSouPdf = Params.getProperty("sursaaixPath");
						// The archive folder is chosen by the year of data_I_f; for example, a
						// start date in 2019 reads the property bilantpdfPath_2019.
						Calendar cal = Calendar.getInstance();
						cal.setTime(_identificare.data_I_f);
						
						if(cal.get(Calendar.YEAR) == 2013)
						pathDestPdf = Params.getProperty("bilantpdfPath_2013");
						if(cal.get(Calendar.YEAR) == 2014)
							pathDestPdf = Params.getProperty("bilantpdfPath_2014");
						if(cal.get(Calendar.YEAR) == 2015)
							pathDestPdf = Params.getProperty("bilantpdfPath_2015");
						if(cal.get(Calendar.YEAR) == 2016)
							pathDestPdf = Params.getProperty("bilantpdfPath_2016");
						if(cal.get(Calendar.YEAR) == 2017)
							pathDestPdf = Params.getProperty("bilantpdfPath_2017");
						if(cal.get(Calendar.YEAR) == 2018)
							pathDestPdf = Params.getProperty("bilantpdfPath_2018");
						if(cal.get(Calendar.YEAR) == 2019)
							pathDestPdf = Params.getProperty("bilantpdfPath_2019");
						if(cal.get(Calendar.YEAR) == 2020)
							pathDestPdf = Params.getProperty("bilantpdfPath_2020");
						if(cal.get(Calendar.YEAR) == 2021)
							pathDestPdf = Params.getProperty("bilantpdfPath_2021");	
						// Years 2022 and 2023 share the 2022 folder; a year outside 2013 to 2025
						// matches no test, so pathDestPdf stays null.
						if(cal.get(Calendar.YEAR) == 2022 || cal.get(Calendar.YEAR) == 2023)
							pathDestPdf = Params.getProperty("bilantpdfPath_2022");
						if(cal.get(Calendar.YEAR) == 2024)
							pathDestPdf = Params.getProperty("bilantpdfPath_2024");
						if(cal.get(Calendar.YEAR) == 2025)
							pathDestPdf = Params.getProperty("bilantpdfPath_2025");
						// The source PDF is named only by the registration id; for example, id
						// 123456 gives <sursaaixPath>/123456.pdf.
						pathSouPdf = pathSouPdf + "/" + Long.toString(id) + ".pdf";
						String denumireBilant = Validator.DECLARATION_name.substring(1);
						// The destination is <base>/<DECLARATION_name upper case>/<last two CUI
						// characters>/<name without its first
						// character>_<an><luna>_<cui>_<registration date>_<registration
						// number>.pdf; with CUI 12345678 the subfolder is 78.
						if (pathDestPdf != null)
						pathDestPdf = pathDestPdf + "/" + Validator.DECLARATION_name.toUpperCase() + "/" + adjustString(_identificare.cui).substring(adjustString(_identificare.cui).length() - 2)
						+ "/" + denumireBilant + "_"
						+ adjustString(_identificare.an) + adjustString(_identificare.luna) + "_" + adjustString(_identificare.cui)
						+ "_" + data_inregistrare + "_" + numar_inregistrare + ".pdf";
						// The PDF is copied only if the source exists and a destination was
						// configured; otherwise an error is added and the ZIP step is skipped.
						if (pathSouPdf != null && new File(pathSouPdf).exists() && pathDestPdf != null)
						{
							String rez2 = copyFile(pathSouPdf, pathDestPdf); // deplasam fisierul pdf
							
							// copyFile returns null on success, so a non-null value is the failure
							// text; break leaves the switch without touching the ZIP.
							if (rez2 != null)
							{
								// nu i-o merge si atunci semnalam eroare
								addError(3, "", "", fillParams("eroare copiere sursa PDF (@0@) la destinatie PDF (@1@): @2@", new Object[]{pathSouPdf, pathDestPdf, rez2}), 3);
								
								break;
							}
							else
							{	
								/////////////////////////////////////////// MUTARE ZIP
								pathSou = Params.getProperty("sursaZipPath");
								// ZIP destinations follow the same year mapping as the PDF, using
								// the bilantPath_ keys instead of bilantpdfPath_.
								if(cal.get(Calendar.YEAR) == 2013)
									pathDest = Params.getProperty("bilantPath_2013");
								if(cal.get(Calendar.YEAR) == 2014)
									pathDest = Params.getProperty("bilantPath_2014");
								if(cal.get(Calendar.YEAR) == 2015)
									pathDest = Params.getProperty("bilantPath_2015");
								if(cal.get(Calendar.YEAR) == 2016)
									pathDest = Params.getProperty("bilantPath_2016");
								if(cal.get(Calendar.YEAR) == 2017)
									pathDest = Params.getProperty("bilantPath_2017");
								if(cal.get(Calendar.YEAR) == 2018)
									pathDest = Params.getProperty("bilantPath_2018");
								if(cal.get(Calendar.YEAR) == 2019)
									pathDest = Params.getProperty("bilantPath_2019");
								if(cal.get(Calendar.YEAR) == 2020)
									pathDest = Params.getProperty("bilantPath_2020");
								if(cal.get(Calendar.YEAR) == 2021)
									pathDest = Params.getProperty("bilantPath_2021");
								if(cal.get(Calendar.YEAR) == 2022 || cal.get(Calendar.YEAR) == 2023)
									pathDest = Params.getProperty("bilantPath_2022");
								if(cal.get(Calendar.YEAR) == 2024)
									pathDest = Params.getProperty("bilantPath_2024");								
								if(cal.get(Calendar.YEAR) == 2025)
									pathDest = Params.getProperty("bilantPath_2025");
								

								// The ZIP source sits in a subfolder named by the last two decimal
								// digits of the id, padded to two characters: id 123456 gives 56,
								// and id 105 gives 5 and then 05.
								String idd = Long.toString(id % 100);
								idd = idd.length() == 1 ? "0" + idd : idd;
								pathSou = pathSou + "/" + idd + "/" + Long.toString(id) + ".zip";
								if (pathDest != null)
								pathDest = pathDest + "/" + Validator.DECLARATION_name.toUpperCase() + "/" + adjustString(_identificare.cui).substring(adjustString(_identificare.cui).length() - 2)
								+ "/" + denumireBilant + "_" + adjustString(_identificare.an) + adjustString(_identificare.luna) + "_" + adjustString(_identificare.cui)
								+ "_" + data_inregistrare + "_" + numar_inregistrare + ".zip";

								// Unlike the PDF, the source ZIP is deleted after a successful
								// copy, so the ZIP is moved while the source PDF stays in place.
								if (pathSou != null && new File(pathSou).exists() && pathDest != null)
								{
									String rez3 = copyFile(pathSou, pathDest); // deplasam fisierul zip
									
									if (rez3 != null)
									{
										// nu i-o merge si atunci semnalam eroare
										addError(3, "", "", fillParams("eroare copiere sursa ZIP (@0@) la destinatie ZIP (@1@): @2@", new Object[]{pathSou, pathDest, rez3}), 3);
										// The PDF already copied is deleted, so a failed ZIP copy
										// leaves neither file in the archive.
										File f = new File(pathDestPdf);
										f.delete();
										break;
									}
									else
									{	
										/////////////////////////////////////////////// DELETE ZIP

										File f = new File(pathSou);
										// Only a failed delete is reported; a successful one ends
										// the move.
										rez = f.delete();

										if(!rez)
										{
											// nu i-o merge si atunci semnalam eroare
											addError(3, "", "", fillParams("eroare redenumire sursa ZIP (@0@) la destinatie ZIP (@1@): @2@", new Object[]{pathSou, pathDest, rez3}), 3);
											// If deleting the source fails, the destination PDF and
											// the copied ZIP are removed.
											File fPdf = new File(pathDestPdf);
											fPdf.delete();
											new File(pathDest).delete();
										}
									}
								}
								else
								{
									// nu i-o merge si atunci semnalam eroare
									addError(3, "", "", fillParams("cale sursa ZIP (@0@) sau cale destinatie ZIP (@1@) necompletate sau incorecte", new Object[]{pathSou, pathDest}), 3);
									// This applies the same rollback as a failed ZIP copy: the PDF
									// copied above is removed.
									File f = new File(pathDestPdf);
									f.delete();
									break;
								}
								/////////////////////////////////////////// END MUTARE ZIP
							}
						}
						else
						{
							// nu i-o merge si atunci semnalam eroare
							addError(3, "", "", fillParams("cale sursa PDF (@0@) sau cale destinatie PDF (@1@) necompletate sau incorecte", new Object[]{pathSouPdf, pathDestPdf}), 3);
							
							break;
						}
						/////////////////////////////////////////// END MUTARE PDF						
					}
					break;			
			
				default:
					break;
		}
		// Errors are reported through addError and not through the return value, which is always
		// 0.
		return 0;
	}

	/************************************ END End Validation pentru tag generic **********************************/
    private static String padPath(String path) {
        if(path.endsWith("/") || path.endsWith("\\"))
           return path;
        else
           return path + File.separator;
    }
    
    public String copyFile(String in, String out)
	{
		// Both streams are opened in try-with-resources, so both are closed on success and on
		// failure; opening the output creates or truncates the destination file.
		try (FileInputStream pdf_contribuabil = new FileInputStream(in);
			FileOutputStream pdf_copiat = new FileOutputStream(out))
		{
			// Copies in 1024-byte blocks; read returns -1 at the end of input, and write uses only
			// the i bytes actually read.
			byte[] buf = new byte[1024];
			int i = 0;
			
			while ((i = pdf_contribuabil.read(buf)) != -1)
			{
				pdf_copiat.write(buf, 0, i);
			}
		}
		catch (Throwable ex)
		{
			// Any Throwable, including a missing source file, becomes its string form, which
			// callers treat as the error text.
			return ex.toString();
		}
		
		return null;
	}

	/************************************ BEGIN End END decl **********************************/
	public void endDeclaratie(int err) 
	{
		// Forwards err unchanged to DbAccessImpl.endDeclaratie and discards the result string it
		// returns.
		_dbObj.endDeclaratie(err); 	
	}
	/************************************ END End END decl **********************************/

}
