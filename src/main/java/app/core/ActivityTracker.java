/*
 * Keeps a weak reference to the most recently created or resumed activity, fed by the
 * application's lifecycle callbacks, so code without an activity can reach the one in front. One
 * shared instance is made on the first register call. The weak reference lets a finished activity
 * be collected even when onActivityDestroyed never cleared it.
 */
package app.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Tracks the activity in front. Registered as lifecycle callbacks by {@link base.BaseApplication}.
 */
public final class ActivityTracker implements Application.ActivityLifecycleCallbacks {

  private static ActivityTracker instance;

  private WeakReference<Activity> current = new WeakReference<>(null);

  /** Creates the tracker and registers it with the application. */
  public static synchronized ActivityTracker register(Application application) {
    if (instance == null) {
      instance = new ActivityTracker();
    }
    // Unregistering first keeps a repeated register call from adding the same callbacks twice,
    // which would deliver every lifecycle event twice.
    application.unregisterActivityLifecycleCallbacks(instance);
    application.registerActivityLifecycleCallbacks(instance);
    return instance;
  }

  /** @return the tracker, or null before the application registered it. */
  public static ActivityTracker getInstance() {
    return instance;
  }

  /** @return the last created or resumed activity that is not destroyed yet, or null. */
  public Activity getCurrentActivity() {
    return current.get();
  }

  @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    current = new WeakReference<>(activity);
  }

  @Override public void onActivityStarted(Activity activity) {
  }

  @Override public void onActivityResumed(Activity activity) {
    current = new WeakReference<>(activity);
  }

  @Override public void onActivityPaused(Activity activity) {
  }

  @Override public void onActivityStopped(Activity activity) {
  }

  @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
  }

  @Override public void onActivityDestroyed(Activity activity) {
    // Clears only when the destroyed activity is the tracked one; if another activity was created
    // or resumed since, the reference stays on that one.
    if (current.get() == activity) {
      current = new WeakReference<>(null);
    }
  }

}
