/*
 * A horizontal scroll view that hands each scroll change, with its new and old offsets and itself
 * as the source, to one listener, so that another view can follow its position.
 */
package com.jrummyapps.syrara.sqliteeditor;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import com.jrummyapps.android.widget.TwoDScrollView;

public class ObservableHorizontalScrollView extends HorizontalScrollView {

  private TwoDScrollView.ScrollChangeListener scrollListener;

  public ObservableHorizontalScrollView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override protected void onScrollChanged(int l, int t, int oldl, int oldt) {
    if (scrollListener != null) scrollListener.onScrollChanged(this, l, t, oldl, oldt);
  }

  /**
   * Replaces any earlier listener. Passing null stops the reports.
   */
  public void setScrollChangeListener(TwoDScrollView.ScrollChangeListener scrollListener) {
    this.scrollListener = scrollListener;
  }
}
