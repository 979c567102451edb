/* Stand-in for the framework's Params (package dec, not served by any registry): the host's settings. */
package dec;

import java.util.Properties;

public class Params {

  private static final Properties _settings = new Properties();

  public static String getProperty(String key) {
    return _settings.getProperty(key);
  }

  /** The host's part: replaces the settings with the given ones. */
  public static void load(Properties settings) {
    _settings.clear();
    _settings.putAll(settings);
  }
}
