/*
 * Keeps one header controller per activity and lets pages hand their scroll views to it. register
 * and get accept any context and unwrap it to the activity first. That way a view's wrapped
 * context finds the same entry as the activity itself. setup falls back to plain scroll callbacks
 * when no header was registered.
 */
package scroll;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import androidx.annotation.Nullable;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.jrummyapps.android.materialviewpager.HeaderController;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Joins the scroll views of the pages to the header of the activity's MaterialViewPager.
 */
public final class ScrollViewHelper {

  /**
   * Weak keys let an activity's entry go once the activity is collected, even when release is
   * never called.
   */
  private static final Map<Context, HeaderController> CONTROLLERS = new WeakHashMap<>();

  private ScrollViewHelper() {
  }

  private static Context unwrap(Context context) {
    // Stops at the first Activity, at a context that is no wrapper, or at a wrapper with no base;
    // what it stops at becomes the key.
    while (!(context instanceof Activity) && context instanceof ContextWrapper
        && ((ContextWrapper) context).getBaseContext() != null) {
      context = ((ContextWrapper) context).getBaseContext();
    }
    return context;
  }

  public static void register(Context context, HeaderController controller) {
    CONTROLLERS.put(unwrap(context), controller);
  }

  /**
   * @return the header of the activity that holds the context, or null if it has none
   */
  @Nullable
  public static HeaderController get(Context context) {
    return CONTROLLERS.get(unwrap(context));
  }

  /**
   * Moves the header with the scroll view. The callbacks, if any, are told of every scroll too.
   */
  public static void setup(Activity activity, ObservableScrollView scrollView,
      @Nullable ObservableScrollViewCallbacks callbacks) {
    HeaderController controller = get(activity);
    if (controller != null) {
      controller.registerScrollView(scrollView, callbacks);
    } else if (callbacks != null) {
      scrollView.setScrollViewCallbacks(callbacks);
    }
  }

  public static void release(Activity activity) {
    // Removes by the activity itself, which matches the key register stored whether it was given
    // the activity or a wrapper of it.
    CONTROLLERS.remove(activity);
  }
}
