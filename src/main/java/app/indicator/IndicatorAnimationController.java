/*
 * Drives the indicator animation chosen in IndicatorParams: reset() starts a timed run, while
 * setProgress() holds the animation at a given fraction so that swipe-driven updates can move it.
 * Both methods record the mode and the progress, then createAnimation() dispatches on the
 * animation type to one builder method. That builder reads colors, radius, positions and duration
 * from the params, configures the matching animation taken from IndicatorAnimatorProvider, and
 * either applies the progress or starts it. The builder keeps that animation in a field so
 * cancel() can end it. Frame values reach the listener passed in, which the provider shares.
 */
package app.indicator;

import androidx.annotation.NonNull;

import animations.AnimationType;
import animations.IndicatorAnimation;

import params.IndicatorParams;
import params.Orientation;

import coordinates.CoordinateUtils;

public class IndicatorAnimationController {

  private IndicatorAnimatorProvider.ValueUpdateListener listener;
  /**
   * Hands out one cached animation per type, so repeated createAnimation() calls reconfigure the
   * same object instead of building a new one.
   */
  private IndicatorAnimatorProvider animationFactory;
  private IndicatorParams params;
  /**
   * The last animation a builder configured. cancel() ends only this one, and does nothing before
   * the first reset() or setProgress().
   */
  private IndicatorAnimation animation;
  /**
   * True after setProgress() and false after reset(). Every builder uses it to choose between
   * applying the stored progress and starting the animation.
   */
  private boolean interactive;
  private float progress;

  public IndicatorAnimationController(
    @NonNull IndicatorParams params,
    @NonNull IndicatorAnimatorProvider.ValueUpdateListener listener) {

    // The provider receives the same listener, so frames from any animation it builds go to the
    // callback that also gets the null update for NONE.
    this.animationFactory = new IndicatorAnimatorProvider(listener);
    this.listener = listener;
    this.params = params;
  }

  public void reset() {
    this.interactive = false;
    this.progress = 0;
    createAnimation();
  }

  public void cancel() {
    if (animation != null) {
      animation.end();
    }
  }

  public void setProgress(float progress) {
    this.interactive = true;
    this.progress = progress;
    // Rebuilt on every call, so any change to positions or type in the params since the last call
    // takes effect. The cached animation is reconfigured, not replaced.
    createAnimation();
  }

  private void createAnimation() {
    AnimationType animationType = params.getAnimationType();

    switch (animationType) {
      case NONE:
        // NONE sends a single null value and leaves the animation field unchanged, so cancel()
        // still targets the previously built animation.
        listener.onValueUpdate(null);
        break;
      case COLOR:
        createColorAnimation();
        break;
      case SCALE:
        createScaleAnimation();
        break;
      case WORM:
        createWormAnimation();
        break;
      case FILL:
        createFillAnimation();
        break;
      case SLIDE:
        createSlideAnimation();
        break;
      case THIN_WORM:
        createThinWormAnimation();
        break;
      case DROP:
        createDropAnimation();
        break;
      case SWAP:
        createSwapAnimation();
        break;
      case SCALE_DOWN:
        createScaleDownAnimation();
        break;
				// A type without a case does nothing, not even a null update.
				default:
					break;
    }
  }

  private void createColorAnimation() {
    int unselectedColor = params.getUnselectedColor();
    int selectedColor = params.getSelectedColor();
    long duration = params.getAnimationDuration();

    // Colors are passed with the selected color first, then the unselected one.
    IndicatorAnimation colorAnimation = animationFactory.getColorAnimation()
      .colors(selectedColor, unselectedColor)
      .duration(duration);

    if (interactive) {
      colorAnimation.setProgress(progress);
    } else {
      colorAnimation.start();
    }

    this.animation = colorAnimation;
  }

  private void createDropAnimation() {
    // In interactive mode the run goes from the current selection to the position being swiped
    // toward. Otherwise it goes from the previous selection to the new one, so moving from
    // position 1 to 3 gives 1 then 3.
    int selectedPosition = params.isInteractiveAnimation() ? params.getSelectedPosition() : params.getLastSelectedPosition();
    int selectingPosition = params.isInteractiveAnimation() ? params.getSelectingPosition() : params.getSelectedPosition();

    // Position indices become coordinates through CoordinateUtils, and the drop values are built
    // from these coordinates rather than from the indices.
    selectedPosition = CoordinateUtils.getCoordinate(params, selectedPosition);
    selectingPosition = CoordinateUtils.getCoordinate(params, selectingPosition);

    int width = params.getWidth();
    int height = params.getHeight();

    // For any orientation other than horizontal, the height takes the place of the width in the
    // values below.
    if (params.getOrientation() != Orientation.HORIZONTAL) {
      width = height;
    }

    int radius = params.getRadius();

    long duration = params.getAnimationDuration();

    // With radius 6 and width 20 the two derived values are 6*3+20 = 38 and 20+6 = 26, followed by
    // the radius itself.
    IndicatorAnimation dropAnimation = animationFactory.getDropAnimation()
      .dropDuration(duration)
      .dropValues(selectedPosition, selectingPosition, radius * 3 + width, width + radius, radius);

    if (interactive) {
      dropAnimation.setProgress(progress);
    } else {
      dropAnimation.start();
    }

    this.animation = dropAnimation;
  }

  private void createFillAnimation() {
    int unselectedColor = params.getUnselectedColor();
    int selectedColor = params.getSelectedColor();
    int radius = params.getRadius();
    int strokeWidth = params.getStroke();
    long duration = params.getAnimationDuration();

    // Fill gets both colors plus the radius and stroke width. Unlike the position-based types, it
    // needs no coordinates.
    IndicatorAnimation fillAnimation = animationFactory.getFillAnimation()
      .fillValues(selectedColor, unselectedColor, radius, strokeWidth)
      .duration(duration);

    if (interactive) {
      fillAnimation.setProgress(progress);
    } else {
      fillAnimation.start();
    }

    this.animation = fillAnimation;
  }

  private void createScaleAnimation() {
    int unselectedColor = params.getUnselectedColor();
    int selectedColor = params.getSelectedColor();
    int radius = params.getRadius();
    float scaleFactor = params.getScaleFactor();
    long duration = params.getAnimationDuration();

    // Scale and scale-down receive the same four values and duration; only the animation object
    // taken from the provider differs.
    IndicatorAnimation scaleAnimation = animationFactory.getScaleAnimation()
      .scaleValues(selectedColor, unselectedColor, radius, scaleFactor)
      .duration(duration);

    if (interactive) {
      scaleAnimation.setProgress(progress);
    } else {
      scaleAnimation.start();
    }

    this.animation = scaleAnimation;
  }

  private void createScaleDownAnimation() {
    int unselectedColor = params.getUnselectedColor();
    int selectedColor = params.getSelectedColor();
    int radius = params.getRadius();
    float scaleFactor = params.getScaleFactor();
    long duration = params.getAnimationDuration();

    IndicatorAnimation scaleDownAnimation = animationFactory.getScaleDownAnimation()
      .scaleValues(selectedColor, unselectedColor, radius, scaleFactor)
      .duration(duration);

    if (interactive) {
      scaleDownAnimation.setProgress(progress);
    } else {
      scaleDownAnimation.start();
    }

    this.animation = scaleDownAnimation;
  }

  private void createSlideAnimation() {
    int selectedPosition = params.isInteractiveAnimation() ? params.getSelectedPosition() : params.getLastSelectedPosition();
    int selectingPosition = params.isInteractiveAnimation() ? params.getSelectingPosition() : params.getSelectedPosition();

    selectedPosition = CoordinateUtils.getCoordinate(params, selectedPosition);
    selectingPosition = CoordinateUtils.getCoordinate(params, selectingPosition);

    long duration = params.getAnimationDuration();

    // Slide is given only the two coordinates and the duration.
    IndicatorAnimation slideAnimation = animationFactory.getSlideAnimation()
      .slideCoordinates(selectedPosition, selectingPosition)
      .duration(duration);

    if (interactive) {
      slideAnimation.setProgress(progress);
    } else {
      slideAnimation.start();
    }

    this.animation = slideAnimation;
  }

  private void createSwapAnimation() {
    int selectedPosition = params.isInteractiveAnimation() ? params.getSelectedPosition() : params.getLastSelectedPosition();
    int selectingPosition = params.isInteractiveAnimation() ? params.getSelectingPosition() : params.getSelectedPosition();

    selectedPosition = CoordinateUtils.getCoordinate(params, selectedPosition);
    selectingPosition = CoordinateUtils.getCoordinate(params, selectingPosition);

    long duration = params.getAnimationDuration();

    // Swap uses the same coordinate pair as slide, fed to the swap animation.
    IndicatorAnimation swapAnimation = animationFactory.getSwapAnimation()
      .swapCoordinates(selectedPosition, selectingPosition)
      .duration(duration);

    if (interactive) {
      swapAnimation.setProgress(progress);
    } else {
      swapAnimation.start();
    }

    this.animation = swapAnimation;
  }

  private void createThinWormAnimation() {
    int selectedPosition = params.isInteractiveAnimation() ? params.getSelectedPosition() : params.getLastSelectedPosition();
    int selectingPosition = params.isInteractiveAnimation() ? params.getSelectingPosition() : params.getSelectedPosition();

    // Unlike drop, slide and swap, the raw indices are kept alongside the coordinates, because the
    // direction test below compares indices.
    int rectStart = CoordinateUtils.getCoordinate(params, selectedPosition);
    int rectEnd = CoordinateUtils.getCoordinate(params, selectingPosition);
    // Reverse is true when moving toward a higher index. From 2 to 4 gives true, from 4 to 2 gives
    // false, and equal positions give false.
    boolean reverse = selectingPosition > selectedPosition;

    int radius = params.getRadius();
    long duration = params.getAnimationDuration();

    // Timing goes through wormDuration rather than duration.
    IndicatorAnimation thinWormAnimation = animationFactory.getThinWormAnimation()
      .wormValues(rectStart, rectEnd, radius, reverse)
      .wormDuration(duration);

    if (interactive) {
      thinWormAnimation.setProgress(progress);
    } else {
      thinWormAnimation.start();
    }

    this.animation = thinWormAnimation;
  }

  private void createWormAnimation() {
    int selectedPosition = params.isInteractiveAnimation() ? params.getSelectedPosition() : params.getLastSelectedPosition();
    int selectingPosition = params.isInteractiveAnimation() ? params.getSelectingPosition() : params.getSelectedPosition();

    int rectStart = CoordinateUtils.getCoordinate(params, selectedPosition);
    int rectEnd = CoordinateUtils.getCoordinate(params, selectingPosition);
    boolean reverse = selectingPosition > selectedPosition;

    int radius = params.getRadius();
    long duration = params.getAnimationDuration();

    // Same inputs as the thin worm; only the animation object from the provider differs.
    IndicatorAnimation wormAnimation = animationFactory.getWormAnimation()
      .wormValues(rectStart, rectEnd, radius, reverse)
      .wormDuration(duration);

    if (interactive) {
      wormAnimation.setProgress(progress);
    } else {
      wormAnimation.start();
    }

    this.animation = wormAnimation;
  }
}
