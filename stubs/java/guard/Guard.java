/*
 * Stand-in for guard.Guard, an outside guard whose contract is unknown. It does nothing.
 */
package guard;

import android.app.Activity;

public final class Guard {

  private Guard() {
  }

  public static void process(Activity activity) {
  }
}
