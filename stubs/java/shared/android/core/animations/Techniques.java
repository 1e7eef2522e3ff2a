/*
 * Stand-in for the view animations of the maker's shared Android library (not available), as the
 * members the app calls. Like the YoYo animations they follow, each play starts from the view at
 * rest (full alpha, no translation); the default length is one second.
 */
package shared.android.core.animations;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

public enum Techniques {
  SLIDE_IN_UP,
  SLIDE_OUT_DOWN,
  BOUNCE;

  public AnimationBuilder animate() {
    return new AnimationBuilder(this);
  }

  public interface AnimationListener {

    void onAnimationEnd(YoyoAnimator animator);
  }

  /** A started animation. */
  public static final class YoyoAnimator {

    final Animator animator;

    YoyoAnimator(Animator animator) {
      this.animator = animator;
    }
  }

  public static final class AnimationBuilder {

    private final Techniques technique;
    private long duration = 1000;
    private AnimationListener listener;

    AnimationBuilder(Techniques technique) {
      this.technique = technique;
    }

    /** Puts the view at rest before playing (every play here does). */
    public AnimationBuilder reset() {
      return this;
    }

    public AnimationBuilder duration(long duration) {
      this.duration = duration;
      return this;
    }

    public AnimationBuilder withListener(AnimationListener listener) {
      this.listener = listener;
      return this;
    }

    public YoyoAnimator playOn(View view) {
      view.setAlpha(1f);
      view.setTranslationY(0f);
      // The distance from the view's top to the bottom of its parent.
      float below = ((View) view.getParent()).getHeight() - view.getTop();
      float step = 15 * view.getResources().getDisplayMetrics().density;
      AnimatorSet set = new AnimatorSet();
      switch (technique) {
        case SLIDE_IN_UP:
          set.playTogether(ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 1f),
              ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, below, 0f));
          break;
        case SLIDE_OUT_DOWN:
          set.playTogether(ObjectAnimator.ofFloat(view, View.ALPHA, 1f, 0f),
              ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, 0f, below));
          break;
        default:
          set.play(ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, 0f, 0f, -2 * step, 0f, -step, 0f, 0f));
          break;
      }
      set.setDuration(duration);
      final YoyoAnimator yoyo = new YoyoAnimator(set);
      if (listener != null) {
        set.addListener(new AnimatorListenerAdapter() {
          @Override
          public void onAnimationEnd(Animator animation) {
            listener.onAnimationEnd(yoyo);
          }
        });
      }
      set.start();
      return yoyo;
    }
  }
}
