/*
 * Each constant holds a start and an end alpha. prepare() wraps a new AlphaAnimation in a
 * FadeAnimation, whose chained setters set the duration, fill-after and an end listener before
 * start() runs it on a view.
 */
package animation;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * Fades a view in or out with a view animation.
 */
public enum FadeType {
  FADE_IN(0f, 1f),
  FADE_OUT(1f, 0f);

  private final float from;
  private final float to;

  FadeType(float from, float to) {
    this.from = from;
    this.to = to;
  }

  public FadeAnimation prepare() {
    // Makes a new animation on every call, so two prepared fades never share settings or
    // listeners.
    return new FadeAnimation(new AlphaAnimation(from, to));
  }

  public interface FadeListener {

    void onAnimationEnd(FadeAnimation animation);
  }

  public static final class FadeAnimation {

    private final AlphaAnimation animation;

    FadeAnimation(AlphaAnimation animation) {
      this.animation = animation;
    }

    public FadeAnimation setDuration(long duration) {
      animation.setDuration(duration);
      return this;
    }

    /**
     * Keeps the end alpha once the animation is over.
     */
    public FadeAnimation fillAfter() {
      animation.setFillAfter(true);
      return this;
    }

    /**
     * Only the end callback is forwarded, and it receives this wrapper, not the platform
     * animation; a later call replaces the earlier listener.
     */
    public FadeAnimation setListener(final FadeListener listener) {
      animation.setAnimationListener(new Animation.AnimationListener() {
        @Override public void onAnimationStart(Animation a) {
        }

        @Override public void onAnimationEnd(Animation a) {
          listener.onAnimationEnd(FadeAnimation.this);
        }

        @Override public void onAnimationRepeat(Animation a) {
        }
      });
      return this;
    }

    public void start(View view) {
      // A view animation changes only how the view is drawn, not its alpha property, so without
      // fillAfter the view goes back to normal drawing when the fade ends.
      view.startAnimation(animation);
    }
  }
}
