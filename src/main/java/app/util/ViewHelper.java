/*
 * Looks up the platform's content frame, the ViewGroup that the activity's layout is placed in.
 */
package app.util;

import android.app.Activity;
import android.view.ViewGroup;

/** View lookups. */
public final class ViewHelper {

  private ViewHelper() {
  }

  /** @return the activity's content view (the parent of its layout). */
  public static ViewGroup getContentView(Activity activity) {
    return activity.findViewById(android.R.id.content);
  }

}
