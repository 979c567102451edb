/* Stand-in for the framework's DECTag (package dec, not served by any registry), written from its callers. */
package dec;

/** One element of the declaration: its name, its id, and how many times it may occur in one document. */
public class DECTag {

  final String _name;
  final int _id;
  final int _min;
  final int _max;

  public DECTag(String name, int id, int min, int max, boolean flag) {
    _name = name;
    _id = id;
    _min = min;
    _max = max;
  }
}
