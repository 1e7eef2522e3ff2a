package anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewPropertyAnimator;

/**
 * Simple entrance and exit animations for a view: fades (optionally sliding up or down) and
 * zooms. Exits leave the view transparent; entrances bring it back.
 */
public enum ViewAnimation {
  FADE_IN, FADE_IN_UP, FADE_OUT, FADE_OUT_DOWN, ZOOM_IN, ZOOM_OUT;

  public Builder create() {
    return new Builder(this);
  }

  public static final class Builder {

    private final ViewAnimation animation;
    private long duration = 300;
    private Listener listener;

    Builder(ViewAnimation animation) {
      this.animation = animation;
    }

    public Builder duration(long duration) {
      this.duration = duration;
      return this;
    }

    public Builder listener(Listener listener) {
      this.listener = listener;
      return this;
    }

    public void playOn(final View view) {
      float shift = view.getHeight() / 4f;
      switch (animation) {
        case FADE_IN_UP:
          view.setTranslationY(shift);
          // fall through
        case FADE_IN:
          view.setAlpha(0f);
          break;
        case ZOOM_IN:
          view.setAlpha(0f);
          view.setScaleX(0.3f);
          view.setScaleY(0.3f);
          break;
        default:
          break;
      }
      ViewPropertyAnimator animator = view.animate().setDuration(duration);
      switch (animation) {
        case FADE_IN:
        case FADE_IN_UP:
          animator.alpha(1f).translationY(0f);
          break;
        case FADE_OUT:
          animator.alpha(0f);
          break;
        case FADE_OUT_DOWN:
          animator.alpha(0f).translationY(shift);
          break;
        case ZOOM_IN:
          animator.alpha(1f).scaleX(1f).scaleY(1f);
          break;
        case ZOOM_OUT:
          animator.alpha(0f).scaleX(0.3f).scaleY(0.3f);
          break;
      }
      animator.setListener(new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator a) {
          if (listener != null) {
            listener.onEnd(new Event(view, animation));
          }
        }
      });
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

  public interface Listener {
    void onEnd(Event result);
  }
}
