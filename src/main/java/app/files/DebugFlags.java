/*
 * Static flags for the running app. init works out once, from FLAG_DEBUGGABLE, whether the app is
 * debuggable, and isDebug returns that stored value (false until init runs). isOnboardingAllowed
 * asks ActivityManager on every call. runDeferred posts to AppContext's main-thread handler.
 */
package app.files;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import app.core.AppContext;

/** Flags read once at start: whether this is a debuggable build (which reports crashes). */
public final class DebugFlags {

  private static boolean debug;

  private DebugFlags() {
  }

  public static void init(Context context) {
    debug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
  }

  /** @return true in a debuggable build; crash reports are sent only then. */
  public static boolean isDebug() {
    return debug;
  }

  /** @return false while a test monkey drives the app, so no onboarding gets in its way. */
  public static boolean isOnboardingAllowed() {
    return !ActivityManager.isUserAMonkey();
  }

  /** Runs the task on the main thread after the work now queued there, e.g. after onCreate. */
  public static void runDeferred(Runnable task) {
    AppContext.getHandler().post(task);
  }

}
