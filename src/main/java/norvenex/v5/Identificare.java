/*
 * Holds one identification section of a declaration as raw strings with parsed companions in the
 * _f fields, and checks it. checkTag pulls each attribute from the shared validator in a fixed
 * order, reading _integerValue or _dateValue right after each call. It then cross-checks period,
 * year and preparer rules, bracketed by startValidation and endValidation. aggregation reads the
 * values checkTag left behind, and initialization clears every field this class declares so the
 * object can be reused.
 */
package norvenex.v5;

import dec.DECConst;

import java.util.Date;

public class Identificare extends DataObjectRoot {



	/** Anul la care se refera declaratia*/
	String an;
	/**
	 * The numeric forms keep their previous value, 0 after initialization, when checkTag returns
	 * before reaching their attribute.
	 */
	long an_f;
	
    String luna;//luna la care se refera declaratia
	long luna_f;

	/** Perioada de la - data */
	String data_I;
	Date data_I_f;

	/** Perioada pana la - data */
	String data_S;
	Date data_S_f;
	/** CIF-ul contribuabilului/platitorului*/
	String cui;
	long cui_f;

	/** Denumire platitor*/
	String den;

	/** Adresa completa a platitorului*/
	String adresa;

	/** Telefonul platitorului*/
	String telefon;

	/** Numarul de inregistrare la Registrul comertului*/
	String regCom;

	/** Clasa CAEN cu 4 caractere a platitorului*/
	String caen;

	/** Clasa activitatii principale care a generat vanzari cu ecommerce cu 4 caractere a platitorului*/
	String caenE;
	
	/** bifa_aprob = 1, daca declaratia are deja aprobare si stabilirea perioadei de scutire de impozit, asigurandu-se incarcarea acesteia */
	String bifa_aprob;
	long bifa_aprob_f;

	String bifaMC;
	long bifaMC_f;

	String bifaDD;
	long bifaDD_f;
	
	String bifaGG;
	long bifaGG_f;

	String bifaAA;
	long bifaAA_f;
	
	String tipBIL;

	/** Anul R12 */
	String anR12;
	long anR12_f;

	/** Codul judetului situat in pozitia 1 si 2, pozitia 3 = 0*/
	String codTT;
	long codTT_f;

	/** Codul judetului situat in pozitia 1 si 2, pozitia 3 = 0*/
	String codJJ;
	long codJJ_f;

	/** Codul formei de proprietate*/
	String codPP;
	long codPP_f;

	/** Numele administratorului*/
	String nume_admin;

	/** Numele conducatorului firmei*/
	String nume_intocmit;

	/** Calitatea conducatorului firmei*/
	String calit_intocmit;
	long calit_intocmit_f;

	/** Nr de inregistrare din dosarul firmei*/
	String nri_intocmit;
	long nri_intocmit_f;

	/** CUI-ul intocmitorului*/
	String cif_intocmit;

	/** Auditat - (1 nu, 2 da) */
	String d_audit;
	long d_audit_f;
	
	/** Suma totala de plata achitata Col.A*/
	String totalPlata_A;
	long totalPlata_A_f;

	/** Denumire auditor*/
	String den_audi;

	/** Nr inregistrare auditor*/
	String nr_audi;

	/** CUI Auditor*/
	String cif_audi;
	long cif_audi_f;
	
	public Identificare(ValidatorImpl validator, DataObjectRoot parent){

		super(validator, parent);
		//constructorul obiectului Identificare
	}

	public void checkTag(int codTag){
		
		startValidation(codTag);
		// _integerValue is validator state shared by all calls, so it is copied right after the
		// call that set it, before another call can change it.
		luna = _validator.nextAttributeInInterval(1, 12, "luna", 2, 1, 1);
		luna_f = _validator._integerValue;
		an = _validator.nextAttributeInInterval(2020, 2050, "an", 4, 1,1);
		an_f = _validator._integerValue;

		// In this mode only luna and an are read and endValidation is skipped, so this tag's
		// attribute-list slot is not refilled.
		if (_validator._extractValuesFlag == 1)
			return;

		data_I = _validator.nextAttribute("data_I", 10, 3, 1);
		data_I_f = _validator._dateValue;

		data_S = _validator.nextAttribute("data_S", 10, 3, 1);
		data_S_f = _validator._dateValue;

		anR12 = _validator.nextAttributeInInterval(1, 2, "anR12", 0, 1, 1);
		anR12_f = _validator._integerValue;

		// getYear counts from 1900, so adding 1900 gives the calendar year; for example, data_S
		// 2021-12-31 with an 2022 raises R4. A missing data_S skips the check.
		if (data_S_f != null && data_S_f.getYear()+1900 !=  an_f)
			_validator.addError(1, "R4", "ERR – data_S nu se incadreaza in perioada de raportare",
				_validator.fillParams("anul de la data_S(@0@) = anul de raportare (@1@) daca data_S este completata",
										new Object[]{data_S, an}));


		if (anR12_f == 2){
			if ((data_I_f != null && data_S_f != null)){
				// Whole days between the two dates, truncated by integer division.
				long value = (data_S_f.getTime() - data_I_f.getTime())/(1000*60*60*24);
				// Accepted spans are 363 to 367 days, within one day of 364, 365 or 366. For
				// example, 2021-01-01 to 2021-12-31 gives 364 and passes, while a 300-day span
				// raises R5.
				if (Math.abs(value - 364) > 1 &&  Math.abs(value - 365) > 1  &&  Math.abs(value - 366) > 1  ){			
					_validator.addError(1, "R5", "ERR – data_S nu se incadreaza in perioada de  raportare",
						_validator.fillParams(" data_S(@0@) = data_I(@1@)+365 zile sau +366 zile" ,
											new Object[]{data_S, data_I}));
				}
			}
		}else{
			if ((data_I_f != null && data_S_f != null)){
				// getMonth is zero-based, so month 0 day 1 is 1 January. The error needs both an
				// to differ from data_I's year plus one and data_I not to be 1 January. For an
				// 2021, data_I 2020-07-01 passes (2020+1), data_I 2021-01-01 passes, and data_I
				// 2021-03-01 fails.
				if (an_f != data_I_f.getYear()+1901 && !(data_I_f.getDate() == 1 && data_I_f.getMonth() == 0)){			
					_validator.addError(1, "R5", "ERR – data_S nu se incadreaza in perioada de  raportare",
						_validator.fillParams("  anul (data_S)(@0@) = anul(data_I)(@1@)+1 iar ziua si luna din data_I trebuie sa fie 01.01" ,
											new Object[]{an , data_I}));
				}
			}
		
		}
		cui = _validator.nextAttributeAsCui("cui", 1);
		cui_f = _validator._integerValue;
		den = _validator.nextAttribute("den", 50, 4, 0);
		adresa = _validator.nextAttribute("adresa", 200, 4, 0);
		telefon = _validator.nextAttribute("telefon", 15, 4, 0);
		regCom = _validator.nextAttribute("regCom", 18, 4, 1);
		// caen and caenE are both checked against the same _caenList.
		caen = _validator.nextAttributeInList(_params._caenList, "caen", 4, 4, 1);
		caenE = _validator.nextAttributeInList(_params._caenList, "caenE", 4, 4, 1);
		// The interval 1 to 1 admits only the value 1 for bifa_aprob.
		bifa_aprob = _validator.nextAttributeInInterval(1, 1, "bifa_aprob", 0, 1, 1);
		bifa_aprob_f = _validator._integerValue;
		bifaMC = _validator.nextAttributeInInterval(0, 1, "bifaMC", 0, 1, 1);
		bifaMC_f = _validator._integerValue;
		bifaDD = _validator.nextAttributeInInterval(0, 1, "bifaDD", 0, 1, 1);
		bifaDD_f = _validator._integerValue;
		bifaGG = _validator.nextAttributeInInterval(0, 1, "bifaGG", 0, 1, 1);
		bifaGG_f = _validator._integerValue;
		bifaAA = _validator.nextAttributeInInterval(0, 1, "bifaAA", 0, 1, 1);
		bifaAA_f = _validator._integerValue;

		// tipBIL, the two county codes and codPP are validated against parameter lists only.
		tipBIL = _validator.nextAttributeInList(_params._tipBil, "tipBIL", 2, 4, 1);
		codTT = _validator.nextAttributeInList(_params._judete1, "codTT", 2, 4, 1);
		codJJ = _validator.nextAttributeInList(_params._judete2, "codJJ", 2, 4, 1);
		codPP = _validator.nextAttributeInList(_params._formeProp, "codPP", 2, 4, 1);
		
		nume_admin = _validator.nextAttribute("nume_admin", 75, 4, 1);
		nume_intocmit = _validator.nextAttribute("nume_intocmit", 75, 4, 1);
		calit_intocmit = _validator.nextAttributeInList(_params._calit, "calit_intocmit", 2, 4, 1);
		// Parsing happens only after the list check, so a listed entry such as 21 yields 21, while
		// text outside _calit gives 0 without reaching parseLong.
		calit_intocmit_f = _params._calit.contains(calit_intocmit) ? Long.parseLong(calit_intocmit) : 0;
		nri_intocmit = _validator.nextAttribute("nri_intocmit", 15, 4, 0);
		cif_intocmit = _validator.nextAttributeAsCif("cif_intocmit", 0);

		d_audit = _validator.nextAttributeInInterval(1, 2, "d_audit", 0, 1, 0);
		d_audit_f = _validator._integerValue;
		den_audi = _validator.nextAttribute("den_audi", 75, 4, 0);
		nr_audi = _validator.nextAttribute("nr_audi", 50 , 4, 0);
		cif_audi = _validator.nextAttributeAsCui("cif_audi", 0);
		cif_audi_f = _validator._integerValue;
		
		totalPlata_A = _validator.nextAttributeInInterval(DECConst.M_LONG_15, DECConst.LONG_15, "totalPlata_A", 0, 1, 1);
		totalPlata_A_f = _validator._integerValue;
        // R23a requires cif_intocmit for qualities 21 and 22 and rejects it for any other quality,
        // a missing one or one outside the list included (calit_intocmit_f 0).
        if (calit_intocmit_f == 21 && cif_intocmit == null)
			_validator.addError(1, "R23a", "cif_intocmit necompletat" ,
								_validator.fillParams("calit_intocmit 21 sau 22 atunci cif_intocmit(@0@)trebuie sa fie <>null"  ,
                                new Object[]{cif_intocmit}));
        // Same message as the 21 case; the two checks differ only in the quality code.
        if (calit_intocmit_f == 22 && cif_intocmit == null)
			_validator.addError(1, "R23a", "cif_intocmit necompletat" ,
								_validator.fillParams("calit_intocmit 21 sau 22 atunci cif_intocmit(@0@)trebuie sa fie <>null"  ,
                                new Object[]{cif_intocmit}));
        if (calit_intocmit_f != 21 && cif_intocmit != null && calit_intocmit_f != 22 && cif_intocmit != null )
		_validator.addError(1, "R23a", "cif_intocmit nu trebuie completat"  ,
								_validator.fillParams("calit_intocmit <> (21 si 22) atunci cif_intocmit(@0@)trebuie sa fie = null" ,
                                new Object[]{cif_intocmit}));
               
		// Closing the tag stores the validator's finalized attribute list in the slot for codTag.
		endValidation(codTag);

	}
	
	public void aggregation(int codTag){

		// luna_f stays 0 after initialization when checkTag never set it, and 0 falls below 1, so
		// a missing month also raises R2.
		if (luna_f > 12 || luna_f < 1)
			_validator.addError(1, "R2", "luna de raportare necompletata",
		 		_validator.fillParams("luna de raportare(@0@)trebuie sa fie  in intervalul [1,12]"  ,
                               new Object[]{luna})); 
			
		// R11 fires for any non-zero total, so this object alone accepts only a total of 0.
		if (totalPlata_A_f != 0)
			_validator.addError(1, "R11", "eroare suma de control"  ,
			_validator.fillParams("total plata (@0@) trebuie sa fie suma datelor privind impozitul pe profit, de la P1-P51 (@1@)" ,
                                new Object[]{totalPlata_A}));
	}
    
	/**
	 * Without this reset, checks such as R11 and R23a would read a previous declaration's values
	 * whenever checkTag skips an attribute.
	 */
	public void initialization(){
		luna = null;
		luna_f = 0;
		an = null;
		an_f = 0;
		
		data_I = null;
		data_I_f = null;
		data_S = null;
		data_S_f = null;
		
		cui = null;
		cui_f = 0;
		den = null;
		adresa = null;
		telefon = null;
		regCom = null;
		caen = null;
		caenE = null;
		bifa_aprob = null;
		bifa_aprob_f = 0;
		
		bifaMC = null;
		bifaMC_f = 0;
		bifaDD = null;
		bifaDD_f = 0;
		bifaAA = null;
		bifaAA_f = 0;
		bifaGG = null;
		bifaGG_f = 0;
		
		tipBIL = null;
		anR12 = null;
		anR12_f = 0;
		codTT = null;
		codTT_f = 0;
		codJJ = null;
		codJJ_f = 0;
		codPP = null;
		codPP_f = 0;
		nume_admin = null;
		nume_intocmit = null;
		calit_intocmit = null;
		calit_intocmit_f = 0;
		nri_intocmit = null;
		nri_intocmit_f = 0;
		cif_intocmit = null;
		d_audit = null;
		d_audit_f = 0;
		den_audi = null;
		nr_audi = null;
		cif_audi = null;
		cif_audi_f = 0;
		
		totalPlata_A = null;// Suma totala de plata achitata Col.A
		totalPlata_A_f = 0;
    }
}
