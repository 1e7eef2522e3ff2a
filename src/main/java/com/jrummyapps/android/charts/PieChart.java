/*
 * Draws its slices as filled wedges in the largest square centred in the graph area, each wedge's
 * angle in proportion to its value's share of the total. Adding or clearing slices calls
 * refresh(), but changing a slice's value in place needs an explicit refresh(). The graph size,
 * legend style and empty-data text come from the inherited chart fields.
 */
package com.jrummyapps.android.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

/**
 * A pie chart: each slice takes its share of the full circle, clockwise from the top.
 */
public class PieChart extends BaseChart {

  private final List<PieSlice> slices = new ArrayList<>();
  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final RectF bounds = new RectF();

  public PieChart(Context context, AttributeSet attrs) {
    super(context, attrs);
    addChildViews();
  }

  public void addPieSlice(PieSlice slice) {
    slices.add(slice);
    refresh();
  }

  public void clearChart() {
    slices.clear();
    refresh();
  }

  /**
   * Redraws the chart, e.g. after a slice's value changed.
   */
  @Override
  public void refresh() {
    super.refresh();
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    // The graph, overlay and legend are laid out in BaseChart.onSizeChanged.
  }

  @Override
  public List<PieSlice> getData() {
    // Returns the live list, so changes made through it alter the chart without a refresh.
    return slices;
  }

  @Override
  protected void drawGraph(Canvas canvas) {
    float total = 0;
    for (PieSlice slice : slices) {
      // Negative values count as zero here and in each sweep, so they get no wedge.
      total += Math.max(0, slice.getValue());
    }
    // With no slices, or only values of zero or below, the empty-data text is drawn centred in
    // place of the circle.
    if (total <= 0) {
      paint.setColor(legendColor);
      paint.setTextSize(legendTextSize);
      paint.setTextAlign(Paint.Align.CENTER);
      canvas.drawText(emptyDataText, graphWidth / 2f, graphHeight / 2f, paint);
      return;
    }
    // Example: a 400 by 300 graph gives a 300 square starting at left 50, top 0.
    float size = Math.min(graphWidth, graphHeight);
    float left = (graphWidth - size) / 2f;
    float top = (graphHeight - size) / 2f;
    bounds.set(left, top, left + size, top + size);
    // -90 degrees is straight up, since canvas angles grow clockwise from the right.
    float startAngle = -90;
    for (PieSlice slice : slices) {
      // Example: values 1 and 3 sum to 4 and give sweeps of 90 and 270 degrees.
      float sweep = 360f * Math.max(0, slice.getValue()) / total;
      paint.setColor(slice.getColor());
      canvas.drawArc(bounds, startAngle, sweep, true, paint);
      startAngle += sweep;
    }
  }
}
