package com.jrummyapps.crosspromo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A variant of {@link ViewPager} which resizes to fit its first pager item. All pager items are
 * assumed to have the same height as the first one.
 */
public class CrossPromoViewPager extends ViewPager {

  public CrossPromoViewPager(final Context context, final AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * EXACTLY keeps the spec size. AT_MOST caps the child's height at the spec size, e.g. limit 500
   * and child 320 gives 320. UNSPECIFIED takes the child's height. A null child counts as 0.
   */
  private int resolveChildHeight(int measureSpec, final View child) {
    final int specMode = MeasureSpec.getMode(measureSpec);
    int resultHeight = View.MeasureSpec.getSize(measureSpec);
    if (specMode != View.MeasureSpec.EXACTLY) {
      final int measuredHeight = child != null ? child.getMeasuredHeight() : 0;
      if (specMode == View.MeasureSpec.AT_MOST) {
        resultHeight = Math.min(measuredHeight, resultHeight);
      } else {
        resultHeight = measuredHeight;
      }
    }


    return resultHeight;
  }

  @Override protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
    // Runs first so getMeasuredWidth() below is valid.
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    View firstItem = getChildAt(0);
    if (firstItem != null) {
      // Remeasures with the pager's own height spec so the first item reports its natural height.
      firstItem.measure(widthMeasureSpec,
          heightMeasureSpec);
    }
    setMeasuredDimension(getMeasuredWidth(),
        resolveChildHeight(heightMeasureSpec, firstItem));
  }
}
