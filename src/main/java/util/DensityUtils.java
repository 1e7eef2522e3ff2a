/*
 * Looks up a system property by running getprop through Shell.SH.
 */
package util;

import app.report.Shell;

/**
 * Reads Android system properties.
 */
public class DensityUtils {

  /**
   * @return the property as an int, or def when it is unset or not a number
   */
  public static int getInt(String key, int def) {
    try {
      // Empty or non-numeric output raises NumberFormatException and yields def.
      return Integer.parseInt(Shell.SH.run("getprop " + key).toText().trim());
    } catch (NumberFormatException e) {
      return def;
    }
  }
}
