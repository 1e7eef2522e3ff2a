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
final class o_2 implements LifecycleEventObserver {

  // reflection state: 0 = not looked up yet, 1 = fields found, 2 = lookup failed
  private static int c;
  // InputMethodManager.mH, used as the lock object
  private static Field d;
  // InputMethodManager.mServedView
  private static Field f;
  // InputMethodManager.mNextServedView
  private static Field g;
  private Activity b;

  o_2(Activity activity) {
    this.b = activity;
  }

  @SuppressLint("SoonBlockedPrivateApi")
  private static void a() {
    try {
      // The state is marked failed before the lookup starts, so a missing field leaves it failed
      // and the lookup is never retried.
      c = 2;
      f = InputMethodManager.class.getDeclaredField("mServedView");
      f.setAccessible(true);
      g = InputMethodManager.class.getDeclaredField("mNextServedView");
      g.setAccessible(true);
      d = InputMethodManager.class.getDeclaredField("mH");
      d.setAccessible(true);
      c = 1;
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
    if (c == 0) {
      a();
    }

    if (c != 1) {
      return;
    }

    InputMethodManager imm =
            (InputMethodManager) b.getSystemService(b.INPUT_METHOD_SERVICE);

    Object lock;
    try {
      lock = d.get(imm);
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
        servedView = (View) f.get(imm);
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
        g.set(imm, null);
      } catch (IllegalAccessException ignored) {
        return;
      }
    }
    imm.isActive();
  }
}
