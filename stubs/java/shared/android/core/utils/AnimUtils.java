/*
 * Stand-in for the view fades of the maker's shared Android library (not available), as the
 * members the app calls.
 */
package shared.android.core.utils;

import android.view.View;

public final class AnimUtils {

  private AnimUtils() {
  }

  /** Fades the view out over 300 ms. */
  public static void hide(View view) {
    fadeOut(view, 300);
  }

  /** Shows the view and fades it in. */
  public static void fadeIn(View view, int duration) {
    if (view.getVisibility() != View.VISIBLE) {
      view.setAlpha(0f);
      view.setVisibility(View.VISIBLE);
    }
    view.animate().alpha(1f).setDuration(duration).start();
  }

  /** Fades the view out, then makes it gone unless a fade-in took over. */
  public static void fadeOut(final View view, int duration) {
    view.animate().alpha(0f).setDuration(duration).withEndAction(new Runnable() {
      @Override
      public void run() {
        if (view.getAlpha() == 0f) {
          view.setVisibility(View.GONE);
        }
      }
    }).start();
  }
}
