/*
 * Lifts a FloatingActionsMenu inside a CoordinatorLayout so that a Snackbar sliding in at the
 * bottom does not cover it, except when the isTablet resource is true.
 */
package com.jrummyapps.texteditor.design;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;
import com.valdaza.root.browserfree.R;
import com.getbase.floatingactionbutton.FloatingActionsMenu;

public class FloatingActionMenuBehavior extends CoordinatorLayout.Behavior<FloatingActionsMenu> {

  public FloatingActionMenuBehavior(Context context, AttributeSet attrs) {
  }

  @Override
  public boolean layoutDependsOn(CoordinatorLayout parent, FloatingActionsMenu child, View dependency) {
    return dependency instanceof Snackbar.SnackbarLayout;
  }

  @Override
  public boolean onDependentViewChanged(CoordinatorLayout parent, FloatingActionsMenu child, View dependency) {
    Resources resources = parent.getContext().getResources();
    boolean isTablet = resources.getBoolean(R.bool.isTablet);

    if (!isTablet) {
      // Example: a 100 px Snackbar at translation 0 gives min(0, -100) = -100, which lifts the
      // menu 100 px; halfway in, at 50, it gives -50; the result is never positive.
      final float translationY = Math.min(0, dependency.getTranslationY() - dependency.getHeight());
      child.setTranslationY(translationY);
    }

    return true;
  }
}
