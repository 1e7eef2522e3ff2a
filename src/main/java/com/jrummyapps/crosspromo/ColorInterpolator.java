package com.jrummyapps.crosspromo;

import android.animation.ArgbEvaluator;

/**
 * Blends two ARGB colours: fraction 0 gives the first, 1 the second.
 */
public final class ColorInterpolator {

  private static final ArgbEvaluator EVALUATOR = new ArgbEvaluator();

  private ColorInterpolator() {
  }

  public static int interpolate(float fraction, int startColor, int endColor) {
    return (Integer) EVALUATOR.evaluate(fraction, startColor, endColor);
  }
}
