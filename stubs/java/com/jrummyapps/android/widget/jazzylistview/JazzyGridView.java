/*
 * Stand-in for JazzyGridView (the jazzylistview library, not served): a GridView whose items
 * animate in as scrolling brings them into sight. Effect 0 is none; every other effect slides
 * the new item in from the side it enters on.
 */
package com.jrummyapps.android.widget.jazzylistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;

public class JazzyGridView extends GridView {

  private int transitionEffect;
  private int firstVisible = -1;
  private int lastVisible = -1;

  public JazzyGridView(Context context, AttributeSet attrs) {
    super(context, attrs);
    // A listener set later with setOnScrollListener replaces this one in this stub and stops the
    // animations, while the library's JazzyGridView passes scroll events on to such a listener.
    super.setOnScrollListener(new OnScrollListener() {
      @Override
      public void onScrollStateChanged(AbsListView view, int scrollState) {
      }

      @Override
      public void onScroll(AbsListView view, int first, int visibleCount, int totalCount) {
        animateNewItems(first, first + visibleCount - 1);
      }
    });
  }

  public void setTransitionEffect(int transitionEffect) {
    this.transitionEffect = transitionEffect;
  }

  private void animateNewItems(int first, int last) {
    boolean shown = firstVisible != -1;
    if (shown && transitionEffect != 0) {
      for (int position = first; position < firstVisible; position++) {
        slideIn(getChildAt(position - first), -1);
      }
      for (int position = Math.max(lastVisible + 1, first); position <= last; position++) {
        slideIn(getChildAt(position - first), 1);
      }
    }
    firstVisible = first;
    lastVisible = last;
  }

  private void slideIn(View item, int direction) {
    if (item != null) {
      item.setTranslationY(direction * item.getHeight() / 2f);
      item.setAlpha(0f);
      item.animate().translationY(0f).alpha(1f).setDuration(300).start();
    }
  }
}
