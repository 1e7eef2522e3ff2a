/*
 * Each constant implements animate for a view. SLIDE_IN_UP sets alpha 0 and an offset of a quarter
 * of the view's height at once, then animates both back over 300 ms, slowing down as it ends.
 */
package app.animation;

import android.view.View;
import android.view.animation.DecelerateInterpolator;

/**
 * Animations that bring a view into sight.
 */
public enum EntranceAnimation {

  /** Fades the view in while it rises from a quarter of its height below. */
  SLIDE_IN_UP {
    @Override
    public void animate(View view) {
      view.setAlpha(0f);
      // Uses the current height, so a view that has not been measured gets offset 0; a 400px view
      // starts 100px lower.
      view.setTranslationY(view.getHeight() / 4f);
      view.animate()
          .alpha(1f)
          .translationY(0f)
          .setDuration(DURATION)
          .setInterpolator(new DecelerateInterpolator())
          .start();
    }
  };

  private static final long DURATION = 300;

  public abstract void animate(View view);
}
