/*
 * Builds declaration files in a temporary folder from one correct attribute set per year, with
 * per-test overrides. It runs them through one Validator and one Info with no connection and
 * checks the returned error lines, the chosen version and the summary copied into Info. Errors are
 * matched by substring with has(), or compared as whole lists where wording and order matter. The
 * static helpers declaration, xml and has are reused by the database tests. The years 2022, 2024
 * and 2025 reach the versions v4, v5 and v6.
 */
package norvenex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.ValueSource;

import dec.Info;

/** Validation through norvenex.Validator as the host calls it, without a database. */
class ValidatorTest {

  /**
   * Every built declaration uses this namespace; replacing it yields namespace incorect.
   */
  static final String NAMESPACE = "mfp:anaf:dgti:s1042:declaratie:v1";

  @TempDir
  Path dir;
  /**
   * JUnit creates a new test instance for each test method, so only the calls within one test
   * share this validator and info.
   */
  final Validator validator = new Validator();
  final Info info = new Info();

  /** A correct declaration of the year; each override is a name and a value, null removing it. */
  static Path declaration(Path dir, int year, String... overrides) throws IOException {
    Map<String, String> attributes = new LinkedHashMap<>();
    // Name and value pairs in document order; together they pass every rule for the given year,
    // giving an empty error list.
    String[] correct = {"luna", "12", "an", "" + year, "data_I", "01.01." + year, "data_S", "31.12." + year,
        "anR12", "2", "cui", "18547290", "den", "Firma SRL", "adresa", "Str. Lunga 1, Cluj", "telefon", "0264123456",
        "regCom", "J12/123/2010", "caen", "4791", "caenE", "6201", "bifa_aprob", "1", "bifaMC", "0", "bifaDD", "0",
        "bifaGG", "1", "bifaAA", "0", "tipBIL", "BS", "codTT", "12", "codJJ", "12", "codPP", "34",
        "nume_admin", "Pop Ion", "nume_intocmit", "Pop Ana", "calit_intocmit", "22", "nri_intocmit", "1234",
        "cif_intocmit", "12345674", "d_audit", "1", "totalPlata_A", "0"};
    for (int i = 0; i < correct.length; i += 2)
      attributes.put(correct[i], correct[i + 1]);
    // Version 6 requires AN_CAEN and reads d_audit_intern, so only 2025 and later add them; in
    // 2024 AN_CAEN is reported as unknown.
    if (year >= 2025) {
      attributes.put("AN_CAEN", "2025");
      attributes.put("d_audit_intern", "1");
    }
    // Overriding an existing name keeps its place in the LinkedHashMap, so the attribute order
    // stays the same.
    for (int i = 0; i < overrides.length; i += 2)
      attributes.put(overrides[i], overrides[i + 1]);
    StringBuilder xml = new StringBuilder("<Bilant1042 xmlns=\"" + NAMESPACE + "\"");
    attributes.forEach((name, value) -> {
      // A null value drops the attribute, which is how a test makes one missing.
      if (value != null)
        xml.append(' ').append(name).append("=\"").append(value).append('"');
    });
    // The root element is empty and self-closed, e.g. <Bilant1042 xmlns="..." luna="12" .../>.
    return xml(dir, xml + "/>");
  }

  static Path xml(Path dir, String text) throws IOException {
    // Each call creates a new, uniquely named file, so one test can build several documents.
    return Files.writeString(Files.createTempFile(dir, "s1042", ".xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + text);
  }

  static boolean has(List<String> errors, String part) {
    return errors.stream().anyMatch(error -> error.contains(part));
  }

  List<String> validate(int year, String... overrides) throws Exception {
    // A null connection skips the database, so only the XML and attribute checks run.
    return validator.validate(declaration(dir, year, overrides).toString(), info, null);
  }

  @ParameterizedTest
  @CsvSource({"2022, J5.1.0 (v4)", "2024, J6.0.0 (v5)", "2025, J7.2.1 (v6)"})
  void correctDeclarationPicksItsVersionAndFillsTheSummary(int year, String version) throws Exception {
    // An empty list means the declaration passed, and the version string is the one the period
    // table picked.
    assertEquals(List.of(), validate(year));
    assertEquals(version, validator._version);
    assertEquals("" + year, info._an);
    assertEquals("12", info._luna);
    assertEquals("18547290", info._cif);
    assertEquals("Firma SRL", info._denumire);
    assertEquals("Str. Lunga 1, Cluj", info._adresa);
    // These summary fields are filled from other attributes: _fax from codPP and _mail from caen.
    assertEquals("34", info._fax);
    assertEquals("4791", info._mail);
    // _numeDeclar comes from nume_intocmit, and _prenumeDeclar from nume_admin.
    assertEquals("Pop Ana", info._numeDeclar);
    assertEquals("Pop Ion", info._prenumeDeclar);
    assertEquals("22", info._functieDeclar);
    assertEquals("0", info._sumaControl);
    // Absent audit attributes appear as empty strings; nri is taken from nri_intocmit and
    // tip_bilant from tipBIL.
    assertEquals(Map.of("cif_audi", "", "nr_audi", "", "den_audi", "", "regCom", "J12/123/2010", "nri", "1234",
        "tip_bilant", "BS", "data_I", "01.01." + year, "data_S", "31.12." + year), info._values);
  }

  @Test
  void periodBoundsPickTheRowsOfTheTable() throws Exception {
    // 2023 is validated only for the version it selects, which is still v4.
    validate(2023);
    assertEquals("J5.1.0 (v4)", validator._version);
    // A one-month 2024 period (luna 1, data_S 31.01.2024, anR12 1) is valid and uses v5.
    assertEquals(List.of(), validate(2024, "luna", "1", "data_S", "31.01.2024", "anR12", "1"));
    assertEquals("J6.0.0 (v5)", validator._version);
  }

  @Test
  void periodWithoutValidatorGivesOneError() throws Exception {
    // No version covers 2019, so the only error names the period as year-month, here 2019-12 from
    // an and luna.
    List<String> errors = validate(2019);
    assertEquals(1, errors.size());
    assertTrue(errors.get(0).contains("nu exista validator pentru perioada 2019-12"), errors.get(0));
  }

  @Test
  void nextDocumentKeepsNothingOfThePreviousOne() throws Exception {
    validate(2025);
    // With den and adresa removed, the summary shows empty strings instead of the first document's
    // values.
    assertEquals(List.of(), validate(2025, "den", null, "adresa", null));
    assertEquals("", info._denumire);
    assertEquals("", info._adresa);
  }

  @ParameterizedTest
  @ValueSource(ints = {2022, 2024, 2025})
  void monthOutsideTheYearBreaksR2(int year) throws Exception {
    // A month above 12 and a missing luna both break R2.
    assertTrue(has(validate(year, "luna", "13"), "| R2 |"));
    assertTrue(has(validate(year, "luna", null), "| R2 |"));
  }

  @ParameterizedTest
  @ValueSource(ints = {2022, 2024, 2025})
  void endDateInAnotherYearBreaksR4(int year) throws Exception {
    // For 2024, data_S becomes 31.12.2025, and the R4 message quotes that date beside the
    // reporting year.
    List<String> errors = validate(year, "data_S", "31.12." + (year + 1), "anR12", "1");
    assertTrue(has(errors, "| R4 |"), errors.toString());
    assertTrue(has(errors, "anul de la data_S(31.12." + (year + 1) + ") = anul de raportare (" + year + ")"));
  }

  @ParameterizedTest
  @ValueSource(ints = {2022, 2024, 2025})
  void yearLongPeriodOfOtherLengthBreaksR5(int year) throws Exception {
    // With the default anR12 2, a period starting 01.07 of the year breaks R5, while one starting
    // 30.12 of the previous year passes.
    assertTrue(has(validate(year, "data_I", "01.07." + year), "| R5 |"));
    assertEquals(List.of(), validate(year, "data_I", "30.12." + (year - 1)));
  }

  @ParameterizedTest
  @ValueSource(ints = {2022, 2024, 2025})
  void otherPeriodBreaksR5UnlessDataIIsTheFirstOfJanuaryOrInThePreviousYear(int year) throws Exception {
    // With anR12 1, data_I 01.02 of the year breaks R5, while the first of January or a date in
    // the previous year passes.
    assertTrue(has(validate(year, "anR12", "1", "data_I", "01.02." + year), "| R5 |"));
    assertEquals(List.of(), validate(year, "anR12", "1", "data_I", "01.01." + year));
    assertEquals(List.of(), validate(year, "anR12", "1", "data_I", "01.02." + (year - 1)));
  }

  @ParameterizedTest
  @ValueSource(ints = {2022, 2024, 2025})
  void nonZeroTotalBreaksR11(int year) throws Exception {
    // -5 parses and lies within range, so R11 is the only error.
    List<String> errors = validate(year, "totalPlata_A", "-5");
    assertEquals(1, errors.size());
    assertTrue(has(errors, "| R11 |"));
  }

  @ParameterizedTest
  @ValueSource(ints = {2022, 2024, 2025})
  void preparerCifGoesWithQualities21And22AloneR23a(int year) throws Exception {
    // Qualities 21 and 22 need cif_intocmit and 11 forbids it; the 13-digit value is accepted
    // where a CUI or a CNP is allowed.
    assertTrue(has(validate(year, "calit_intocmit", "21", "cif_intocmit", null), "R23a | cif_intocmit necompletat"));
    assertTrue(has(validate(year, "calit_intocmit", "22", "cif_intocmit", null), "R23a | cif_intocmit necompletat"));
    assertTrue(has(validate(year, "calit_intocmit", "11"), "R23a | cif_intocmit nu trebuie completat"));
    assertEquals(List.of(), validate(year, "calit_intocmit", "11", "cif_intocmit", null));
    assertEquals(List.of(), validate(year, "calit_intocmit", "21", "cif_intocmit", "1900101123457"));
  }

  @ParameterizedTest
  @ValueSource(ints = {2022, 2024, 2025})
  void attributeChecksReportEachFault(int year) throws Exception {
    // Each override breaks one check: regCom is missing, bifaMC is no number, bifaDD is outside
    // 0..1, caen and tipBIL are unlisted, and day 32 is no date. cui and cif_intocmit change only
    // their last digit, cif_audi has one digit, telefon has 16 characters against 15, totalPlata_A
    // is one above fifteen nines, and foo is unknown.
    List<String> errors = validate(year, "regCom", null, "bifaMC", "x", "bifaDD", "2", "caen", "0000",
        "tipBIL", "XX", "data_I", "32.01." + year, "cui", "18547291", "cif_intocmit", "1900101123458",
        "telefon", "0264123456789012", "cif_audi", "1", "totalPlata_A", "1000000000000000", "foo", "1");
    assertTrue(has(errors, "atributul regCom este obligatoriu"));
    assertTrue(has(errors, "atributul bifaMC nu este numar intreg"));
    assertTrue(has(errors, "atributul bifaDD nu este in intervalul [0,1]"));
    assertTrue(has(errors, "atributul caen nu este o valoare permisa"));
    assertTrue(has(errors, "atributul tipBIL nu este o valoare permisa"));
    assertTrue(has(errors, "atributul data_I nu este data in format zz.ll.aaaa"));
    assertTrue(has(errors, "atributul cui nu este un CUI valid"));
    assertTrue(has(errors, "atributul cif_intocmit nu este un CUI sau CNP valid"));
    assertTrue(has(errors, "atributul cif_audi nu este un CUI valid"));
    assertTrue(has(errors, "atributul telefon depaseste lungimea maxima 15"));
    assertTrue(has(errors, "atributul totalPlata_A nu este in intervalul [-999999999999999,999999999999999]"));
    assertTrue(has(errors, "atribut necunoscut | foo"));
    assertTrue(has(errors, "| R11 |"));
    // Twelve attribute errors plus R11, which the non-zero totalPlata_A also triggers, make 13.
    assertEquals(13, errors.size(), errors.toString());
  }

  @Test
  void version6ReadsAnCaenAndInternalAudit() throws Exception {
    // In 2025, AN_CAEN must lie in 2024..2025 and d_audit_intern must be 1, while d_audit 3 raises
    // no error; in 2024, d_audit is limited to 1..2.
    List<String> errors = validate(2025, "AN_CAEN", "2023", "d_audit", "3", "d_audit_intern", "2");
    assertEquals(2, errors.size(), errors.toString());
    assertTrue(has(errors, "atributul AN_CAEN nu este in intervalul [2024,2025]"));
    assertTrue(has(errors, "atributul d_audit_intern nu este in intervalul [1,1]"));
    assertTrue(has(validate(2025, "AN_CAEN", null), "atributul AN_CAEN este obligatoriu"));
    // Version 5 never reads AN_CAEN, so the check of unread attributes reports it as unknown.
    assertTrue(has(validate(2024, "AN_CAEN", "2024"), "atribut necunoscut | AN_CAEN"));
    assertTrue(has(validate(2024, "d_audit", "3"), "atributul d_audit nu este in intervalul [1,2]"));
  }

  @ParameterizedTest
  @ValueSource(ints = {2022, 2024, 2025})
  void missingOrUnknownQualityIsNeither21Nor22ForR23a(int year) throws Exception {
    // A missing quality gives the mandatory error and then R23a, because an absent quality is
    // neither 21 nor 22 while cif_intocmit is still set.
    assertEquals(List.of("nivel 1 | atribut incorect | atributul calit_intocmit este obligatoriu",
        "nivel 1 | R23a | cif_intocmit nu trebuie completat | calit_intocmit <> (21 si 22) atunci cif_intocmit(12345674)"
            + "trebuie sa fie = null"), validate(year, "calit_intocmit", null));
    // A quality outside the allowed list, with cif_intocmit removed, gives only the list error.
    assertEquals(List.of("nivel 1 | atribut incorect | atributul calit_intocmit nu este o valoare permisa"),
        validate(year, "calit_intocmit", "ab", "cif_intocmit", null));
  }

  @Test
  void tagOrderNamespaceAndXmlAreChecked() throws Exception {
    // The file text without its XML declaration, so it can be nested or edited as text.
    String correct = Files.readString(declaration(dir, 2025)).replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n", "");
    String open = correct.replace("/>", ">");
    // Nesting a second Bilant1042 inside the first breaks the allowed tag order and raises its
    // count to 2.
    List<String> errors = validator.validate(xml(dir, open + correct + "</Bilant1042>").toString(), info, null);
    assertTrue(has(errors, "ordine incorecta a tagurilor | Bilant1042 nu este permis"), errors.toString());
    assertTrue(has(errors, "numar incorect de taguri | Bilant1042 apare de 2 ori"));
    errors = validator.validate(xml(dir, open + "<Rand/></Bilant1042>").toString(), info, null);
    // An unknown child gives only tag necunoscut, because unknown tags are skipped before the
    // order check, both on opening and on closing.
    assertEquals(List.of("nivel 1 | tag necunoscut | Rand"), errors);
    errors = validator.validate(xml(dir, correct.replace(NAMESPACE, "mfp:anaf:dgti:s1042:declaratie:v2")).toString(), info, null);
    // A changed namespace gives exactly one error; the attributes are still checked, and they
    // pass.
    assertEquals(1, errors.size(), errors.toString());
    assertTrue(has(errors, "namespace incorect"));
    errors = validator.validate(xml(dir, open).toString(), info, null);
    // An unclosed root makes the parser fail, which is reported as fisier XML incorect.
    assertTrue(has(errors, "fisier XML incorect"), errors.toString());
  }
}
