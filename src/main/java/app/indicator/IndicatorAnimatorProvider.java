/*
 * Lazily builds and caches one instance of each of nine indicator animation types, each bound to
 * the listener given at construction. A getter creates its animation on the first call and returns
 * that same object afterward. Callers such as IndicatorAnimationController therefore reconfigure a
 * shared instance on every rebuild rather than getting a fresh one.
 */
package app.indicator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import value.AnimationValue;

import animations.ColorAnimation;
import animations.DropAnimation;
import animations.FillAnimation;
import animations.ScaleAnimation;
import animations.ScaleDownAnimation;
import animations.SlideAnimation;
import animations.SwapAnimation;
import animations.ThinWormAnimation;
import animations.WormAnimation;

public class IndicatorAnimatorProvider {

  /**
   * Passed unchanged to every animation this class creates; it may be null, and the animations
   * then receive null.
   */
  private IndicatorAnimatorProvider.ValueUpdateListener listener;
  private ColorAnimation colorAnimation;
  private ScaleAnimation scaleAnimation;
  private WormAnimation wormAnimation;
  private SlideAnimation slideAnimation;
  private FillAnimation fillAnimation;
  private ThinWormAnimation thinWormAnimation;
  private DropAnimation dropAnimation;
  private SwapAnimation swapAnimation;
  private ScaleDownAnimation scaleDownAnimation;

  /**
   * The listener is fixed here, since nothing in this class replaces it, so every animation handed
   * out reports to the same callback.
   */
  public IndicatorAnimatorProvider(@Nullable IndicatorAnimatorProvider.ValueUpdateListener listener) {
    this.listener = listener;
  }

  @NonNull
  public ColorAnimation getColorAnimation() {
    // Created on the first request only. Later calls return the same object, still holding
    // whatever settings the last caller applied.
    if (colorAnimation == null) {
      colorAnimation = new ColorAnimation(listener);
    }

    return colorAnimation;
  }

  @NonNull
  public DropAnimation getDropAnimation() {
    if (dropAnimation == null) {
      dropAnimation = new DropAnimation(listener);
    }

    return dropAnimation;
  }

  @NonNull
  public FillAnimation getFillAnimation() {
    if (fillAnimation == null) {
      fillAnimation = new FillAnimation(listener);
    }

    return fillAnimation;
  }

  @NonNull
  public ScaleAnimation getScaleAnimation() {
    if (scaleAnimation == null) {
      scaleAnimation = new ScaleAnimation(listener);
    }

    return scaleAnimation;
  }

  @NonNull
  public ScaleDownAnimation getScaleDownAnimation() {
    if (scaleDownAnimation == null) {
      scaleDownAnimation = new ScaleDownAnimation(listener);
    }

    return scaleDownAnimation;
  }

  @NonNull
  public SlideAnimation getSlideAnimation() {
    if (slideAnimation == null) {
      slideAnimation = new SlideAnimation(listener);
    }

    return slideAnimation;
  }

  @NonNull
  public SwapAnimation getSwapAnimation() {
    if (swapAnimation == null) {
      swapAnimation = new SwapAnimation(listener);
    }

    return swapAnimation;
  }

  @NonNull
  public ThinWormAnimation getThinWormAnimation() {
    if (thinWormAnimation == null) {
      thinWormAnimation = new ThinWormAnimation(listener);
    }

    return thinWormAnimation;
  }

  @NonNull
  public WormAnimation getWormAnimation() {
    if (wormAnimation == null) {
      wormAnimation = new WormAnimation(listener);
    }

    return wormAnimation;
  }

  /**
   * Receives each computed frame value. Null is allowed, and IndicatorAnimationController sends
   * null when the animation type is NONE.
   */
  public interface ValueUpdateListener {
    void onValueUpdate(@Nullable AnimationValue value);
  }
}
