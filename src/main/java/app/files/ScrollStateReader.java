package app.files;

import android.widget.AbsListView;

import app.util.ReflectionHelper;

/**
 * Reads the state of a list's fast scroller through reflection.
 * Returns 3 when the state cannot be read.
 */
public class ScrollStateReader {
  public static int getFastScrollState(AbsListView absListView) {
    int state;
    try {
      Object fastScroller = ReflectionHelper.getFieldValue(absListView, "mFastScroll");
      // Any failure, including a null fast scroller or a failed cast to int, yields 3.
      state = (int) ReflectionHelper.getFieldValue(fastScroller, "mState");
    } catch (Exception e) {
      state = 3;
    }
    return state;
  }
}
