/*
 * Provides a custom chart container that stacks three child views, a graph, an overlay and a
 * legend, and lays them out inside the chart's padding. Each child's onDraw and onSizeChanged call
 * back into protected hooks of the chart, so subclasses draw and measure only by overriding
 * drawGraph, drawOverlay, drawLegend and the matching size hooks. Style attributes set legend
 * metrics, animation time, decimal display and the empty-data text when the chart is inflated.
 * Subclasses must call addChildViews before the chart is sized or invalidated, because layout and
 * invalidation use the child fields directly.
 */
package com.jrummyapps.android.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.valdaza.root.browserfree.R;

import app.util.DisplayUtils;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public abstract class BaseChart extends ViewGroup {

  static {
    NumberFormat.getInstance(Locale.getDefault());
  }

  /**
   * Null until addChildViews runs.
   */
  protected Graph graph;
  protected GraphOverlay overlay;
  protected Legend legend;
  /**
   * Starts as a styled dp value and is later replaced by the legend view's real height in
   * Legend.onSizeChanged.
   */
  protected float legendHeight;
  protected float legendWidth;
  protected float legendTextSize;
  protected int legendColor;
  protected boolean showDecimal;
  protected int animationTime = 1000;
  protected String emptyDataText;
  protected boolean animationEnabled;
  protected int paddingLeft;
  protected int paddingTop;
  protected int paddingRight;
  protected int paddingBottom;
  /**
   * Kept in sync by Graph.onSizeChanged so drawing code knows the graph area without asking the
   * view.
   */
  protected int graphWidth;
  protected int graphHeight;
  protected ValueAnimator animator = null;
  protected float zoomScale = 1;

  public BaseChart(Context context, AttributeSet attrs) {
    super(context, attrs);

    TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.BaseChart, 0, 0);
    try {
      DisplayUtils.dpToPx(4);
      this.legendHeight = typedArray.getDimension(3, DisplayUtils.dpToPx(58));
      this.legendTextSize = typedArray.getDimension(4, DisplayUtils.dpToPx(12));
      this.animationTime = typedArray.getInt(0, 2000);
      this.showDecimal = typedArray.getBoolean(5, false);
      this.legendColor = typedArray.getColor(2, 0xFF898989);
      this.emptyDataText = typedArray.getString(1);
    } finally {
      typedArray.recycle();
    }

    // A missing style attribute yields null from getString, so a fixed message is used instead.
    if (emptyDataText == null) {
      emptyDataText = "No Data available";
    }
  }

  /**
   * Children are added in this order, so the overlay draws above the graph and the legend above
   * both.
   */
  protected void addChildViews() {
    graph = new Graph(getContext());
    addView(graph);

    overlay = new GraphOverlay(getContext());
    addView(overlay);

    legend = new Legend(getContext());
    addView(legend);
  }

  protected void invalidateViews() {
    graph.invalidate();
    overlay.invalidate();
    legend.invalidate();
  }

  protected void invalidateGraph() {
    graph.invalidate();
  }

  protected void invalidateOverlay() {
    overlay.invalidate();
  }

  /**
   * Subclasses can override this to recompute before redrawing; the base version just invalidates
   * all three children.
   */
  protected void refresh() {
    invalidateViews();
  }

  protected void drawGraph(Canvas canvas) {
  }

  protected void drawOverlay(Canvas canvas) {
  }

  protected void drawLegend(Canvas canvas) {
  }

  protected void onGraphSizeChanged(int w, int h, int oldw, int oldh) {

  }

  protected void onOverlaySizeChanged(int w, int h, int oldw, int oldh) {

  }

  protected void onLegendSizeChanged(int w, int h, int oldw, int oldh) {

  }

  public abstract List<? extends ChartData> getData();

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    paddingLeft = getPaddingLeft();
    paddingTop = getPaddingTop();
    paddingRight = getPaddingRight();
    paddingBottom = getPaddingBottom();

    // The graph and overlay share the area above the legend. Example: w=400, h=600, padding 8 on
    // every side and legendHeight 58 gives the graph (8, 8, 392, 534) and the legend (8, 534, 392,
    // 592).
    graph.layout(paddingLeft, paddingTop, w - paddingRight, (int) (h - legendHeight - paddingBottom));
    overlay.layout(paddingLeft, paddingTop, w - paddingRight, (int) (h - legendHeight - paddingBottom));
    legend.layout(paddingLeft, (int) (h - legendHeight - paddingBottom), w - paddingRight, h - paddingBottom);
  }

  /**
   * Runs for touches on the overlay; by default it falls back to the chart's own ViewGroup touch
   * handling.
   */
  protected boolean handleTouch(MotionEvent event) {
    return super.onTouchEvent(event);
  }

  public int getAnimationTime() {
    return animationTime;
  }

  public void setAnimationTime(int animationTime) {
    this.animationTime = animationTime;
  }

  public float getLegendTextSize() {
    return legendTextSize;
  }

  public void setLegendTextSize(float legendTextSize) {
    // Takes a dp value and stores pixels, while the getter returns pixels.
    this.legendTextSize = DisplayUtils.dpToPx(legendTextSize);
  }


  public float getLegendHeight() {
    return legendHeight;
  }

  /**
   * The value is converted from dp, and if the chart is already measured, the layout is rerun at
   * its current size so the children move at once. It redraws only when getData() has entries, so
   * getData() must not return null.
   */
  public void setLegendHeight(float legendHeight) {
    this.legendHeight = DisplayUtils.dpToPx(legendHeight);
    if (getWidth() > 0) {
      onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
    }
    if (getData().size() > 0) {
      refresh();
    }
  }

  public int getLegendColor() {
    return legendColor;
  }

  public void setLegendColor(int legendColor) {
    this.legendColor = legendColor;
  }

  public String getEmptyDataText() {
    return emptyDataText;
  }

  public void setEmptyDataText(String emptyDataText) {
    this.emptyDataText = emptyDataText;
  }

  public void setShowDecimal(boolean showDecimal) {
    this.showDecimal = showDecimal;
    // Invalidates only the chart itself, not its child views.
    this.invalidate();
  }

  /**
   * Applies rotation itself before API 11 by pre-rotating the canvas matrix around the stored
   * pivot. On newer versions it uses View rotation and pivot, so rotation and pivot fields matter
   * only to the old path.
   */
  protected class Graph extends View {

    private final Matrix matrix = new Matrix();
    private final PointF pivot = new PointF();
    private float rotation = 0;

    private Graph(Context context) {
      super(context);
    }

    /**
     * Edit mode is skipped so layout previews are not given a software layer.
     */
    public void enableSoftwareLayer() {
      if (!isInEditMode()) {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
      }
    }

    public void setRotationDegrees(float rotationDegrees) {
      rotation = rotationDegrees;
      if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
        setRotation(rotationDegrees);
      } else {
        invalidate();
      }
    }

    public void setPivot(float x, float y) {
      pivot.x = x;
      pivot.y = y;
      if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
        setPivotX(x);
        setPivotY(y);
      } else {
        invalidate();
      }
    }

    @Override
    protected void onDraw(Canvas canvas) {
      super.onDraw(canvas);

      // Runs only on the pre-Honeycomb path, where the setters above merely invalidate; newer
      // versions rotate the view itself instead.
      if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
        matrix.set(canvas.getMatrix());
        matrix.preRotate(rotation, pivot.x, pivot.y);
        canvas.setMatrix(matrix);
      }


      drawGraph(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
      super.onSizeChanged(w, h, oldw, oldh);
      graphWidth = w;
      graphHeight = h;
      onGraphSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean performClick() {
      return super.performClick();
    }

  }

  protected class GraphOverlay extends View {

    private GraphOverlay(Context context) {
      super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
      super.onDraw(canvas);
      drawOverlay(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
      super.onSizeChanged(w, h, oldw, oldh);
      onOverlaySizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
      return handleTouch(event);
    }

    @Override
    public boolean performClick() {
      return super.performClick();
    }

  }

  protected class Legend extends View {

    private Legend(Context context) {
      super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
      super.onDraw(canvas);
      drawLegend(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
      super.onSizeChanged(w, h, oldw, oldh);
      // Overwriting legendHeight keeps the field equal to the laid-out legend height, which the
      // chart's onSizeChanged uses for the next layout.
      legendWidth = w;
      legendHeight = h;
      onLegendSizeChanged(w, h, oldw, oldh);
    }
  }

}
