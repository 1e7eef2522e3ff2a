/*
 * Static helper that passes the fraction and both colours straight to ColorUtils.blendColors; the
 * private constructor stops it from being instantiated.
 */
package com.jrummyapps.crosspromo;

import app.util.ColorUtils;

/**
 * Blends two ARGB colours: fraction 0 gives the first, 1 the second.
 */
public final class ColorInterpolator {

  private ColorInterpolator() {
  }

  public static int interpolate(float fraction, int startColor, int endColor) {
    return ColorUtils.blendColors(fraction, startColor, endColor);
  }
}
