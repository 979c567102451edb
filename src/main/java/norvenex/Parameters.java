/*
 * Reads the parameters.properties resource stored beside this class and splits six of its keys
 * into word lists held in public fields. Every new instance reads the file again.
 */
package norvenex;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/**
 * The value lists that every Identificare checks against, read once from parameters.properties beside
 * this class.
 */
public class Parameters {

  public List<String> _caenList;
  public List<String> _tipBil;
  public List<String> _judete1;
  public List<String> _judete2;
  public List<String> _formeProp;
  public List<String> _calit;

  public Parameters() throws IOException {
    Properties lists = new Properties();
    try (InputStream in = Parameters.class.getResourceAsStream("parameters.properties")) {
      lists.load(in);
    }
    _caenList = list(lists, "caen");
    _tipBil = list(lists, "tipBil");
    _judete1 = list(lists, "judete1");
    _judete2 = list(lists, "judete2");
    _formeProp = list(lists, "formeProp");
    _calit = list(lists, "calit");
  }

  private static List<String> list(Properties lists, String key) {
    // Trimming first stops a leading space from giving an empty first entry, and any run of spaces
    // or line breaks splits, so " 4791  6201" gives [4791, 6201]. A missing key makes getProperty
    // return null, and trim then throws.
    return Arrays.asList(lists.getProperty(key).trim().split("\\s+"));
  }
}
