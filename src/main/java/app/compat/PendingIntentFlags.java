/*
 * Adds FLAG_IMMUTABLE to pending intent flags on API 23 and up; older versions get the flags
 * unchanged.
 */
package app.compat;

import android.app.PendingIntent;
import android.os.Build;

/** Pending intent flags as newer Android requires them: immutable. */
public final class PendingIntentFlags {

  private PendingIntentFlags() {
  }

  public static int of(int flags) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      return flags | PendingIntent.FLAG_IMMUTABLE;
    }
    return flags;
  }

}
