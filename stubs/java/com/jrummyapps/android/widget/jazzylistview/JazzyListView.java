/*
 * Stand-in for JazzyListView (the jazzylistview library, not served): a ListView. The callers set
 * no transition effect, so rows appear without animation.
 */
package com.jrummyapps.android.widget.jazzylistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class JazzyListView extends ListView {

  public JazzyListView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}
