/*
 * Drives the collapsing-header effect from the scroll position of the registered page scroll
 * views. Each view's callbacks call onScrolled, which clamps the scroll to the distance the tab
 * strip can travel. It then translates the header and the tab strip, fades the toolbar colour in
 * and scrolls the other registered pages to match. The syncing flag stops those follow-up scrolls
 * from running the same work again.
 */
package com.jrummyapps.android.materialviewpager;

import android.graphics.Color;
import android.view.View;

import androidx.annotation.Nullable;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;

import java.util.ArrayList;
import java.util.List;

/**
 * Moves the header, the tab strip and the toolbar colour of a MaterialViewPager as the pages
 * scroll. Every page's scroll view starts with a MaterialViewPagerHeaderView spacer of the header's
 * height, so the header shows through above the page content.
 */
public class HeaderController {

  private final MaterialViewPager pager;
  private final MaterialViewPagerSettings settings;
  private final List<ObservableScrollView> scrollViews = new ArrayList<>();
  /**
   * True only while onScrolled moves the other pages, so any scroll callbacks they raise during
   * that time return at once.
   */
  private boolean syncing;

  HeaderController(MaterialViewPager pager, MaterialViewPagerSettings settings) {
    this.pager = pager;
    this.settings = settings;
  }

  /**
   * @return the header height in dp
   */
  public int getHeaderHeight() {
    return settings.headerHeightDp;
  }

  /** The header's height on screen in pixels: the header plus 10 dp, as tall as the spacer. */
  int getHeaderHeightPx() {
    // E.g. 200 dp at density 2.0 gives 420 px.
    return Math.round(DensityUtils.dpToPx(pager.getContext(), settings.headerHeightDp + 10));
  }

  /** The top of the tab strip while the page is not scrolled: it sits on the header's bottom. */
  int getTabsTop() {
    return getHeaderHeightPx() - pager.getPagerTitleStrip().getLayoutParams().height;
  }

  /** How far a page scrolls until the tab strip reaches the toolbar. */
  private int getTravel() {
    // At least 1, so the percentage in onScrolled never divides by zero; with a tabs top of 324 px
    // and a 112 px toolbar the travel is 212 px.
    return Math.max(1, getTabsTop() - pager.getToolbar().getHeight());
  }

  public void registerScrollView(final ObservableScrollView scrollView,
      @Nullable final ObservableScrollViewCallbacks callbacks) {
    // The caller's own callbacks still run after the header update, so registering does not take
    // over a page's own scroll handling.
    scrollViews.add(scrollView);
    scrollView.setScrollViewCallbacks(new ObservableScrollViewCallbacks() {
      @Override
      public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        onScrolled(scrollView, scrollY);
        if (callbacks != null) {
          callbacks.onScrollChanged(scrollY, firstScroll, dragging);
        }
      }

      @Override
      public void onDownMotionEvent() {
        if (callbacks != null) {
          callbacks.onDownMotionEvent();
        }
      }

      @Override
      public void onUpOrCancelMotionEvent(ScrollState scrollState) {
        if (callbacks != null) {
          callbacks.onUpOrCancelMotionEvent(scrollState);
        }
      }
    });
  }

  void onScrolled(View source, int scrollY) {
    if (syncing) {
      return;
    }
    int travel = getTravel();
    // Worked numbers: with travel 300, scrollY 150 gives offset 150, percent 0.5 and alpha 128;
    // scrollY 500 clamps to offset 300, which puts the tab strip at tabsTop minus travel, right
    // under the toolbar, with an opaque colour.
    int offset = Math.min(Math.max(scrollY, 0), travel);
    float percent = (float) offset / travel;

    // A factor below 1 moves the header more slowly than the content; without parallax it moves
    // one to one.
    float factor = settings.enableParallax ? settings.parallaxFactor : 1f;
    pager.getHeaderContainer().setTranslationY(-offset * factor);
    pager.getPagerTitleStrip().setTranslationY(getTabsTop() - offset);

    int alpha = Math.round(percent * 255);
    int color = pager.getToolbarColor();
    int background = Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    pager.getToolbarContainer().setBackgroundColor(background);
    pager.getPagerTitleStrip().setBackgroundColor(background);

    // The other pages follow while the header moves, so a page switch shows the same header.
    syncing = true;
    for (ObservableScrollView other : scrollViews) {
      // Once the header is fully collapsed, pages already scrolled past the travel keep their own
      // position; e.g. with travel 300, a page at 800 stays put while a page at 100 goes to 300.
      if (other != source && other.getCurrentScrollY() != offset
          && (offset < travel || other.getCurrentScrollY() < travel)) {
        other.scrollTo(0, offset);
      }
    }
    syncing = false;

    if (pager.getOnScrollListener() != null) {
      pager.getOnScrollListener().onScroll(source, percent);
    }
  }
}
