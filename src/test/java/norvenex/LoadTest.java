/*
 * Runs whole declarations through Validator with a live database connection and checks the stored
 * declaratie row and the archived files. Before each test it predicts the id that the next insert
 * will take from declaratie_id_seq. It also points every path setting at a fresh temporary folder
 * through Params.load and creates the folders that are read and written, naming the source PDF and
 * ZIP after that id. Each test then loads one declaration built by ValidatorTest.declaration and
 * inspects the row with that id and the S1042/90 folder of the destination keys.
 */
package norvenex;

import static norvenex.ValidatorTest.declaration;
import static norvenex.ValidatorTest.has;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.ValueSource;

import dec.Info;
import dec.Params;

/**
 * Database mode through norvenex.Validator, against the PostgreSQL named by the setting db.url (.ci/run
 * starts one and loads stubs/duk_loader_s1042.sql into it).
 */
class LoadTest {

  /**
   * JUnit gives each test a fresh folder, so archived files from one test never show up in the
   * next.
   */
  @TempDir
  Path dir;
  Connection connection;
  /**
   * The id the declaration under test is expected to receive; the source file names and the row
   * lookup both use it.
   */
  long id;

  @BeforeEach
  void connect() throws Exception {
    String url = System.getProperty("db.url");
    assertNotNull(url, "the setting db.url names the loader database");
    connection = DriverManager.getConnection(url);
    // Reads the next value without consuming it: a sequence not yet called hands out last_value
    // itself, otherwise last_value + 1. This holds only while nothing else draws from the sequence
    // before the load.
    ResultSet next = connection.createStatement().executeQuery(
        "SELECT CASE WHEN is_called THEN last_value + 1 ELSE last_value END FROM duk_loader_s1042.declaratie_id_seq");
    next.next();
    id = next.getLong(1);
    Properties settings = new Properties();
    // Sources are read from pdf and zip under the temporary folder; the six destination keys cover
    // the three year groups the archive chooses from.
    settings.setProperty("sursaaixPath", dir.resolve("pdf").toString());
    settings.setProperty("sursaZipPath", dir.resolve("zip").toString());
    for (String key : new String[] {"bilantpdfPath_2022", "bilantPath_2022", "bilantpdfPath_2024", "bilantPath_2024",
        "bilantpdfPath_2025", "bilantPath_2025"}) {
      settings.setProperty(key, dir.resolve(key).toString());
      // Only the S1042/90 subfolder is created; files() lists it, so an empty list means nothing
      // was archived under that key.
      Files.createDirectories(dir.resolve(key).resolve("S1042/90"));
    }
    Params.load(settings);
    // The ZIP source sits in a two-digit bucket of the id: id 1234 goes to zip/34/1234.zip, and id
    // 7 goes to zip/07/7.zip.
    Files.createDirectories(dir.resolve(String.format("zip/%02d", id % 100)));
    Files.createDirectories(dir.resolve("pdf"));
  }

  @AfterEach
  void close() throws Exception {
    connection.close();
  }

  Path sourcePdf() throws Exception {
    // The content names the id, so the archived copy can be matched to its source.
    return Files.writeString(dir.resolve("pdf/" + id + ".pdf"), "pdf " + id);
  }

  Path sourceZip() throws Exception {
    return Files.writeString(dir.resolve(String.format("zip/%02d/%d.zip", id % 100, id)), "zip " + id);
  }

  List<String> load(int year, String... overrides) throws Exception {
    // A fresh Validator and Info for each call; passing the connection turns on database mode.
    return new Validator().validate(declaration(dir, year, overrides).toString(), new Info(), connection);
  }

  ResultSet row() throws Exception {
    ResultSet row = connection.createStatement().executeQuery("SELECT * FROM duk_loader_s1042.declaratie WHERE id = " + id);
    // Fails the test when no row was written with the predicted id.
    assertTrue(row.next());
    return row;
  }

  static List<String> files(Path folder) throws Exception {
    try (var list = Files.list(folder.resolve("S1042/90"))) {
      return list.map(file -> file.getFileName().toString()).toList();
    }
  }

  /** The destinations are chosen by the year of data_I; 2022 and 2023 share the 2022 keys. */
  @ParameterizedTest
  @CsvSource({"2022, 01.01.2022, 2, 2022", "2024, 01.01.2024, 2, 2024", "2025, 01.01.2025, 2, 2025",
      "2024, 01.07.2023, 1, 2022", "2025, 01.01.2023, 1, 2022"})
  void loadsTheDeclarationAndArchivesItsPdfAndZip(int year, String dataI, String anR12, int key) throws Exception {
    Path pdf = sourcePdf();
    Path zip = sourceZip();
    // An empty list means no error of any level; data_I and anR12 vary the period and, with it,
    // the destination year.
    assertEquals(List.of(), load(year, "data_I", dataI, "anR12", anR12));
    ResultSet row = row();
    assertEquals("" + year, row.getString("an"));
    assertEquals("12", row.getString("luna"));
    assertEquals("18547290", row.getString("cui"));
    assertEquals("6201", row.getString("caen_e"));
    assertEquals("12345674", row.getString("cif_intocmit"));
    assertEquals("1", row.getString("bifa_gg"));
    // Only 2025 declarations carry AN_CAEN and d_audit_intern, so earlier years store null in
    // these columns.
    assertEquals(year == 2025 ? "2025" : null, row.getString("an_caen"));
    assertEquals(year == 2025 ? "1" : null, row.getString("d_audit_intern"));
    assertEquals(0, row.getInt("stare"));
    // The archive name joins 1042, the year with month 12, the CUI, and the registration date and
    // number the database assigned, e.g. 1042_202412_18547290_<date>_<number>.
    String name = "1042_" + year + "12_18547290_" + row.getString("data_inregistrare") + "_"
        + row.getString("numar_inregistrare");
    String zipKey = "bilantPath_" + key;
    assertEquals(List.of(name + ".pdf"), files(dir.resolve("bilantpdfPath_" + key)));
    assertEquals("pdf " + id, Files.readString(dir.resolve("bilantpdfPath_" + key + "/S1042/90/" + name + ".pdf")));
    assertEquals(List.of(name + ".zip"), files(dir.resolve(zipKey)));
    assertEquals("zip " + id, Files.readString(dir.resolve(zipKey + "/S1042/90/" + name + ".zip")));
    // The PDF is copied and its source kept, while the ZIP is moved out of its source folder.
    assertTrue(Files.exists(pdf));
    assertFalse(Files.exists(zip));
  }

  @ParameterizedTest
  @ValueSource(ints = {2022, 2024, 2025})
  void missingSourcePdfCopiesNothing(int year) throws Exception {
    Path zip = sourceZip();
    List<String> errors = load(year);
    // Exactly one error is expected; the full list is printed when the count differs.
    assertEquals(1, errors.size(), errors.toString());
    assertTrue(has(errors, "nivel 3 | cale sursa PDF"));
    // stare is 1 here, matching the single error, where the successful load leaves 0.
    assertEquals(1, row().getInt("stare"));
    assertEquals(List.of(), files(dir.resolve("bilantpdfPath_" + year)));
    // The ZIP source stays in place.
    assertTrue(Files.exists(zip));
  }

  @ParameterizedTest
  @ValueSource(ints = {2022, 2024, 2025})
  void missingSourceZipRemovesTheCopiedPdf(int year) throws Exception {
    sourcePdf();
    List<String> errors = load(year);
    assertEquals(1, errors.size(), errors.toString());
    assertTrue(has(errors, "nivel 3 | cale sursa ZIP"));
    assertEquals(1, row().getInt("stare"));
    // The PDF copied before the ZIP was found missing is removed again, leaving the destination
    // empty.
    assertEquals(List.of(), files(dir.resolve("bilantpdfPath_" + year)));
  }
}
