/*
 * Blank view whose height is set from the HeaderController that ScrollViewHelper returns for its
 * context, so content below sits under the pager header. The height is applied once, just before
 * the first draw, because the controller and layout params are only relied on after inflation and
 * layout; in the layout editor nothing is changed.
 */
package com.jrummyapps.android.materialviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import scroll.ScrollViewHelper;

public class MaterialViewPagerHeaderView extends View {

  public MaterialViewPagerHeaderView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  private void updateHeight() {
    HeaderController settings = ScrollViewHelper.get(getContext());
    if (settings == null) {
      return;
    }

    ViewGroup.LayoutParams layoutParams = getLayoutParams();
    // Header height plus 10 dp, converted to pixels: a 200 dp header gives 210 dp, which is 420 px
    // at density 2.0.
    layoutParams.height = Math.round(DensityUtils.dpToPx(getContext(), settings.getHeaderHeight() + 10));
    super.setLayoutParams(layoutParams);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();

    if (!isInEditMode()) {
      getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
          updateHeight();
          getViewTreeObserver().removeOnPreDrawListener(this);
          // Returning false cancels this draw pass so the next frame is drawn with the new height;
          // the listener removes itself so the resize runs once.
          return false;
        }
      });
    }
  }
}
