/*
 * A TabLayout with white text and a white indicator by default, which stores the indicator colour
 * so it can be read back.
 */
package com.jrummyapps.android.materialviewpager;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

/**
 * The tab strip of a MaterialViewPager: one tab per page title.
 */
public class PagerTitleStrip extends TabLayout {

  /**
   * Mirrors the colour last passed to setIndicatorColor; the constructor sets both to white.
   */
  private int indicatorColor = Color.WHITE;

  public PagerTitleStrip(Context context, AttributeSet attrs) {
    super(context, attrs);
    setTextColor(Color.WHITE);
    setIndicatorColor(Color.WHITE);
  }

  public void setViewPager(ViewPager viewPager) {
    setupWithViewPager(viewPager);
  }

  public void setTextColor(int color) {
    // Uses the same colour for normal and selected tabs, so only the indicator marks the selected
    // tab.
    setTabTextColors(color, color);
  }

  public int getIndicatorColor() {
    return indicatorColor;
  }

  public void setIndicatorColor(int color) {
    indicatorColor = color;
    setSelectedTabIndicatorColor(color);
  }
}
