/*
 * Stand-in for PageIndicatorView (com.romandanylyk:pageindicatorview), which is not served. It
 * draws one dot a page and fills the dot of the pager's current page.
 */
package com.rd;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class PageIndicatorView extends View {

  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final float radius;
  private int count;
  private int selection;

  public PageIndicatorView(Context context, AttributeSet attrs) {
    super(context, attrs);
    radius = 4 * getResources().getDisplayMetrics().density;
  }

  public void setViewPager(ViewPager pager) {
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
      paint.setColor(i == selection ? Color.WHITE : 0x80FFFFFF);
      canvas.drawCircle(startX + i * step, y, radius, paint);
    }
  }
}
