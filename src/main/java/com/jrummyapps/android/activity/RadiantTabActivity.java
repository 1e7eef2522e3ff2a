/*
 * Builds a tabbed screen in which a ViewPager of fragments is driven by a TabBarView placed as the
 * action bar's custom view. Subclasses supply each page's fragment, primary and accent colors,
 * icon and title; the length of getTitles() sets the tab count. As the user swipes, onPageScrolled
 * blends colors between neighbouring pages into the tab strip, action bar, status bar and
 * optionally the navigation bar through a TintManager. onPageSelected then restyles the tabs so
 * the selected one stands out. The pager's overscroll glows are tinted to the first and last
 * pages' primary colors.
 */
package com.jrummyapps.android.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EdgeEffect;

import androidx.annotation.LayoutRes;
import androidx.appcompat.app.ActionBar;
import androidx.core.widget.EdgeEffectCompat;
import androidx.legacy.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.jrummyapps.android.radiant.Radiant;
import com.jrummyapps.android.radiant.activity.RadiantAppCompatActivity;
import com.jrummyapps.android.radiant.tint.EdgeUtils;
import com.jrummyapps.android.radiant.tint.TintManager;
import com.jrummyapps.android.radiant.utils.ReflectionUtils;
import com.jrummyapps.android.template.R;
import com.jrummyapps.android.widget.tbv.TabBarView;
import com.jrummyapps.android.widget.tbv.TabView;

import app.util.ColorUtils;
import common.android.ui.util.DimensionUtils;

public abstract class RadiantTabActivity extends RadiantAppCompatActivity implements ViewPager.OnPageChangeListener {

  private ViewPager viewPager;
  private TabBarView tabBarView;
  private TintManager systemBarTint;

  @Override
  public int getThemeResId() {
    return getRadiant().getTabThemeResId();
  }

  protected abstract int getPrimaryColor(int page);

  protected abstract int getAccentColor(int page);

  protected abstract Fragment getFragment(int page);

  /**
   * Read by index for each tab, so it must have at least as many entries as getTitles().
   */
  protected abstract int[] getIcons();

  /**
   * Its length is the tab count used throughout, by the adapter, the offscreen limit and
   * getTabs().
   */
  protected abstract int[] getTitles();

  @LayoutRes
  protected int getLayoutResId() {
    return R.layout.activity_radiant_tabs;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(getLayoutResId());

    systemBarTint = new TintManager(this);
    viewPager = findViewById(R.id.view_pager);
    SectionsPagerAdapter pagerAdapter = new SectionsPagerAdapter(getFragmentManager());

    // The tab bar is inflated without a parent and handed to the action bar, so the theme must
    // supply a support action bar or getSupportActionBar() returns null here.
    View tabContainerView = getLayoutInflater().inflate(R.layout.radiant_tab_bar, null);
    tabBarView = tabContainerView.findViewById(R.id.tab_bar_view);

    ActionBar actionbar = getSupportActionBar();
    actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    actionbar.setCustomView(tabContainerView);

    viewPager.setPageMargin(DimensionUtils.dpToPx(3));
    viewPager.setAdapter(pagerAdapter);
    // A limit equal to the tab count keeps every page's fragment alive, so switching tabs never
    // recreates a fragment.
    viewPager.setOffscreenPageLimit(getTabCount());

    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      EdgeUtils.setPagerEdgeColor(viewPager, getRadiant().getBaseColor());
    }

    tabBarView.setStripHeight(DimensionUtils.dpToPx(4));
    // Starts with page 0's accent; onPageScrolled and setTabColor take over once the pager reports
    // positions.
    tabBarView.setStripColor(getAccentColor(0));
    tabBarView.setOnPageChangeListener(this);
    // The page-change listener is given to the tab bar before setViewPager, which suggests the tab
    // bar forwards the pager's callbacks to this activity.
    tabBarView.setViewPager(viewPager);

    setTabColor(viewPager.getCurrentItem());
    applyEdgeTints();
  }

  protected void applyEdgeTints() {
    // The pager's overscroll glows are private, so they are reached by reflection.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M || getRadiant().getBaseColor() != getPrimaryColor(0)) {
      try {
        EdgeEffectCompat mLeftEdge = (EdgeEffectCompat) ReflectionUtils.getField(viewPager, "mLeftEdge");
        EdgeEffect mLeftEffect = (EdgeEffect) ReflectionUtils.getField(mLeftEdge, "mEdgeEffect");
        EdgeUtils.setEdgeEffectColor(mLeftEffect, getPrimaryColor(0));
      } catch (Exception ignored) {
      }
    }

    // The right glow shows past the last page, so it takes that page's primary, and only when it
    // differs from the base color.
    if (getRadiant().getBaseColor() != getPrimaryColor(getTabCount() - 1)) {
      try {
        EdgeEffectCompat mRightEdge = (EdgeEffectCompat) ReflectionUtils.getField(viewPager, "mRightEdge");
        EdgeEffect mRightEffect = (EdgeEffect) ReflectionUtils.getField(mRightEdge, "mEdgeEffect");
        EdgeUtils.setEdgeEffectColor(mRightEffect, getPrimaryColor(getTabCount() - 1));
      } catch (Exception ignored) {
      }
    }
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    setActionBarColors(position, positionOffset);
  }

  @Override
  public void onPageSelected(int position) {
    setTabColor(position);
  }

  @Override
  public void onPageScrollStateChanged(int state) {
  }

  protected void setActionBarColors(int position, float positionOffset) {
    // The target page is the next one while partly scrolled; on the last page or at offset 0 it is
    // the current page. With 3 tabs: position 1 and offset 0.4 blends page 1 toward page 2, while
    // position 2 uses page 2 for both sides.
    int toPage = position >= getTabCount() - 1 || positionOffset == 0 ? position : position + 1;

    int fromPrimary = getPrimaryColor(position);
    int toPrimary = getPrimaryColor(toPage);
    int fromAccent = getAccentColor(position);
    int toAccent = getAccentColor(toPage);

    int blendedPrimary = ColorUtils.blendColors(positionOffset, fromPrimary, toPrimary);
    int blendedAccent = ColorUtils.blendColors(positionOffset, fromAccent, toAccent);
    // The status bar is a darker shade of the blended primary, passed a factor of 0.85.
    int blendedStatusBar = ColorUtils.darken(blendedPrimary, 0.85f);

    tabBarView.setStripColor(blendedAccent);
    systemBarTint.setStatusBarColor(blendedStatusBar);
    systemBarTint.setActionBarColor(blendedPrimary);

    Radiant radiant = getRadiant();
    if (radiant.isTintSystemBars()) {
      // On the first page with a base color that fails the 0.75 lightness test, the navigation bar
      // is forced black rather than following the blended primary.
      if (position == 0 && !Radiant.isLight(radiant.getBaseColor(), 0.75)) {
        systemBarTint.setNavigationBarColor(Color.BLACK);
      } else {
        systemBarTint.setNavigationBarColor(blendedPrimary);
      }
    }
  }

  protected void setTabColor(int position) {
    // Lightness is judged from the pager's current item, not from the position argument, at a
    // threshold of 0.75.
    boolean isLight = ColorUtils.isLight(getPrimaryColor(viewPager.getCurrentItem()), 0.75);
    TabView[] tabs = getTabs();
    for (TabView tab : tabs) {
      // Against a light primary, unselected tabs get a fixed grey; otherwise they get their default
      // colors.
      if (isLight) {
        tab.setColor(0xFF616161);
      } else {
        tab.resetColors();
      }
      // 204 of 255 leaves unselected tabs at 80 percent opacity; the selected tab is then set to
      // full opacity and its page's accent.
      tab.setAlpha(204);
    }
    // position must be a valid tab index, or this throws ArrayIndexOutOfBoundsException.
    tabs[position].setColor(getAccentColor(position));
    tabs[position].setAlpha(255);
  }

  public TabBarView getTabBarView() {
    return tabBarView;
  }

  public ViewPager getViewPager() {
    return viewPager;
  }

  public TintManager getTintManager() {
    return systemBarTint;
  }

  public TabView[] getTabs() {
    // Builds a fresh array on each call by asking the tab bar for each index, so it reflects the
    // tab bar's current views.
    TabView[] tabs = new TabView[getTabCount()];
    for (int i = 0; i < getTabCount(); i++) {
      tabs[i] = tabBarView.getTabView(i);
    }
    return tabs;
  }

  public int getTabCount() {
    return getTitles().length;
  }

  public int getDrawableId(int position) {
    return getIcons()[position];
  }

  public int getStringId(int position) {
    return getTitles()[position];
  }

  /**
   * Connects the pager and the tab bar to the subclass hooks: fragments, count, titles and icon
   * resource ids all come from the activity's abstract methods.
   */
  protected class SectionsPagerAdapter extends FragmentPagerAdapter implements TabBarView.PageIconProvider {

    protected SectionsPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public Fragment getItem(int position) {
      return getFragment(position);
    }

    @Override
    public int getCount() {
      return getTabCount();
    }

    @Override
    public CharSequence getPageTitle(int position) {
      return getString(getStringId(position));
    }

    @Override
    public int getPageIconResId(int position) {
      return getDrawableId(position);
    }

  }

}
