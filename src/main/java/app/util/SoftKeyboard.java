/*
 * Keyboard control through the InputMethodManager, looked up from the view's context on each call;
 * hiding needs only a window token, while showing needs a focused view.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/** Shows and hides the on-screen keyboard. */
public final class SoftKeyboard {

  private SoftKeyboard() {
  }

  public static void hide(View view) {
    if (view != null) {
      getManager(view.getContext()).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
  }

  public static void hide(Activity activity) {
    View view = activity.getCurrentFocus();
    // With nothing focused the decor view still supplies the window token, so the keyboard can be
    // hidden anyway.
    hide(view != null ? view : activity.getWindow().getDecorView());
  }

  /** Shows the keyboard for the view once its window can take input, focusing it first if asked. */
  public static void show(final View view, boolean requestFocus) {
    if (requestFocus) {
      view.requestFocus();
    }
    // Posting waits until the view's queued work has run and it is attached, since showSoftInput
    // has no effect for a view whose window cannot yet take input.
    view.post(new Runnable() {
      @Override public void run() {
        getManager(view.getContext()).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
      }
    });
  }

  private static InputMethodManager getManager(Context context) {
    return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
  }

}
