/* Stand-in for the host program that loads the plug-in (package dec, not served by any registry): the
 * host's part and no more. Usage: Main <declaration.xml> [settings.properties] */
package dec;

import java.io.FileReader;
import java.io.Reader;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.List;
import java.util.Properties;

import norvenex.Validator;

public class Main {

  public static void main(String[] args) throws Exception {
    if (args.length < 1) {
      System.err.println("usage: Main <declaration.xml> [settings.properties]");
      System.exit(2);
    }
    Properties settings = new Properties();
    if (args.length > 1)
      try (Reader reader = new FileReader(args[1])) {
        settings.load(reader);
      }
    Params.load(settings);
    String url = settings.getProperty("db.url");
    Validator validator = new Validator();
    Info info = new Info();
    List<String> errors;
    try (Connection connection = url == null ? null
        : DriverManager.getConnection(url, settings.getProperty("db.user"), settings.getProperty("db.password"))) {
      errors = validator.validate(args[0], info, connection);
    }
    System.out.println("versiune: " + (validator._version == null ? "-" : validator._version));
    System.out.println("erori: " + errors.size());
    errors.forEach(System.out::println);
    for (Field field : Info.class.getFields())
      if (field.getType() == String.class)
        System.out.println(field.getName().substring(1) + "=" + field.get(info));
    info._values.forEach((key, value) -> System.out.println(key + "=" + value));
    System.exit(errors.isEmpty() ? 0 : 1);
  }
}
