/*
 * Scrolls its first child in both directions by handling touches itself. onInterceptTouchEvent
 * decides when a gesture becomes a drag and takes it from the children. onTouchEvent then moves
 * the content and starts flings on the OverScroller, which computeScroll steps frame by frame.
 * Every position goes through scrollTo, which clamps it to the range the child's size allows.
 */
package com.jrummyapps.android.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.OverScroller;

/**
 * A layout with one child that scrolls both horizontally and vertically: dragging scrolls, a
 * fling keeps it going, and a child asking to show a rectangle (such as a text cursor) is
 * scrolled into view.
 */
public class TwoDScrollView extends FrameLayout {

  private final OverScroller scroller;
  private final int touchSlop;
  private final int minimumVelocity;
  private final int maximumVelocity;
  /**
   * Obtained on the first touch event and recycled at up or cancel, so it lives for one gesture.
   */
  private VelocityTracker velocityTracker;
  private float lastX;
  private float lastY;
  private boolean dragging;
  private boolean fillViewport;
  private ScrollChangeListener scrollChangeListener;

  public TwoDScrollView(Context context, AttributeSet attrs) {
    super(context, attrs);
    scroller = new OverScroller(context);
    ViewConfiguration configuration = ViewConfiguration.get(context);
    touchSlop = configuration.getScaledTouchSlop();
    minimumVelocity = configuration.getScaledMinimumFlingVelocity();
    maximumVelocity = configuration.getScaledMaximumFlingVelocity();
    setFocusable(true);
    setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
  }

  public void setFillViewport(boolean fillViewport) {
    if (this.fillViewport != fillViewport) {
      this.fillViewport = fillViewport;
      requestLayout();
    }
  }

  public void setScrollChangeListner(ScrollChangeListener listener) {
    this.scrollChangeListener = listener;
  }

  @Override
  protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed,
      int parentHeightMeasureSpec, int heightUsed) {
    // Both specs are unspecified, so the child takes its natural size and can be wider and taller
    // than this view; margins and used space are not passed on.
    child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    if (!fillViewport || getChildCount() == 0) {
      return;
    }
    View child = getChildAt(0);
    int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
    int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
    // A child smaller than the viewport in either direction is remeasured exactly to fill it,
    // keeping the larger size per axis: a 1000x800 viewport and a 600x1200 child give 1000x1200.
    if (child.getMeasuredWidth() < width || child.getMeasuredHeight() < height) {
      child.measure(
          MeasureSpec.makeMeasureSpec(Math.max(width, child.getMeasuredWidth()), MeasureSpec.EXACTLY),
          MeasureSpec.makeMeasureSpec(Math.max(height, child.getMeasuredHeight()), MeasureSpec.EXACTLY));
    }
  }

  private int getScrollRangeX() {
    // How far the content can move: the child size minus the inner size, never below 0; e.g. a
    // child 1500 wide in a 1000-pixel inner width gives 500.
    return getChildCount() == 0 ? 0
        : Math.max(0, getChildAt(0).getWidth() - (getWidth() - getPaddingLeft() - getPaddingRight()));
  }

  private int getScrollRangeY() {
    return getChildCount() == 0 ? 0
        : Math.max(0, getChildAt(0).getHeight() - (getHeight() - getPaddingTop() - getPaddingBottom()));
  }

  @Override
  public void scrollTo(int x, int y) {
    // With a range of 200, scrollTo(500, -10) lands on (200, 0); drags through scrollBy and fling
    // steps all pass through here.
    super.scrollTo(Math.max(0, Math.min(x, getScrollRangeX())), Math.max(0, Math.min(y, getScrollRangeY())));
  }

  public void smoothScrollTo(int x, int y) {
    int dx = Math.max(0, Math.min(x, getScrollRangeX())) - getScrollX();
    int dy = Math.max(0, Math.min(y, getScrollRangeY())) - getScrollY();
    // The scroller gets a delta toward the clamped target; computeScroll then applies each step as
    // frames are drawn.
    scroller.startScroll(getScrollX(), getScrollY(), dx, dy);
    postInvalidateOnAnimation();
  }

  @Override
  public void computeScroll() {
    if (scroller.computeScrollOffset()) {
      scrollTo(scroller.getCurrX(), scroller.getCurrY());
      postInvalidateOnAnimation();
    }
  }

  @Override
  protected void onScrollChanged(int l, int t, int oldl, int oldt) {
    super.onScrollChanged(l, t, oldl, oldt);
    if (scrollChangeListener != null) {
      scrollChangeListener.onScrollChanged(this, l, t, oldl, oldt);
    }
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent event) {
    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        lastX = event.getX();
        lastY = event.getY();
        // A touch during a running fling is intercepted at once, so the child does not receive a
        // tap that was meant to stop the scroll.
        dragging = !scroller.isFinished();
        break;
      case MotionEvent.ACTION_MOVE:
        // Past the touch slop in either direction the gesture belongs to this view; smaller moves
        // still go to the child.
        if (Math.abs(event.getX() - lastX) > touchSlop || Math.abs(event.getY() - lastY) > touchSlop) {
          dragging = true;
          lastX = event.getX();
          lastY = event.getY();
        }
        break;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        dragging = false;
        break;
    }
    return dragging;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (velocityTracker == null) {
      velocityTracker = VelocityTracker.obtain();
    }
    velocityTracker.addMovement(event);
    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        if (!scroller.isFinished()) {
          scroller.abortAnimation();
        }
        lastX = event.getX();
        lastY = event.getY();
        break;
      case MotionEvent.ACTION_MOVE:
        // Deltas are last minus current, so moving the finger left raises the scroll x; lastX and
        // lastY only move once dragging, so slow moves add up until they pass the slop.
        float dx = lastX - event.getX();
        float dy = lastY - event.getY();
        if (!dragging && (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop)) {
          dragging = true;
        }
        if (dragging) {
          scrollBy((int) dx, (int) dy);
          lastX = event.getX();
          lastY = event.getY();
        }
        break;
      case MotionEvent.ACTION_UP:
        velocityTracker.computeCurrentVelocity(1000, maximumVelocity);
        int vx = (int) velocityTracker.getXVelocity();
        int vy = (int) velocityTracker.getYVelocity();
        if (dragging && (Math.abs(vx) > minimumVelocity || Math.abs(vy) > minimumVelocity)) {
          // Velocities are negated because scrolling runs against the finger; the bounds keep the
          // fling inside the scroll range.
          scroller.fling(getScrollX(), getScrollY(), -vx, -vy, 0, getScrollRangeX(), 0, getScrollRangeY());
          postInvalidateOnAnimation();
        }
        // fall through
      case MotionEvent.ACTION_CANCEL:
        dragging = false;
        velocityTracker.recycle();
        velocityTracker = null;
        break;
    }
    // Always true, so this view keeps getting the rest of the gesture after the down event.
    return true;
  }

  @Override
  public boolean requestChildRectangleOnScreen(View child, Rect rectangle, boolean immediate) {
    // Moves the rectangle from the child's coordinates into this view's content coordinates.
    rectangle.offset(child.getLeft() - child.getScrollX(), child.getTop() - child.getScrollY());
    int left = getScrollX();
    int top = getScrollY();
    int right = left + getWidth() - getPaddingLeft() - getPaddingRight();
    int bottom = top + getHeight() - getPaddingTop() - getPaddingBottom();
    // Right overflow wins over left overflow; e.g. with the visible part at 0..500 and a rectangle
    // at 450..600, dx is 100.
    int dx = rectangle.right > right ? rectangle.right - right : rectangle.left < left ? rectangle.left - left : 0;
    int dy = rectangle.bottom > bottom ? rectangle.bottom - bottom : rectangle.top < top ? rectangle.top - top : 0;
    if (dx == 0 && dy == 0) {
      return false;
    }
    if (immediate) {
      scrollBy(dx, dy);
    } else {
      smoothScrollTo(getScrollX() + dx, getScrollY() + dy);
    }
    return true;
  }

  /**
   * Told of every change of scroll position.
   */
  public interface ScrollChangeListener {
    void onScrollChanged(View view, int x, int y, int oldX, int oldY);
  }
}
