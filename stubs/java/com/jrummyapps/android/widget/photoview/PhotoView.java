/*
 * Stand-in for PhotoView (chrisbanes PhotoView, not served): an ImageView that reports single taps
 * with their position to a PhotoViewAttacher.OnViewTapListener.
 */
package com.jrummyapps.android.widget.photoview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * This stub neither zooms nor pans, while PhotoView scales and moves the image with pinch, drag
 * and double-tap gestures.
 */
public class PhotoView extends ImageView {

  private final GestureDetector detector;
  private PhotoViewAttacher.OnViewTapListener viewTapListener;

  public PhotoView(Context context) {
    this(context, null);
  }

  public PhotoView(Context context, AttributeSet attrs) {
    super(context, attrs);
    detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
      @Override
      public boolean onDown(MotionEvent e) {
        return true;
      }

      @Override
      public boolean onSingleTapConfirmed(MotionEvent e) {
        if (viewTapListener == null) {
          return false;
        }
        viewTapListener.onViewTap(PhotoView.this, e.getX(), e.getY());
        return true;
      }
    });
  }

  public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener) {
    viewTapListener = listener;
  }

  @SuppressLint("ClickableViewAccessibility")
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    return detector.onTouchEvent(event) || super.onTouchEvent(event);
  }
}
