/*
 * Stand-in for PinnedSectionListView (the astickyheader library, not served): a ListView that
 * keeps the header of the section being scrolled through pinned at its top.
 */
package com.jrummyapps.android.widget.astickyheader;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PinnedSectionListView extends ListView {

  private int pinnedBackgroundColor;
  private View pinnedView;

  public PinnedSectionListView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setPinnedBackgroundColor(int color) {
    this.pinnedBackgroundColor = color;
  }

  @Override
  protected void dispatchDraw(Canvas canvas) {
    super.dispatchDraw(canvas);
    ListAdapter adapter = getAdapter();
    if (!(adapter instanceof SimpleSectionedListAdapter) || getChildCount() == 0) {
      return;
    }
    SimpleSectionedListAdapter sectioned = (SimpleSectionedListAdapter) adapter;
    int first = getFirstVisiblePosition();
    int header = -1;
    for (int i = 0; i < sectioned.getSections().size(); i++) {
      int position = sectioned.getSections().keyAt(i);
      if (position < first || (position == first && getChildAt(0).getTop() < getPaddingTop())) {
        header = position;
      }
    }
    if (header < 0) {
      return;
    }
    pinnedView = sectioned.getView(header, pinnedView, this);
    int width = getWidth() - getPaddingLeft() - getPaddingRight();
    pinnedView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    // The header is only drawn at the top here. Unlike the library, the next header does not push
    // it up, it has no shadow and it takes no touches.
    pinnedView.layout(0, 0, width, pinnedView.getMeasuredHeight());
    pinnedView.setBackgroundColor(pinnedBackgroundColor);
    int save = canvas.save();
    canvas.translate(getPaddingLeft(), getPaddingTop());
    pinnedView.draw(canvas);
    canvas.restoreToCount(save);
  }
}
