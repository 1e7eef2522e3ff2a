/*
 * Watches an activity's lifecycle and, when the activity is destroyed, uses reflection on
 * InputMethodManager to clear its next served view, but only if the currently served view is no
 * longer attached to a window. The private fields are looked up once and shared by all instances
 * through static state, and a failed lookup turns the cleaner off for good. The check and the
 * clearing run while holding the manager's own handler object as the lock.
 */
package androidx.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.lang.reflect.Field;

/**
 * On ON_DESTROY, clears the input method manager's next served view once the served view is
 * detached from its window.
 */
final class ImmLeaksCleaner implements LifecycleEventObserver {

  // reflection state: 0 = not looked up yet, 1 = fields found, 2 = lookup failed
  private static int reflectionState;
  // InputMethodManager.mH, used as the lock object
  private static Field lockField;
  // InputMethodManager.mServedView
  private static Field servedViewField;
  // InputMethodManager.mNextServedView
  private static Field nextServedViewField;
  /**
   * The activity whose input method service is inspected; one cleaner serves one activity.
   */
  private Activity activity;

  ImmLeaksCleaner(Activity activity) {
    this.activity = activity;
  }

  @SuppressLint("SoonBlockedPrivateApi")
  private static void initializeReflectiveFields() {
    try {
      // The state is marked failed before the lookup starts, so a missing field leaves it failed
      // and the lookup is never retried.
      reflectionState = 2;
      servedViewField = InputMethodManager.class.getDeclaredField("mServedView");
      servedViewField.setAccessible(true);
      nextServedViewField = InputMethodManager.class.getDeclaredField("mNextServedView");
      nextServedViewField.setAccessible(true);
      lockField = InputMethodManager.class.getDeclaredField("mH");
      lockField.setAccessible(true);
      reflectionState = 1;
    } catch (NoSuchFieldException ignore) {
    }
  }

  @Override
  public void onStateChanged(
          @NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
    if (event != Lifecycle.Event.ON_DESTROY) {
      return;
    }

    // The reflection lookup is done once, lazily, on the first destroy event.
    if (reflectionState == 0) {
      initializeReflectiveFields();
    }

    if (reflectionState != 1) {
      return;
    }

    // Taken from the activity on each destroy event rather than cached.
    InputMethodManager imm =
            (InputMethodManager) activity.getSystemService(activity.INPUT_METHOD_SERVICE);

    Object lock;
    // Reads the handler from this manager instance; a failed read or a null handler ends the call
    // without changes.
    try {
      lock = lockField.get(imm);
    } catch (IllegalAccessException ignore) {
      return;
    }

    if (lock == null) {
      return;
    }

    //noinspection SynchronizationOnLocalVariableOrMethodParameter
    synchronized (lock) {
      View servedView;
      try {
        // A value that is not a View, or an access failure, ends the call without touching the
        // next served view.
        servedView = (View) servedViewField.get(imm);
      } catch (IllegalAccessException ignore) {
        return;
      } catch (ClassCastException ignore) {
        return;
      }

      if (servedView == null) {
        return;
      }

      boolean servedViewAttached = servedView.isAttachedToWindow();
      // An attached view is still in use and is left alone.
      if (servedViewAttached) {
        return;
      }

      try {
        // Only the next served view is cleared; the served view field itself is not written.
        nextServedViewField.set(imm, null);
      } catch (IllegalAccessException ignored) {
        return;
      }
    }
    imm.isActive();
  }
}
