/*
 * Pairs a chart value with a fixed colour int that paints its wedge.
 */
package com.jrummyapps.android.charts;

/**
 * A slice of a {@link PieChart}: its value and its colour.
 */
public class PieSlice extends ChartData {

  private final int color;

  public PieSlice(float value, int color) {
    super(value);
    this.color = color;
  }

  public int getColor() {
    return color;
  }
}
