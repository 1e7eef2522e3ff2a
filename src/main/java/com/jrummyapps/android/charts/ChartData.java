/*
 * A float value that a chart draws; setValue changes it without redrawing the chart.
 */
package com.jrummyapps.android.charts;

/**
 * One value shown by a chart.
 */
public abstract class ChartData {

  protected float value;

  protected ChartData(float value) {
    this.value = value;
  }

  public float getValue() {
    return value;
  }

  public void setValue(float value) {
    this.value = value;
  }
}
