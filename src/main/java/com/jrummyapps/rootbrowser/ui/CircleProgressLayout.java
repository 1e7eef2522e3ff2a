/*
 * A RelativeLayout that paints a ring-shaped progress indicator behind its children: a filled
 * background oval, a full secondary ring, and a primary arc whose sweep follows the progress
 * value. Colors come from styled attributes or built-in defaults at construction. onMeasure sizes
 * the three shared rectangles, setProgress converts the value into degrees and invalidates, and
 * onDraw layers the shapes so the primary arc sits on top.
 */
package com.jrummyapps.rootbrowser.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.valdaza.root.browserfree.R;

public class CircleProgressLayout extends RelativeLayout {

  private final Paint backgroundPaint = new Paint();
  private final Paint secondaryProgressPaint = new Paint();
  private final Paint progressPaint = new Paint();
  private final RectF backgroundRect = new RectF();
  private final RectF progressRect = new RectF();
  private final RectF secondaryProgressRect = new RectF();
  /**
   * Inset in pixels from each edge and also the stroke width of both rings; a stroke is centered
   * on its path, so half of it extends outward past the rectangle edge.
   */
  private final int inset = 55;
  private int backgroundColor;
  private int progressColor;
  private int secondaryProgressColor;
  /**
   * Sweep angle in degrees, derived from progressValue and max in setProgress.
   */
  private float progress = 0;
  private int progressValue = 0;
  private int max = 100;

  public CircleProgressLayout(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public CircleProgressLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    // Layouts skip onDraw by default; this turns it back on so the rings are painted.
    setWillNotDraw(false);

    if (attrs != null) {
      // Colors are read by index, 0 for background, 1 for secondary and 2 for primary progress,
      // each with its own fallback.
      TypedArray array = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CircleProgressLayout, defStyle, 0);
      backgroundColor = array.getColor(0, 0xFFECF0F1);
      progressColor = array.getColor(2, 0xFF3498DB);
      secondaryProgressColor = array.getColor(1, 0xFFE0E0E0);
      array.recycle();
    } else {
      backgroundColor = 0xFFECF0F1;
      progressColor = 0xFF3498DB;
      secondaryProgressColor = 0xFFE0E0E0;
    }

    backgroundPaint.setAntiAlias(true);
    backgroundPaint.setColor(backgroundColor);

    progressPaint.setAntiAlias(true);
    progressPaint.setStrokeWidth(inset);
    progressPaint.setColor(progressColor);
    progressPaint.setStyle(Paint.Style.STROKE);

    secondaryProgressPaint.setAntiAlias(true);
    secondaryProgressPaint.setStrokeWidth(inset);
    secondaryProgressPaint.setColor(secondaryProgressColor);
    secondaryProgressPaint.setStyle(Paint.Style.STROKE);
  }

  @Override protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // Background first, then the full secondary ring, then the primary arc starting at 270 degrees
    // (the top) and sweeping clockwise by progress degrees.
    canvas.drawArc(backgroundRect, 360, 360, false, backgroundPaint);
    canvas.drawArc(secondaryProgressRect, 270, 360, false, secondaryProgressPaint);
    canvas.drawArc(progressRect, 270, progress, false, progressPaint);
  }

  @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    // The rectangle runs from inset to spec size minus inset on each axis; a 400 by 300 spec gives
    // (55, 55, 345, 245).
    int width = View.MeasureSpec.getSize(widthMeasureSpec) - inset;
    int height = View.MeasureSpec.getSize(heightMeasureSpec) - inset;
    backgroundRect.set(inset, inset, width, height);
    secondaryProgressRect.set(inset, inset, width, height);
    progressRect.set(inset, inset, width, height);
  }

  public int getProgress() {
    return progressValue;
  }

  /**
   * Only the background paint changes: no background drawable is set and nothing is invalidated,
   * so the new color shows on the next redraw.
   */
  @Override public void setBackgroundColor(int color) {
    backgroundPaint.setColor(color);
  }

  /**
   * Takes effect on the next setProgress call, since the sweep is computed only there; max must be
   * nonzero by then because the sweep divides by it.
   */
  public void setMax(int max) {
    this.max = max;
  }

  public void setProgress(int progress) {
    this.progressValue = progress;
    // Integer math that multiplies before dividing: progress 25 of max 100 gives 25*360/100 = 90
    // degrees, and progress 1 of max 7 gives 360/7 = 51.
    this.progress = progress * 360 / max;
    invalidate();
  }

  /**
   * Like the other color setters, this changes only the paint and leaves redrawing to the next
   * invalidate.
   */
  public void setProgressColor(int primaryProgressColor) {
    progressPaint.setColor(primaryProgressColor);
  }

  public void setSecondaryProgressColor(int secondaryProgressColor) {
    secondaryProgressPaint.setColor(secondaryProgressColor);
  }
}
