/*
 * Abstract base for activities that show pages in a ViewPager, with a custom tab bar placed in the
 * action bar. Subclasses supply the per-page fragments, icon and title resource ids, and tab and
 * strip colours. The page count is the length of the title array. While the user swipes,
 * onPageScrolled blends the colours of the two neighbouring pages into the strip, toolbar, status
 * bar and navigation bar. onPageSelected recolours the tab icons. The pager's edge-glow colours
 * are set by reflection once, in onCreate.
 */
package app.navigation;

import android.app.Fragment;
import android.app.FragmentManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EdgeEffect;

import androidx.appcompat.app.ActionBar;
import androidx.viewpager.widget.ViewPager;

import app.delegate.BaseAppCompatActivity;
import app.util.ColorUtils;
import app.util.DisplayUtils;

import com.valdaza.root.browserfree.R;
import com.jrummyapps.android.widget.tbv.TabBarView;

import pager.BaseFragmentPagerAdapter;

import app.util.ReflectionHelper;

import com.jrummyapps.android.widget.tbv.TabView;

import theme.ThemeColors;

import app.statusbar.StatusBarTinter;
import ui.ViewUtils;

/**
 * An Activity which contains a tabbed pager view
 */
public abstract class TabPagerActivity extends BaseAppCompatActivity implements ViewPager.OnPageChangeListener {

  /**
   * Called with indexes from 0 to getPageCount() - 1.
   */
  protected abstract Fragment createFragment(int index);

  protected abstract int getStripColor(int index);

  /**
   * Indexed by page position, so the icon array needs at least as many entries as the title array.
   */
  protected abstract int[] getTabIconResIds();

  protected abstract int getTabColor(int index);

  protected abstract int[] getTabTitleResIds();

  private StatusBarTinter statusBarTinter;

  private ViewPager viewPager;

  private TabBarView tabBarView;

  @Override
  public int getActivityThemeResId() {
    return getThemeColors().getThemeResId();
  }


  /**
   * Reads the ViewPager private fields mLeftEdge and mRightEdge (EdgeEffects) through
   * reflection. Any failure, such as a renamed field or a failed cast, is swallowed and
   * the default glow stays. On API 23 and above the left edge is always recoloured. Otherwise it
   * is recoloured only when the first tab colour differs from the primary colour.
   */
  protected void applyEdgeEffectColors() {
    if (Build.VERSION.SDK_INT >= 23 || getThemeColors().getPrimaryColor() != getTabColor(0)) {
      try {
        EdgeEffect leftEdge = (EdgeEffect) ReflectionHelper.getFieldValue(viewPager, "mLeftEdge");
        ViewUtils.setEdgeEffectColor(leftEdge, getTabColor(0));
      } catch (Exception e) {
        // ignored
      }
    }
    // The right edge takes the last page's colour, and only when that colour differs from the
    // primary colour.
    if (getThemeColors().getPrimaryColor() != getTabColor(getPageCount() - 1)) {
      try {
        EdgeEffect rightEdge = (EdgeEffect) ReflectionHelper.getFieldValue(viewPager, "mRightEdge");
        ViewUtils.setEdgeEffectColor(rightEdge, getTabColor(getPageCount() - 1));
      } catch (Exception e) {
        // ignored
      }
    }
  }

  public int getTabIconRes(int position) {
    // Indexes the array directly. A position outside it throws ArrayIndexOutOfBoundsException.
    return getTabIconResIds()[position];
  }

  protected int getContentLayoutResId() {
    return R.layout.activity_tab_pager;
  }

  public int getTabTitleRes(int position) {
    return getTabTitleResIds()[position];
  }

  /**
   * Bridges the pager and the tab bar to the subclass hooks: count, fragments, titles and icons
   * all come from the abstract methods.
   */
  protected class TabAdapter
      extends BaseFragmentPagerAdapter
      implements TabBarView.IconTabProvider {

    protected TabAdapter(FragmentManager fragmentManager) {
      super(fragmentManager);
    }


    @Override
    public int getTabIconResId(int index) {
      return getTabIconRes(index);
    }

    @Override
    public Fragment getFragment(int index) {
      return createFragment(index);
    }

    @Override
    public int getCount() {
      return getPageCount();
    }

    @Override
    public CharSequence getPageTitle(int index) {
      return getString(getTabTitleRes(index));
    }
  }

  public int getPageCount() {
    // The title array alone sets the page count, which the adapter, the tab list and the edge
    // colours all rely on.
    return getTabTitleResIds().length;
  }

  public TabView[] getTabBars() {
    TabView[] tabBars = new TabView[getPageCount()];
    for (int i = 0; i < getPageCount(); i++) {
      tabBars[i] = tabBarView.getTab(i);
    }
    return tabBars;
  }


  protected void updateStripColors(int position, float positionOffset) {
    int secondPosition = position;
    // Picks the page the swipe is moving towards. For example, with 3 pages, position 1 and offset
    // 0.4 blend the colours of pages 1 and 2 by 0.4. On the last page, or when the offset is 0,
    // both ends are the same page, so the blend gives that page's colour unchanged.
    if (position < getPageCount() - 1 && positionOffset != 0.0F) {
      secondPosition = position + 1;
    }

    int startBackgroundColor = getTabColor(position);
    int endBackgroundColor = getTabColor(secondPosition);
    int startIndicatorColor = getStripColor(position);
    int endIndicatorColor = getStripColor(secondPosition);
    int respBackgroundColor = ColorUtils.blendColors(positionOffset, startBackgroundColor, endBackgroundColor);
    int respIndicatorColor = ColorUtils.blendColors(positionOffset, startIndicatorColor, endIndicatorColor);
    // The status bar gets a darkened copy of the blended toolbar colour, so it follows the swipe
    // too.
    int statusBarColor = ColorUtils.darken(respBackgroundColor, 0.85F);

    tabBarView.setStripColor(respIndicatorColor);
    statusBarTinter.setToolbarColor(respBackgroundColor);
    statusBarTinter.setStatusBarColor(statusBarColor);


    ThemeColors themeColors = getThemeColors();
    // Only when the theme tints the navigation bar. On page 0 with a primary colour that is not
    // dark by the 0.75 threshold, the bar is set to black. Otherwise it takes the blended toolbar
    // colour.
    if (themeColors.hasNavigationBarTint()) {
      if (position == 0 && !ThemeColors.isDark(themeColors.getPrimaryColor(), 0.75)) {
        statusBarTinter.setNavigationBarColor(Color.BLACK);
      } else {
        statusBarTinter.setNavigationBarColor(respBackgroundColor);

      }
    }
  }


  protected void updateTabColors(int position) {
    // Brightness is judged from the colour of the pager's current page, not from the position
    // argument.
    boolean inactiveTabsBright = !ColorUtils.isDarkColor(getTabColor(viewPager.getCurrentItem()), 0.75);
    TabView[] tabBars = getTabBars();
    for (TabView tabBar : tabBars) {
      if (inactiveTabsBright) {
        tabBar.setColor(0xFF616161);
      } else {
        tabBar.resetColors();
      }
      // Every tab is first dimmed and recoloured, then the selected tab is given its strip colour
      // and full alpha of 255. This order matters because the loop touches every tab, including
      // the selected one.
      tabBar.setAlpha(204);
    }
    tabBars[position].setColor(getStripColor(position));
    tabBars[position].setAlpha(255);
  }


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(getContentLayoutResId());

    statusBarTinter = new StatusBarTinter(this);
    viewPager = (ViewPager) findViewById(R.id.view_pager);

    // Uses the framework FragmentManager, matching the android.app.Fragment type that
    // createFragment returns.
    TabAdapter adapter = new TabAdapter(getFragmentManager());

    View customView = getLayoutInflater().inflate(R.layout.tab_bar, null);
    tabBarView = (TabBarView) customView.findViewById(R.id.tab_bar_view);

    ActionBar actionBar = getSupportActionBar();
    actionBar.setDisplayOptions(16);
    // The inflated tab bar is shown as the action bar's custom view.
    actionBar.setCustomView(customView);

    viewPager.setPageMargin(DisplayUtils.dpToPx(3.0F));
    viewPager.setAdapter(adapter);
    // The offscreen limit equals the page count, so every page stays created once the pager builds
    // it.
    viewPager.setOffscreenPageLimit(getPageCount());

    tabBarView.setStripHeight(DisplayUtils.dpToPx(4.0F));
    tabBarView.setStripColor(getStripColor(0));
    // The activity gets its page callbacks through the tab bar rather than by registering on the
    // pager itself.
    tabBarView.setOnPageChangeListener(this);
    tabBarView.setViewPager(viewPager);
    // Colours the tabs for the starting page. Later changes arrive through onPageSelected.
    updateTabColors(viewPager.getCurrentItem());
    // Runs after the adapter is set, once the pager is configured. If the reflection fails, the
    // default glow stays.
    applyEdgeEffectColors();
  }

  @Override
  public void onPageScrollStateChanged(int state) {
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    // The offset is 0 when the pager is settled, so the strip shows that page's own colours.
    updateStripColors(position, positionOffset);
  }

  @Override
  public void onPageSelected(int position) {
    updateTabColors(position);
  }
}
