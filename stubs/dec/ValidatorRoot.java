/* Stand-in for the framework's ValidatorRoot (package dec, not served by any registry), written from its
 * caller norvenex.Validator and DESIGN.md: it picks the version package by the declaration's period. */
package dec;

import java.sql.Connection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class ValidatorRoot {

  private String _name;
  private String[] _table;
  private Object _params;
  private final Map<String, DECValidatorRoot> _validators = new HashMap<>();
  /** The version used by the last call of validate: "<version> (v<N>)", or null. */
  public String _version;

  /** The declaration's name and its version table: "<first period YYYY-MM> <version> <N> <flag> <date>". */
  protected void initialize(String name, String[] table) {
    _name = name;
    _table = table;
  }

  /**
   * The host's call: validates one document, filling info, and loads it through connection when that is
   * not null. Returns the document's errors, one a line.
   */
  public List<String> validate(String file, Info info, Connection connection) throws ReflectiveOperationException {
    String pack = getClass().getPackageName();
    if (_params == null)
      _params = Class.forName(pack + ".Parameters").getDeclaredConstructor().newInstance();
    _version = null;
    Info period = new Info();
    List<String> errors = validator(pack, _table[_table.length - 1].split(" ")[2]).validate(file, period, null, 1, _params);
    String first = period._an + "-" + (period._luna.length() == 1 ? "0" : "") + period._luna;
    String[] row = null;
    for (String line : _table) {
      String[] fields = line.split(" ");
      if (fields[0].compareTo(first) <= 0)
        row = fields;
    }
    DECValidatorRoot validator = row == null ? null : validator(pack, row[2]);
    if (validator == null)
      return period._an.isEmpty() ? errors : List.of(DECValidatorRoot.error(3, "", _name,
          "nu exista validator pentru perioada " + first));
    _version = row[1] + " (v" + row[2] + ")";
    return validator.validate(file, info, connection, 0, _params);
  }

  private DECValidatorRoot validator(String pack, String n) {
    return _validators.computeIfAbsent(n, key -> {
      try {
        return (DECValidatorRoot) Class.forName(pack + ".v" + key + ".ValidatorImpl").getDeclaredConstructor().newInstance();
      }
      catch (ReflectiveOperationException ex) {
        return null;
      }
    });
  }
}
