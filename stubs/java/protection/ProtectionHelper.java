/*
 * Stand-in for protection.ProtectionHelper, an outside protection library whose contract is
 * unknown. It does nothing.
 */
package protection;

import android.app.Activity;

public final class ProtectionHelper {

  private ProtectionHelper() {
  }

  public static void init(Activity activity) {
  }
}
