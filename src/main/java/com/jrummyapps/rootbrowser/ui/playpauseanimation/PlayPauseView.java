/*
 * A circular play/pause button: a FrameLayout that fills a disc in the current color, draws an
 * AnimatedArrowDrawable over it, and clips itself to an oval outline. setState is the only way to
 * switch; it cancels any running transition and animates the disc color and the drawable together
 * over 500 ms. The color animation goes through COLOR_PROPERTY, whose setter invalidates the view,
 * while the drawable requests redraws through its callback, which verifyDrawable accepts.
 */
package com.jrummyapps.rootbrowser.ui.playpauseanimation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Property;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import app.ui2.AnimatedArrowDrawable;

public class PlayPauseView extends FrameLayout {

  /**
   * Wraps the private getColor and setColor so ObjectAnimator can animate the color field through
   * this Property.
   */
  private static final Property<PlayPauseView, Integer> COLOR_PROPERTY = new Property<PlayPauseView, Integer>(Integer.class, "color") {
    @Override public Integer get(PlayPauseView object) {
      return object.getColor();
    }

    @Override public void set(PlayPauseView object, Integer value) {
      object.setColor(value);
    }
  };
  private final AnimatedArrowDrawable playPauseDrawable;
  private final Paint circlePaint = new Paint();
  private final int activeColor;
  private final int inactiveColor;
  /**
   * Starts at 1, so a first setState(1) does nothing and no animation runs.
   */
  private int state = 1;
  private int color;
  private AnimatorSet animatorSet;
  private int width;
  private int height;

  public PlayPauseView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setWillNotDraw(false);

    // Same value as activeColor, so the disc matches the starting state 1.
    color = 0xFFE51C23;

    circlePaint.setAntiAlias(true);
    circlePaint.setStyle(Paint.Style.FILL);

    playPauseDrawable = new AnimatedArrowDrawable(context);
    // The callback lets the drawable ask this view to redraw while it animates.
    playPauseDrawable.setCallback(this);

    activeColor = 0xFFE51C23;
    inactiveColor = 0xFF259B24;
  }

  private int getColor() {
    return color;
  }

  private void setColor(int color) {
    this.color = color;
    invalidate();
  }

  public int getState() {
    return state;
  }

  @Override protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    circlePaint.setColor(color);
    // The disc is centered with a radius of half the shorter side; onMeasure already makes both
    // sides equal.
    canvas.drawCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, circlePaint);
    playPauseDrawable.draw(canvas);
  }

  @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    int measuredWidth = getMeasuredWidth();
    int measuredHeight = getMeasuredHeight();
    int min = Math.min(measuredWidth, measuredHeight);
    // Forces a square of the smaller measured side, so 200 by 150 becomes 150 by 150.
    setMeasuredDimension(min, min);
  }

  @SuppressLint("NewApi")
  @Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    playPauseDrawable.setBounds(0, 0, w, h);
    width = w;
    height = h;

    // The oval outline follows the view's current size, and clipping to it trims children and the
    // drawable to a circle.
    setOutlineProvider(new ViewOutlineProvider() {
      @TargetApi(21) @Override public void getOutline(View view, Outline outline) {
        outline.setOval(0, 0, view.getWidth(), view.getHeight());
      }
    });
    setClipToOutline(true);
  }

  public void setState(int state) {
    if (state != getState()) {
      if (animatorSet != null) {
        // Cancelling leaves the color wherever the old animation stopped, and the new color
        // animator reads its start value from there.
        animatorSet.cancel();
      }

      animatorSet = new AnimatorSet();

      // The target is activeColor for state 1 and inactiveColor for any other value; ArgbEvaluator
      // blends each channel separately instead of interpolating the packed int, which would pass
      // through unrelated colors.
      ValueAnimator colorAnimator = ObjectAnimator.ofInt(this, COLOR_PROPERTY, state == 1 ? activeColor : inactiveColor);
      colorAnimator.setEvaluator(new ArgbEvaluator());

      Animator drawableAnimator = playPauseDrawable.createAnimator(state);

      animatorSet.setInterpolator(new DecelerateInterpolator(2f));
      animatorSet.setDuration(500);
      animatorSet.playTogether(colorAnimator, drawableAnimator);
      animatorSet.start();

      // Set at once rather than when the animation ends, so getState reports the target state
      // during the transition.
      this.state = state;
    }
  }

  @Override protected boolean verifyDrawable(Drawable who) {
    return who == playPauseDrawable || super.verifyDrawable(who);
  }
}
