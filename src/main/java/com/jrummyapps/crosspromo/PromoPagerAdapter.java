/*
 * Pager adapter that builds one centred white TextView per PromoTheme constant, titled with that
 * constant's string resource. It adds the view to the pager on demand and removes it when the
 * pager lets go of it.
 */
package com.jrummyapps.crosspromo;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

/**
 * One page per {@link PromoTheme}, showing the theme's title.
 */
public class PromoPagerAdapter extends PagerAdapter {

  @Override
  public int getCount() {
    return PromoTheme.values().length;
  }

  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    TextView page = new TextView(container.getContext());
    page.setGravity(Gravity.CENTER);
    page.setPadding(0, 48, 0, 48);
    page.setTextColor(0xFFFFFFFF);
    page.setTextSize(20);
    // The position indexes values() in declaration order, so page i shows the i-th constant's
    // title; getCount keeps the position below values().length.
    page.setText(PromoTheme.values()[position].titleRes);
    container.addView(page);
    return page;
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    container.removeView((View) object);
  }

  @Override
  public boolean isViewFromObject(View view, Object object) {
    // instantiateItem returns the page view itself as the key object, so identity is the whole
    // test.
    return view == object;
  }
}
