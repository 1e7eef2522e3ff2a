/*
 * Builds and runs an AnimatorSet on one view from a chosen enum constant plus builder settings.
 * create() returns a Builder that carries duration, delay, hide-on-end and an end listener; playOn
 * reads the view's current height, picks the property animators for the constant and starts the
 * set. Entrance constants also make the view visible when their alpha animator starts, and the end
 * callback can hide the view and report an Event.
 */
package anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Simple entrance and exit animations for a view: fades (optionally sliding up or down) and
 * zooms. Exits leave the view transparent; entrances bring it back.
 */
public enum ViewAnimation {
  /**
   * Entrances animate alpha from 0 to 1 and bring scale or offset to rest; exits animate from
   * whatever values the view has now, so they carry on from a half-finished entrance.
   */
  FADE_IN, FADE_IN_UP, FADE_OUT, FADE_OUT_DOWN, ZOOM_IN, ZOOM_OUT;

  public Builder create() {
    return new Builder(this);
  }

  public static final class Builder {

    private final ViewAnimation animation;
    /**
     * In milliseconds, applied to every animator in the set.
     */
    private long duration = 300;
    private long delay;
    private boolean hideOnEnd;
    private Listener listener;

    Builder(ViewAnimation animation) {
      this.animation = animation;
    }

    public Builder duration(long duration) {
      this.duration = duration;
      return this;
    }

    /** Waits this long before the animation starts; until then the view is left as it is. */
    public Builder delay(long delay) {
      this.delay = delay;
      return this;
    }

    /** Makes the view invisible once the animation is over. */
    public Builder hideOnEnd() {
      this.hideOnEnd = true;
      return this;
    }

    public Builder listener(Listener listener) {
      this.listener = listener;
      return this;
    }

    /**
     * Each call runs its own animators, so animations played on one view at once (a fade-out and a
     * delayed fade-in) keep their own listeners.
     */
    public void playOn(final View view) {
      // Read when playOn runs, so a view that has not been laid out has height 0 and does not
      // slide; a 200px tall view slides 50px.
      float shift = view.getHeight() / 4f;
      AnimatorSet set = new AnimatorSet();
      switch (animation) {
        case FADE_IN:
          set.playTogether(revealing(view, ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 1f)),
              ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, 0f));
          break;
        case FADE_IN_UP:
          set.playTogether(revealing(view, ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 1f)),
              ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, shift, 0f));
          break;
        case FADE_OUT:
          set.play(ObjectAnimator.ofFloat(view, View.ALPHA, 0f));
          break;
        case FADE_OUT_DOWN:
          set.playTogether(ObjectAnimator.ofFloat(view, View.ALPHA, 0f),
              ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, shift));
          break;
        case ZOOM_IN:
          // Starts from 30% scale, which is where ZOOM_OUT leaves the view.
          set.playTogether(revealing(view, ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 1f)),
              ObjectAnimator.ofFloat(view, View.SCALE_X, 0.3f, 1f),
              ObjectAnimator.ofFloat(view, View.SCALE_Y, 0.3f, 1f));
          break;
        case ZOOM_OUT:
          set.playTogether(ObjectAnimator.ofFloat(view, View.ALPHA, 0f),
              ObjectAnimator.ofFloat(view, View.SCALE_X, 0.3f),
              ObjectAnimator.ofFloat(view, View.SCALE_Y, 0.3f));
          break;
      }
      set.setDuration(duration);
      set.setStartDelay(delay);
      set.addListener(new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator a) {
          // hideOnEnd and listener are read from the builder when the animation ends, so builder
          // calls made after playOn still apply to it.
          if (hideOnEnd) {
            view.setVisibility(View.INVISIBLE);
          }
          if (listener != null) {
            listener.onEnd(new Event(view, animation));
          }
        }
      });
      set.start();
    }

    /**
     * Makes the view visible when the alpha animator starts, which comes after any start delay, so
     * a delayed entrance on an invisible view stays hidden until it begins.
     */
    private static ObjectAnimator revealing(final View view, ObjectAnimator alpha) {
      alpha.addListener(new AnimatorListenerAdapter() {
        @Override
        public void onAnimationStart(Animator a) {
          view.setVisibility(View.VISIBLE);
        }
      });
      return alpha;
    }
  }

  /** The view an animation ran on, and which animation it was. */
  public static final class Event {

    public final View view;
    public final ViewAnimation animation;

    Event(View view, ViewAnimation animation) {
      this.view = view;
      this.animation = animation;
    }
  }

  /**
   * Called once per playOn when its set ends; AnimatorSet also reports an end after a cancel.
   */
  public interface Listener {
    void onEnd(Event result);
  }
}
