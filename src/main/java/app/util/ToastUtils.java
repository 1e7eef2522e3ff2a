/*
 * Short toasts from a string resource, a format string or plain text; all three end in the one
 * method that checks the calling thread.
 */
package app.util;

import android.os.Looper;
import android.widget.Toast;

import app.core.AppContext;

/** Shows short toasts from any thread; off the main thread the toast is posted to it. */
public final class ToastUtils {

  private ToastUtils() {
  }

  public static void show(int resId) {
    show(AppContext.getContext().getText(resId));
  }

  public static void show(String format, Object... args) {
    show(String.format(format, args));
  }

  public static void show(final CharSequence text) {
    // On the main looper the toast shows at once; on any other thread it is posted through
    // AppContext's handler, since a toast must be made on a thread with a looper.
    if (Looper.myLooper() == Looper.getMainLooper()) {
      Toast.makeText(AppContext.getContext(), text, Toast.LENGTH_SHORT).show();
    } else {
      AppContext.getHandler().post(new Runnable() {
        @Override public void run() {
          Toast.makeText(AppContext.getContext(), text, Toast.LENGTH_SHORT).show();
        }
      });
    }
  }

}
