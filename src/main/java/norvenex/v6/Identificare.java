/*
 * Validates the identification attributes of one declaration and keeps their raw text and parsed
 * values for the owning validator. checkTag reads each attribute through the shared validator and
 * applies cross-field date and signer rules as it goes. aggregation runs the checks left for the
 * end tag, and initialization clears every value before the next document. The expected order per
 * document is initialization, checkTag and then aggregation. When the validator's extract flag is
 * 1, checkTag stops after the month and year.
 */
package norvenex.v6;

import dec.DECConst;

import java.util.Date;

public class Identificare extends DataObjectRoot

{
/**
 * Each String holds an attribute's text as the validator returned it. A matching _f field, where
 * checkTag assigns one, holds the number or Date the validator parsed right after that read.
 */
String luna;
long luna_f;//Luna
String an;
long an_f;
String data_I;
Date data_I_f;
String data_S;
Date data_S_f;
String cui;
long cui_f;
String den;
String adresa;
String telefon;
String regCom;
String caen;
String caenE;
String AN_CAEN;
long AN_CAEN_f;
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
String anR12;
long anR12_f;
String codTT;
long codTT_f;
String codJJ;
long codJJ_f;
String codPP;
long codPP_f;
String nume_admin;
String nume_intocmit;
String calit_intocmit;
long calit_intocmit_f;
String nri_intocmit;
long nri_intocmit_f;
String cif_intocmit;
String d_audit;
long d_audit_f;
String d_audit_intern;
long d_audit_intern_f;
String totalPlata_A;
long totalPlata_A_f;
String den_audi;
String nr_audi;
String cif_audi;
long cif_audi_f;

public Identificare(ValidatorImpl validator, DataObjectRoot parent)
{
  super(validator, parent);
}


/**
 * The parsed value of each read comes from _validator._integerValue or _dateValue. These are
 * single shared fields on the validator, so each one is copied into its _f field before the next
 * attribute is read.
 */
public void checkTag(int codTag)
{
  startValidation(codTag);
                    luna = _validator.nextAttributeInInterval(1, 12,"luna", 2, 1, 1);
                    luna_f = _validator._integerValue;
                    
                    an = _validator.nextAttributeInInterval(2020, 2050,"an", 4, 1, 1);
                    an_f = _validator._integerValue;
                    // In extract mode only luna and an are read. The method then returns without
                    // reaching the later rules or endValidation.
                    if(_validator._extractValuesFlag == 1) return;
                    
                    
                    data_I = _validator.nextAttribute("data_I", 10, 3, 1);
                    data_I_f = _validator._dateValue;
                    
                    data_S = _validator.nextAttribute("data_S", 10, 3, 1);
                    data_S_f = _validator._dateValue;
                    
                    // anR12 is limited to 1 or 2 and selects which R5 rule applies below.
                    anR12 = _validator.nextAttributeInInterval(1, 2,"anR12", 0, 1, 1);
                    anR12_f = _validator._integerValue;
            // R4	ERR – data_S (an) nu se incadreaza in perioada de raportare
                    if((data_S_f != null) &&  (data_S_f.getYear()+1900 != an_f))
                    {
                        _validator.addError(1,"R4", 
                            "ERR – data_S nu se incadreaza in perioada de raportare",
                            _validator.fillParams("anul de la data_S(@0@) = anul de raportare (@1@) daca data_S este completata", new Object[] {data_S, an}));
                    }
                    
            // R5  ERR – data_S nu se incadreaza in perioada de  raportare
           if(anR12_f==2)
           {
              // The millisecond gap is divided into whole days, truncating any fraction. The error
              // fires only when the gap is more than one day away from each of 364, 365 and 366,
              // so gaps of 363 through 367 days pass. Example: data_I 2024-01-01 and data_S
              // 2024-12-31 give 365 days, which passes.
              if((data_I_f != null) && (data_S_f != null) && Math.abs((data_S_f.getTime()- data_I_f.getTime())/(1000*60*60*24)-364)>1
                      && Math.abs((data_S_f.getTime()- data_I_f.getTime())/(1000*60*60*24)-365)>1
                      && Math.abs((data_S_f.getTime()- data_I_f.getTime())/(1000*60*60*24)-366)>1)
              {
                  _validator.addError(1,"R5",
                      "ERR – data_S nu se incadreaza in perioada de  raportare",
                      _validator.fillParams(" data_S(@0@) = data_I(@1@)+365 zile sau +366 zile", new Object[] {data_S,data_I}));
              }
           }
           else
           {
               // Here the rule passes when an is data_I's year plus one, or when data_I is 1
               // January. Example: an 2024 with data_I 2023-07-01 passes. an 2024 with data_I
               // 2024-03-01 reports R5. getMonth() is zero-based, so 0 means January.
               if((data_I_f != null) && (data_S_f != null) && (an_f != data_I_f.getYear()+1900+1) && 
                   !(data_I_f.getDate() == 1  && data_I_f.getMonth() == 0) )
              {
                  _validator.addError(1,"R5",
                      "ERR – data_S nu se incadreaza in perioada de  raportare",
                      _validator.fillParams("  anul (data_S)(@0@) = anul(data_I)(@1@)+1 iar ziua si luna din data_I trebuie sa fie 01.01", new Object[] {an,data_I}));
              }
           }
         // The CUI reader also sets _integerValue, which becomes cui_f.
         cui = _validator.nextAttributeAsCui("cui",1);
         cui_f = _validator._integerValue;
                    
         den = _validator.nextAttribute("den", 50, 4, 0);
         adresa = _validator.nextAttribute("adresa", 200, 4, 0);
         telefon = _validator.nextAttribute("telefon", 15, 4, 0);
         regCom = _validator.nextAttribute("regCom", 18, 4, 1);
         // Both CAEN codes must appear in the shared _params._caenList.
         caen = _validator.nextAttributeInList(_params._caenList, "caen", 4, 4, 1);
         caenE = _validator.nextAttributeInList(_params._caenList, "caenE", 4, 4, 1);
         
         AN_CAEN = _validator.nextAttributeInInterval(2024, 2025,"AN_CAEN", 0, 1, 1);
         AN_CAEN_f = _validator._integerValue;
         
         bifa_aprob = _validator.nextAttributeInInterval(1, 1,"bifa_aprob", 0, 1, 1);
         bifa_aprob_f = _validator._integerValue;
         
         bifaMC = _validator.nextAttributeInInterval(0, 1,"bifaMC", 0, 1, 1);
         bifaMC_f = _validator._integerValue;
         
         bifaDD = _validator.nextAttributeInInterval(0, 1,"bifaDD", 0, 1, 1);
         bifaDD_f = _validator._integerValue;
         
         bifaGG = _validator.nextAttributeInInterval(0, 1,"bifaGG", 0, 1, 1);
         bifaGG_f = _validator._integerValue;

         bifaAA = _validator.nextAttributeInInterval(0, 1,"bifaAA", 0, 1, 1);
         bifaAA_f = _validator._integerValue;
         
         tipBIL = _validator.nextAttributeInList(_params._tipBil, "tipBIL", 2, 4, 1);
           
                    
         codTT = _validator.nextAttributeInList(_params._judete1, "codTT", 2, 4, 1);
       
         
         codJJ = _validator.nextAttributeInList(_params._judete2, "codJJ", 2, 4, 1);
 
 
         codPP = _validator.nextAttributeInList(_params._formeProp, "codPP", 2, 4, 1);
                    
         
         nume_admin = _validator.nextAttribute("nume_admin", 75, 4, 1);
         nume_intocmit = _validator.nextAttribute("nume_intocmit", 75, 4, 1);
                   
         calit_intocmit = _validator.nextAttributeInList(_params._calit, "calit_intocmit", 2, 4, 1);
         // The code is parsed only when the list contains it. A missing or unlisted value leaves
         // 0, which the R23a checks below treat as "neither 21 nor 22".
         calit_intocmit_f = _params._calit.contains(calit_intocmit) ? Long.parseLong(calit_intocmit) : 0;

         nri_intocmit = _validator.nextAttribute("nri_intocmit", 15, 4, 0);
         
         cif_intocmit = _validator.nextAttributeAsCif("cif_intocmit",0);
         
         d_audit = _validator.nextAttributeInInterval(1, 3,"d_audit", 0, 1, 0);
         d_audit_f = _validator._integerValue;
         
         d_audit_intern = _validator.nextAttributeInInterval(1, 1,"d_audit_intern", 0, 1, 0);
         d_audit_intern_f = _validator._integerValue;
         
         den_audi = _validator.nextAttribute("den_audi", 75, 4, 0);
                    
         nr_audi = _validator.nextAttribute("nr_audi", 50, 4, 0);

         cif_audi = _validator.nextAttributeAsCui("cif_audi",0);
         cif_audi_f = _validator._integerValue;
                    


         // The control total is read as a ranged integer bounded by the two DECConst limits.
         // aggregation checks its parsed value again.
         totalPlata_A =_validator.nextAttributeInInterval(DECConst.M_LONG_15, DECConst.LONG_15,"totalPlata_A", 0, 1, 1);
         totalPlata_A_f = _validator._integerValue;


// R23a calit_intocmit 21 sau 22 atunci cif_intocmit completat, altfel necompletat

         if(calit_intocmit_f ==21 && cif_intocmit == null)
         {
             // calit_intocmit_f is 0 when calit_intocmit is missing or not in the list. Codes 21 and
             // 22 are tested separately, and either one without cif_intocmit reports R23a.
             _validator.addError(1,"R23a", "cif_intocmit necompletat",_validator.fillParams("calit_intocmit 21 sau 22 atunci cif_intocmit(@0@)trebuie sa fie <>null", new Object[] {cif_intocmit}));
         }
         
         if(calit_intocmit_f ==22 && cif_intocmit == null)
         {
             _validator.addError(1,"R23a", "cif_intocmit necompletat",_validator.fillParams("calit_intocmit 21 sau 22 atunci cif_intocmit(@0@)trebuie sa fie <>null", new Object[] {cif_intocmit}));
         }
         
         // This is the reverse side of R23a. A filled cif_intocmit is reported whenever the code
         // is anything other than 21 or 22, including 0 for a missing or unlisted code.
         if(calit_intocmit_f !=21 && cif_intocmit != null && calit_intocmit_f !=22 && cif_intocmit != null)
         {
             _validator.addError(1,"R23a", "cif_intocmit nu trebuie completat",_validator.fillParams("calit_intocmit <> (21 si 22) atunci cif_intocmit(@0@)trebuie sa fie = null", new Object[] {cif_intocmit}));
         }
         
  endValidation(codTag);
}

/**
 * Runs at the end tag, after checkTag has filled the fields.
 */
public void aggregation(int codTag)
{
  // luna_f stays 0 after initialization unless a read stores a value, so an absent month also
  // lands outside 1..12 and reports R2.
  if((luna_f > 12) || (luna_f < 1)  ){
            _validator.addError(1,"R2","luna de raportare necompletata",_validator.fillParams("luna de raportare(@0@)trebuie sa fie  in intervalul [1,12]", new Object[] {luna }));
                }
  
 // Any nonzero parsed total reports R11. Only a control total of 0 passes this check.
 if(totalPlata_A_f != 0)
          { _validator.addError(1,"R11","eroare suma de control",_validator.fillParams("total plata (@0@) trebuie sa fie suma datelor privind impozitul pe profit, de la P1-P51 (@1@)", new Object[] {totalPlata_A}));
          }

}
/**
 * Resets every field to null or 0. validareStartTag calls this before checkTag, so a reused
 * instance carries nothing from the previous document.
 */
public void initialization()
{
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
                    AN_CAEN = null;
                    AN_CAEN_f = 0;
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
                    d_audit_intern = null;
                    d_audit_intern_f = 0;
                    den_audi = null;
                    nr_audi = null;
                    cif_audi = null;
                    cif_audi_f = 0;
                    totalPlata_A = null;
                    totalPlata_A_f = 0;

}



}
