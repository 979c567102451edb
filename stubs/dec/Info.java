/* Stand-in for the framework's Info (package dec, not served by any registry): the summary a plug-in fills for the host. */
package dec;

import java.util.LinkedHashMap;
import java.util.Map;

public class Info {

  public String _an = "";
  public String _luna = "";
  public String _cif = "";
  public String _denumire = "";
  public String _adresa = "";
  public String _telefon = "";
  public String _fax = "";
  public String _mail = "";
  public String _numeDeclar = "";
  public String _prenumeDeclar = "";
  public String _functieDeclar = "";
  public String _sumaControl = "";
  public final Map<String, String> _values = new LinkedHashMap<>();

  public void setValue(String key, String value) {
    _values.put(key, value);
  }
}
