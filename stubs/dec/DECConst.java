/* Stand-in for the framework's DECConst (package dec, not served by any registry): only the constants the plug-in reads. */
package dec;

public class DECConst {

  /** The largest value of 15 digits, and its negative. */
  public static final long LONG_15 = 999999999999999L;
  public static final long M_LONG_15 = -LONG_15;
}
