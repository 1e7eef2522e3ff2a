/*
 * Stand-in for PageIndicatorView (com.romandanylyk:pageindicatorview), which is not served. It
 * draws one dot a page and fills the dot of the pager's current page; the dot moves without an
 * animation.
 */
package com.rd;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.rd.animation.type.AnimationType;

public class PageIndicatorView extends View {

  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final float radius;
  private int count;
  private int selection;
  private int selectedColor = Color.WHITE;
  private int unselectedColor = 0x80FFFFFF;
  private ViewPager pager;

  public PageIndicatorView(Context context, AttributeSet attrs) {
    super(context, attrs);
    radius = 4 * getResources().getDisplayMetrics().density;
  }

  public void setViewPager(ViewPager pager) {
    this.pager = pager;
    selection = pager.getCurrentItem();
    pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
      @Override
      public void onPageSelected(int position) {
        selection = position;
        invalidate();
      }
    });
  }

  public void setCount(int count) {
    this.count = count;
    requestLayout();
    invalidate();
  }

  /** With true, the count follows the pager's page count as pages are added or removed. */
  public void setDynamicCount(boolean dynamicCount) {
    if (dynamicCount && pager != null && pager.getAdapter() != null) {
      setCount(pager.getAdapter().getCount());
      pager.getAdapter().registerDataSetObserver(new DataSetObserver() {
        @Override
        public void onChanged() {
          setCount(pager.getAdapter().getCount());
        }
      });
    }
  }

  public void setSelectedColor(int color) {
    selectedColor = color;
    invalidate();
  }

  public void setUnselectedColor(int color) {
    unselectedColor = color;
    invalidate();
  }

  /**
   * The type is ignored in this stub, so the dot jumps, while the library animates the move in the
   * given style.
   */
  public void setAnimationType(AnimationType type) {
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int width = (int) (radius * 2 * Math.max(0, 2 * count - 1)) + getPaddingLeft() + getPaddingRight();
    int height = (int) (radius * 2) + getPaddingTop() + getPaddingBottom();
    setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
  }

  @Override
  protected void onDraw(Canvas canvas) {
    float step = radius * 4;
    float startX = (getWidth() - step * (count - 1)) / 2f;
    float y = getHeight() / 2f;
    for (int i = 0; i < count; i++) {
      paint.setColor(i == selection ? selectedColor : unselectedColor);
      canvas.drawCircle(startX + i * step, y, radius, paint);
    }
  }
}
