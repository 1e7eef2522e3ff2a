/*
 * Static helpers that scale values by the display density of the context's resources.
 */
package com.jrummyapps.android.materialviewpager;

import android.content.Context;

/**
 * Converts between dp and pixels with the context's display density.
 */
final class DensityUtils {

  private DensityUtils() {
  }

  /**
   * At density 2.0, 24 dp gives 48 px; pxToDp divides by the same factor.
   */
  static float dpToPx(Context context, float dp) {
    return dp * context.getResources().getDisplayMetrics().density;
  }

  static float pxToDp(Context context, float px) {
    return px / context.getResources().getDisplayMetrics().density;
  }
}
