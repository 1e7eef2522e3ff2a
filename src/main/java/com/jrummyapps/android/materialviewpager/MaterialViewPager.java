/*
 * A FrameLayout that builds its own child hierarchy after XML inflation: first its fixed layout,
 * then the toolbar layout and the optional header layout named in the settings. A HeaderController
 * made in onFinishInflate sizes the header and places the tab strip. It then reacts to page
 * scrolls through the package-private getters here. All view getters return null until
 * onFinishInflate has run.
 */
package com.jrummyapps.android.materialviewpager;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.valdaza.root.browserfree.R;

import scroll.ScrollViewHelper;

/**
 * A ViewPager under a tall header (the layout named by the headerLayout attribute), with a
 * toolbar and a tab strip. As a page scrolls, the header moves away (with parallax), the tab strip
 * sticks under the toolbar and the toolbar takes its colour.
 */
public class MaterialViewPager extends FrameLayout {

  /** Told of every scroll of the current page; alpha goes from 0 (header shown) to 1. */
  public interface OnScrollListener {
    void onScroll(View view, float alpha);
  }

  private final MaterialViewPagerSettings settings = new MaterialViewPagerSettings();
  private ViewGroup headerContainer;
  private ViewGroup toolbarContainer;
  private ViewPager viewPager;
  private Toolbar toolbar;
  private PagerTitleStrip pagerTitleStrip;
  private OnScrollListener onScrollListener;
  /**
   * Resolved once in the constructor; HeaderController reads it on every scroll to build the
   * translucent toolbar background.
   */
  private int toolbarColor;

  public MaterialViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
    settings.loadAttributes(context, attrs);
    toolbarColor = settings.toolbarColor;
    // Zero means the attributes gave no colour, so the theme's colorPrimary is used, with the
    // fixed fallback when the theme has none.
    if (toolbarColor == 0) {
      TypedArray a = context.obtainStyledAttributes(new int[]{R.attr.colorPrimary});
      toolbarColor = a.getColor(0, 0xFF607D8B);
      a.recycle();
    }
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    LayoutInflater inflater = LayoutInflater.from(getContext());
    inflater.inflate(R.layout.materialviewpager__layout, this);
    headerContainer = findViewById(R.id.materialviewpager_headerContainer);
    toolbarContainer = findViewById(R.id.materialviewpager_toolbarContainer);
    viewPager = findViewById(R.id.materialviewpager_viewpager);
    pagerTitleStrip = findViewById(R.id.materialviewpager_pagerTitleStrip);
    // Needs toolbarContainer from the lookups above; the inflated toolbar must carry the
    // materialviewpager_toolbar id, or getToolbar returns null.
    inflater.inflate(settings.toolbarLayoutId, toolbarContainer);
    toolbar = toolbarContainer.findViewById(R.id.materialviewpager_toolbar);
    // -1 means no header layout was given, and the header container stays empty.
    if (settings.headerLayoutId != -1) {
      inflater.inflate(settings.headerLayoutId, headerContainer);
    }

    HeaderController controller = new HeaderController(this, settings);
    // Set before the first layout pass, from the same height the controller uses below to place
    // the tab strip.
    headerContainer.getLayoutParams().height = controller.getHeaderHeightPx();
    pagerTitleStrip.setTranslationY(controller.getTabsTop());
    // Skipped in the layout editor's preview, where isInEditMode is true.
    if (!isInEditMode()) {
      ScrollViewHelper.register(getContext(), controller);
    }
  }

  public ViewPager getViewPager() {
    return viewPager;
  }

  public Toolbar getToolbar() {
    return toolbar;
  }

  public PagerTitleStrip getPagerTitleStrip() {
    return pagerTitleStrip;
  }

  ViewGroup getHeaderContainer() {
    return headerContainer;
  }

  ViewGroup getToolbarContainer() {
    return toolbarContainer;
  }

  int getToolbarColor() {
    return toolbarColor;
  }

  OnScrollListener getOnScrollListener() {
    return onScrollListener;
  }

  public void setOnScrollListener(OnScrollListener listener) {
    this.onScrollListener = listener;
  }
}
