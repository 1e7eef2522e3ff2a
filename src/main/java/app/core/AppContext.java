/*
 * Static holder for the application context and a lazily created main-thread Handler, with helpers
 * that read package info and the app label through that context. init must run first: until then
 * context is null, and getPackageInfo and getAppName throw NullPointerException.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

/**
 * Holds the application context for code that has none of its own. Filled in by
 * startup.StartupInstaller before any other setup runs.
 */
public final class AppContext {

  private static Context context;
  private static Handler handler;

  private AppContext() {
  }

  /** Sets the application context; called once by the application. */
  public static void init(Context context) {
    AppContext.context = context;
  }

  /** @return the application context. */
  public static Context getContext() {
    return context;
  }

  /** @return a handler on the main thread. */
  public static synchronized Handler getHandler() {
    // Created on first use under the class lock, so every caller shares one handler bound to the
    // main looper.
    if (handler == null) {
      handler = new Handler(Looper.getMainLooper());
    }
    return handler;
  }

  /** @return the activity in front, or null when none is tracked. */
  public static Activity currentActivity() {
    ActivityTracker tracker = ActivityTracker.getInstance();
    return tracker != null ? tracker.getCurrentActivity() : null;
  }

  /** @return this app's package info. */
  public static PackageInfo getPackageInfo() {
    try {
      return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    } catch (PackageManager.NameNotFoundException e) {
      // A lookup of the app's own package name that fails is rethrown unchecked, so callers need
      // not handle NameNotFoundException.
      throw new IllegalStateException(e);
    }
  }

  /** @return the app's label. */
  public static String getAppName() {
    return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
  }

}
