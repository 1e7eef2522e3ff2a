/*
 * Stand-in for CircularProgressBar (the castorflex circular progress library, not served): an
 * indeterminate circular ProgressBar.
 */
package com.jrummyapps.android.widget.cpb;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class CircularProgressBar extends ProgressBar {

  public CircularProgressBar(Context context, AttributeSet attrs) {
    super(context, attrs);
    setIndeterminate(true);
  }
}
