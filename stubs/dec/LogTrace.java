/* Stand-in for the framework's LogTrace (package dec, not served by any registry): writes the host's log to stderr. */
package dec;

public class LogTrace {

  public static void log(String message, int level) {
    System.err.println("[" + level + "] " + message);
  }
}
