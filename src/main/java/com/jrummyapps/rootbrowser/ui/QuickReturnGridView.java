/*
 * A grid that slides a separate header view up out of sight as content scrolls down and back as it
 * scrolls up, clamping the header's translation between zero and minus its height. The grid
 * registers itself as its own scroll callback. onScrollChanged moves the header, fades in newly
 * visible items when a transition effect is set, then forwards the event to an optional outside
 * listener. While the fast-scroll thumb is dragged, onTouchEvent moves the header from finger
 * motion instead and sets a flag that pauses the scroll-driven path. setQuickReturnView must be
 * called before scrolling while quick return is enabled.
 */
package com.jrummyapps.rootbrowser.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import com.github.ksoichiro.android.observablescrollview.ObservableGridView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;

import app.util.DisplayUtils;
import app.files.ScrollStateReader;

public class QuickReturnGridView extends ObservableGridView implements ObservableScrollViewCallbacks {

  /**
   * Largest distance, three dp in pixels, that the header moves per scroll or touch event, so big
   * jumps slide it gradually.
   */
  private static final float MAX_STEP = DisplayUtils.dpToPx(3f);
  /**
   * Header height in pixels, set once after its first layout; until then it is 0 and clamping pins
   * the header at translation 0.
   */
  int quickReturnHeight;
  private View quickReturnView;
  /**
   * True while a fast-scroll drag drives the header from onTouchEvent; it keeps onScrollChanged
   * from moving the header at the same time.
   */
  private boolean quickReturnActive;
  private boolean quickReturnEnabled = true;
  private int lastScrollY;
  /**
   * Finger y from the previous drag move event, used for the per-event delta.
   */
  private float lastTouchY;
  /**
   * Also told about every scroll, since the grid keeps its own callbacks.
   */
  private ObservableScrollViewCallbacks scrollListener;
  /**
   * 0 shows items as they are; any other effect fades in the items that scroll into view.
   */
  private int transitionEffect;
  /**
   * Visible position range at the previous scroll callback, used to find items newly brought into
   * view.
   */
  private int lastFirstVisible;
  private int lastLastVisible;

  public QuickReturnGridView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initQuickReturn();
  }

  private void initQuickReturn() {
    // The grid is its own callback target, so an outside listener must go through
    // setScrollListener; passing one here would replace this.
    setScrollViewCallbacks(this);
  }

  @Override public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
    if (quickReturnEnabled && !quickReturnActive) {
      float translationY = quickReturnView.getTranslationY();
      float quickReturnHeight = this.quickReturnHeight;

      // Scrolling down hides the header by at most MAX_STEP per event.
      if (scrollY > lastScrollY) {
        float dy = Math.min(MAX_STEP, scrollY - lastScrollY);
        translationY -= dy;
      } else if (scrollY < lastScrollY) {
        // Deep in the list the header comes back gradually; near the top it follows the content
        // exactly, e.g. lastScrollY 40 and scrollY 10 move it down by 30.
        if (getFirstVisiblePosition() > 1) {
          float dy = Math.min(MAX_STEP, lastScrollY - scrollY);
          translationY += dy;
        } else {
          translationY += lastScrollY;
          translationY -= scrollY;
        }
      }

      // Clamp so that 0 is fully shown and -quickReturnHeight fully hidden; with height 120, a
      // translation of -130 becomes -120.
      if (translationY > 0) {
        translationY = 0;
      } else if (translationY < -quickReturnHeight) {
        translationY = -quickReturnHeight;
      }

      quickReturnView.setTranslationY(translationY);

      // Padding is clipped only at the very top; once scrolled, items may draw into the padding
      // area.
      if (scrollY == 0) {
        setClipToPadding(true);
      } else if (getClipToPadding()) {
        setClipToPadding(false);
      }
    }

    // Recorded even when the header logic is skipped, so the next delta is measured from the
    // latest position.
    lastScrollY = scrollY;
    animateNewItems();
    if (scrollListener != null) {
      scrollListener.onScrollChanged(scrollY, firstScroll, dragging);
    }
  }

  private void animateNewItems() {
    int first = getFirstVisiblePosition();
    int last = getLastVisiblePosition();
    if (transitionEffect != 0) {
      // Any position outside the previous range counts as new; a previous range of 4..12 and a
      // current one of 6..14 fade in 13 and 14. getChildAt takes an index relative to the first
      // visible child.
      for (int position = first; position <= last; position++) {
        if (position < lastFirstVisible || position > lastLastVisible) {
          View child = getChildAt(position - first);
          child.setAlpha(0f);
          child.animate().alpha(1f).setDuration(300).start();
        }
      }
    }
    lastFirstVisible = first;
    lastLastVisible = last;
  }

  @Override public void onDownMotionEvent() {
    if (scrollListener != null) {
      scrollListener.onDownMotionEvent();
    }
  }

  @Override public void onUpOrCancelMotionEvent(ScrollState scrollState) {
    if (scrollListener != null) {
      scrollListener.onUpOrCancelMotionEvent(scrollState);
    }
  }

  public void setScrollListener(ObservableScrollViewCallbacks scrollListener) {
    this.scrollListener = scrollListener;
  }

  public void setTransitionEffect(int transitionEffect) {
    this.transitionEffect = transitionEffect;
  }

  public boolean isDragging() {
    return ScrollStateReader.getFastScrollState(this) == 2;
  }

  @Override public boolean onTouchEvent(MotionEvent event) {
    if (event.getAction() == MotionEvent.ACTION_MOVE) {
      // A move event that is not a fast-scroll drag, or that arrives with the feature off, clears
      // the flag and hands header movement back to onScrollChanged.
      if (quickReturnEnabled && isDragging()) {
        quickReturnActive = true;
        float translationY = quickReturnView.getTranslationY();
        float quickReturnHeight = this.quickReturnHeight;
        float y = event.getY();

        // Finger up shows the header and finger down hides it, each by at most MAX_STEP.
        if (y < lastTouchY) { // finger moved up
          float dy = Math.min(MAX_STEP, lastTouchY - y);
          translationY += dy;
        } else if (y > lastTouchY) {
          float dy = Math.min(MAX_STEP, y - lastTouchY);
          translationY -= dy;
        } else {
          // With no vertical motion the event returns false without reaching super, and lastTouchY
          // stays as it was.
          return false;
        }

        if (translationY > 0) {
          translationY = 0;
        } else if (translationY < -quickReturnHeight) {
          translationY = -quickReturnHeight;
        }

        quickReturnView.setTranslationY(translationY);

        // Updated only during a drag, so the first move of a new drag is measured from where the
        // last drag ended, with MAX_STEP bounding that step.
        lastTouchY = y;
      } else {
        quickReturnActive = false;
      }
    }
    return super.onTouchEvent(event);
  }

  public void setQuickReturnEnabled(boolean quickReturnEnabled) {
    this.quickReturnEnabled = quickReturnEnabled;
  }

  public void setQuickReturnView(final View quickReturnView) {
    this.quickReturnView = quickReturnView;
    // The height is read on the first global layout, and the listener then removes itself so later
    // layouts don't read it again.
    quickReturnView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override public void onGlobalLayout() {
        ViewTreeObserver observer = quickReturnView.getViewTreeObserver();
        observer.removeOnGlobalLayoutListener(this);
        quickReturnHeight = quickReturnView.getHeight();
      }
    });
  }
}
