/*
 * Stand-in for PhotoView's PhotoViewAttacher (chrisbanes PhotoView, not served): only its tap
 * callback, which PhotoView calls.
 */
package com.jrummyapps.android.widget.photoview;

import android.view.View;

public class PhotoViewAttacher {

  public interface OnViewTapListener {
    /** A single tap on the view at (x, y) in its own coordinates. */
    void onViewTap(View view, float x, float y);
  }
}
