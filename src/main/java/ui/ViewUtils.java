/*
 * Sets the overscroll glow colour of list, scroll, nested scroll and pager views. From Android Q
 * the public setEdgeEffectColor methods are used. Below Q, and for NestedScrollView and ViewPager
 * on every version, the EdgeEffect objects are read from the views' private fields by name and
 * coloured one by one.
 */
package ui;

import android.os.Build;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EdgeEffect;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import androidx.core.widget.NestedScrollView;
import androidx.viewpager.widget.ViewPager;

import app.util.ReflectionHelper;

/**
 * Colours the overscroll glow of scrolling views.
 */
public class ViewUtils {

  private ViewUtils() {
  }

  public static void setEdgeEffectColor(EdgeEffect edgeEffect, int color) {
    // Skips null, as a field lookup may yield no effect.
    if (edgeEffect != null) {
      edgeEffect.setColor(color);
    }
  }

  public static void setEdgeGlowColor(AbsListView listView, int color) {
    // AbsListView has setEdgeEffectColor only from Android Q.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      listView.setEdgeEffectColor(color);
    } else {
      setEdgeGlows(listView, color, "mEdgeGlowTop", "mEdgeGlowBottom");
    }
  }

  /**
   * Gives the glow colour to list, scroll and pager views; other view groups are left alone.
   */
  public static void tintViewGroup(ViewGroup viewGroup, int color) {
    if (viewGroup instanceof AbsListView) {
      setEdgeGlowColor((AbsListView) viewGroup, color);
    } else if (viewGroup instanceof ScrollView && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      ((ScrollView) viewGroup).setEdgeEffectColor(color);
    } else if (viewGroup instanceof HorizontalScrollView
        && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      ((HorizontalScrollView) viewGroup).setEdgeEffectColor(color);
    } else if (viewGroup instanceof ScrollView || viewGroup instanceof NestedScrollView) {
      // Reached by ScrollView only below Q, since the Q case is taken above; NestedScrollView
      // always comes here.
      setEdgeGlows(viewGroup, color, "mEdgeGlowTop", "mEdgeGlowBottom");
    } else if (viewGroup instanceof HorizontalScrollView) {
      setEdgeGlows(viewGroup, color, "mEdgeGlowLeft", "mEdgeGlowRight");
    } else if (viewGroup instanceof ViewPager) {
      // ViewPager names its edges mLeftEdge and mRightEdge rather than mEdgeGlow fields.
      setEdgeGlows(viewGroup, color, "mLeftEdge", "mRightEdge");
    }
  }

  /**
   * Stretches the content of a vertical scroll view to its height.
   */
  public static void setFillViewport(ViewGroup scroller, boolean fillViewport) {
    // Other scroller types, NestedScrollView included, are left unchanged.
    if (scroller instanceof ScrollView) {
      ((ScrollView) scroller).setFillViewport(fillViewport);
    }
  }

  private static void setEdgeGlows(ViewGroup viewGroup, int color, String... fields) {
    for (String field : fields) {
      Object edge = ReflectionHelper.getFieldValue(viewGroup, field);
      // The instanceof check skips fields that are missing or aren't an EdgeEffect, whatever the
      // lookup returns for them.
      if (edge instanceof EdgeEffect) {
        setEdgeEffectColor((EdgeEffect) edge, color);
      }
    }
  }
}
