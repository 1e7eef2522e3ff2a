/*
 * Shows one equal-width tab per adapter page and draws the selection strip itself in onDraw. The
 * view registers itself as the pager's page-change listener. onPageScrolled stores the page and
 * fraction that place the strip and redraws. All three callbacks are passed on to the optional
 * delegate, and clicking a tab sets the pager's current item.
 */
package com.jrummyapps.android.widget.tbv;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A row of {@link TabView}s, one per page of a ViewPager, with a strip under the current tab that
 * follows the pager's scrolling. Tapping a tab shows its page.
 */
public class TabBarView extends LinearLayout implements ViewPager.OnPageChangeListener {

  /**
   * Implemented by a pager's adapter to give each tab an icon.
   */
  public interface IconTabProvider {
    int getTabIconResId(int position);
  }

  private final Paint stripPaint = new Paint();
  /**
   * Zero until setStripHeight is called; at zero the strip has no height and nothing shows.
   */
  private int stripHeight;
  private int position;
  private float positionOffset;
  private ViewPager.OnPageChangeListener delegate;

  public TabBarView(Context context) {
    this(context, null);
  }

  public TabBarView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setOrientation(HORIZONTAL);
    // A LinearLayout, like other view groups, skips onDraw by default; the strip is drawn there,
    // so drawing must be turned on.
    setWillNotDraw(false);
  }

  public void setStripHeight(int height) {
    stripHeight = height;
    invalidate();
  }

  public void setStripColor(int color) {
    stripPaint.setColor(color);
    invalidate();
  }

  /**
   * The listener hears the pager's page changes through this view.
   */
  public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
    delegate = listener;
  }

  /**
   * Makes one tab per page of the pager's adapter, titled with the page titles.
   */
  public void setViewPager(final ViewPager viewPager) {
    // The pager must already have its adapter, because its count and titles are read here.
    viewPager.addOnPageChangeListener(this);
    PagerAdapter adapter = viewPager.getAdapter();
    removeAllViews();
    for (int i = 0; i < adapter.getCount(); i++) {
      final int page = i;
      TabView tab = new TabView(getContext());
      // 0 when the adapter gives no icons; TabView receives it together with the title.
      int icon = adapter instanceof IconTabProvider
          ? ((IconTabProvider) adapter).getTabIconResId(i) : 0;
      tab.setTitleAndIcon(adapter.getPageTitle(i), icon);
      tab.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          viewPager.setCurrentItem(page);
        }
      });
      // Width 0 with weight 1, so the tabs split the row equally.
      addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
    }
    // Places the strip before any scroll callback arrives.
    position = viewPager.getCurrentItem();
    invalidate();
  }

  public TabView getTab(int position) {
    return (TabView) getChildAt(position);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    View tab = getChildAt(position);
    if (tab == null) {
      return;
    }
    float left = tab.getLeft();
    float right = tab.getRight();
    View next = getChildAt(position + 1);
    if (next != null && positionOffset > 0) {
      // Slides and stretches the strip between the two tabs; with tab 0 at 0..200, tab 1 at
      // 200..500 and offset 0.5, the strip spans 100..350.
      left += (next.getLeft() - left) * positionOffset;
      right += (next.getRight() - right) * positionOffset;
    }
    canvas.drawRect(left, getHeight() - stripHeight, right, getHeight(), stripPaint);
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    this.position = position;
    this.positionOffset = positionOffset;
    invalidate();
    if (delegate != null) {
      delegate.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }
  }

  @Override
  public void onPageSelected(int position) {
    // The strip position is not changed here; it follows onPageScrolled only.
    if (delegate != null) {
      delegate.onPageSelected(position);
    }
  }

  @Override
  public void onPageScrollStateChanged(int state) {
    if (delegate != null) {
      delegate.onPageScrollStateChanged(state);
    }
  }
}
