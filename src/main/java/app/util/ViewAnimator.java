/*
 * Height animations for expandable views: a ValueAnimator steps the layout height over 250 ms and
 * writes each value into the view's layout params, and a listener restores WRAP_CONTENT at the end
 * so the view sizes itself afterwards. expand switches the view visible at the start, and collapse
 * switches it gone at the end.
 */
package app.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

/** Opens and shuts views by animating their height, and turns indicators. */
public final class ViewAnimator {

  private static final long DURATION = 250;

  private ViewAnimator() {
  }

  /** Shows the view, growing it from no height to its full height. */
  public static void expand(final View view) {
    // Measuring at the parent's exact width with unbounded height gives the height the content
    // needs, even while the view is GONE; the parent must already be laid out, or its width is 0.
    int widthSpec = View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(), View.MeasureSpec.EXACTLY);
    int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    view.measure(widthSpec, heightSpec);
    ValueAnimator animator = animateHeight(view, 0, view.getMeasuredHeight());
    animator.addListener(new AnimatorListenerAdapter() {
      @Override public void onAnimationEnd(Animator animation) {
        setHeight(view, ViewGroup.LayoutParams.WRAP_CONTENT);
      }
    });
    // Made visible before the animator starts, so the frames growing up from height 0 are drawn.
    view.setVisibility(View.VISIBLE);
    animator.start();
  }

  /** Shrinks the view to no height, then hides it. */
  public static void collapse(final View view) {
    // Starts from the current drawn height, so a view that was never laid out collapses from 0.
    ValueAnimator animator = animateHeight(view, view.getHeight(), 0);
    animator.addListener(new AnimatorListenerAdapter() {
      @Override public void onAnimationEnd(Animator animation) {
        view.setVisibility(View.GONE);
        // The height is reset after hiding, so the next expand measures afresh rather than keeping
        // height 0.
        setHeight(view, ViewGroup.LayoutParams.WRAP_CONTENT);
      }
    });
    animator.start();
  }

  /** Turns the view from one angle to another (degrees) over the duration in ms. */
  public static void rotate(View view, float from, float to, long duration) {
    // Setting the start angle first makes the turn always begin there, even when an earlier
    // rotation stopped midway.
    view.setRotation(from);
    view.animate().rotation(to).setDuration(duration).start();
  }

  private static ValueAnimator animateHeight(final View view, int from, int to) {
    ValueAnimator animator = ValueAnimator.ofInt(from, to).setDuration(DURATION);
    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override public void onAnimationUpdate(ValueAnimator animation) {
        setHeight(view, (Integer) animation.getAnimatedValue());
      }
    });
    return animator;
  }

  private static void setHeight(View view, int height) {
    ViewGroup.LayoutParams params = view.getLayoutParams();
    params.height = height;
    view.setLayoutParams(params);
  }

}
