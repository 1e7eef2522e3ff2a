/*
 * Animates the view's alpha to 1 minus amount over 100 ms, so an amount of 0.3 gives alpha 0.7.
 */
package animation;

import android.view.View;

/**
 * Dims a view for touch feedback: an amount of 0 shows it fully, 1 hides it.
 */
public class ViewFader {

  public static void fadeTo(float amount, View view) {
    view.animate().alpha(1f - amount).setDuration(100).start();
  }
}
