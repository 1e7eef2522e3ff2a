/*
 * Stand-in for SlidingUpPanelLayout (the slidinguppanel library: its served build needs the old
 * support library, which is not served). The first child fills the layout; the second is a panel
 * at the bottom, shown expanded. Dragging the panel down and letting go past a third of its
 * height collapses it out of sight; otherwise it springs back. Listeners hear the slide offset
 * and the state changes.
 */
package com.sothree.slidinguppanel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SlidingUpPanelLayout extends FrameLayout {

  public enum PanelState {
    /**
     * This stub only ever enters EXPANDED, DRAGGING and COLLAPSED.
     */
    EXPANDED, COLLAPSED, ANCHORED, HIDDEN, DRAGGING
  }

  private final List<PanelSlideListener> listeners = new ArrayList<>();
  private final int touchSlop;
  private PanelState state = PanelState.EXPANDED;
  private float downY;
  private boolean dragging;

  public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
  }

  public void addPanelSlideListener(PanelSlideListener listener) {
    listeners.add(listener);
  }

  public PanelState getPanelState() {
    return state;
  }

  private View panel() {
    return getChildCount() > 1 ? getChildAt(1) : null;
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    View panel = panel();
    if (panel != null) {
      ((LayoutParams) panel.getLayoutParams()).gravity = Gravity.BOTTOM;
    }
  }

  private boolean onPanel(MotionEvent event) {
    View panel = panel();
    return panel != null && event.getY() >= panel.getTop() + panel.getTranslationY();
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent event) {
    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        downY = event.getY();
        dragging = false;
        break;
      case MotionEvent.ACTION_MOVE:
        if (!dragging && onPanel(event) && event.getY() - downY > touchSlop) {
          dragging = true;
        }
        break;
    }
    return dragging;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    View panel = panel();
    if (panel == null || !dragging) {
      return false;
    }
    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_MOVE:
        panel.setTranslationY(Math.max(0, event.getY() - downY));
        setState(PanelState.DRAGGING);
        for (PanelSlideListener listener : listeners) {
          listener.onPanelSlide(panel, 1 - panel.getTranslationY() / Math.max(1, panel.getHeight()));
        }
        break;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        dragging = false;
        final boolean collapse = panel.getTranslationY() > panel.getHeight() / 3f;
        // In this stub no slide offsets are reported while the panel settles, while the library's
        // listeners hear each offset until it stops. A collapsed panel here also leaves the screen
        // entirely, while the library keeps the panel's collapsed height showing.
        panel.animate().translationY(collapse ? panel.getHeight() : 0)
            .setListener(new AnimatorListenerAdapter() {
              @Override
              public void onAnimationEnd(Animator animation) {
                setState(collapse ? PanelState.COLLAPSED : PanelState.EXPANDED);
              }
            });
        break;
    }
    return true;
  }

  private void setState(PanelState newState) {
    if (state == newState) {
      return;
    }
    PanelState previous = state;
    state = newState;
    for (PanelSlideListener listener : listeners) {
      listener.onPanelStateChanged(panel(), previous, newState);
    }
  }

  public interface PanelSlideListener {
    void onPanelSlide(View panel, float slideOffset);

    void onPanelStateChanged(View panel, PanelState previousState, PanelState newState);
  }
}
