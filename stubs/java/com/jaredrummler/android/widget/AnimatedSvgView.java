/*
 * Stand-in for AnimatedSvgView (the maker's animated-svg-view library, not to be used): draws SVG
 * path glyphs by first tracing their outlines and then fading in their fill.
 */
package com.jaredrummler.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.graphics.PathParser;

public class AnimatedSvgView extends View {

  private final Paint tracePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private String[] glyphStrings = new String[0];
  private int[] fillColors = new int[0];
  private int[] traceColors = new int[0];
  private int[] traceResidueColors = new int[0];
  private float viewportWidth = 1;
  private float viewportHeight = 1;
  private Path[] paths = new Path[0];
  private float[] lengths = new float[0];
  private long startTime = -1;
  private int traceTime = 2000;
  private int traceTimePerGlyph = 1000;
  private int fillStart = 1200;
  private int fillTime = 1000;

  public AnimatedSvgView(Context context) {
    this(context, null);
  }

  public AnimatedSvgView(Context context, AttributeSet attrs) {
    // Only View reads the attributes here; none of the library's own XML attributes are read.
    super(context, attrs);
    tracePaint.setStyle(Paint.Style.STROKE);
    tracePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
  }

  public void setGlyphStrings(String... glyphStrings) {
    this.glyphStrings = glyphStrings;
  }

  public void setFillColors(int[] fillColors) {
    this.fillColors = fillColors;
  }

  public void setTraceColors(int[] traceColors) {
    this.traceColors = traceColors;
  }

  public void setFillColor(int color) {
    fillColors = new int[]{color};
  }

  public void setTraceColor(int color) {
    traceColors = new int[]{color};
  }

  public void setTraceTime(int traceTime) {
    this.traceTime = traceTime;
  }

  public void setTraceTimePerGlyph(int traceTimePerGlyph) {
    this.traceTimePerGlyph = traceTimePerGlyph;
  }

  public void setFillStart(int fillStart) {
    this.fillStart = fillStart;
  }

  public void setFillTime(int fillTime) {
    this.fillTime = fillTime;
  }

  public void setTraceResidueColor(int color) {
    traceResidueColors = new int[glyphStrings.length];
    java.util.Arrays.fill(traceResidueColors, color);
  }

  public void setTraceResidueColors(int[] colors) {
    this.traceResidueColors = colors;
  }

  public void setViewportSize(float width, float height) {
    this.viewportWidth = width;
    this.viewportHeight = height;
  }

  /**
   * Parses the glyphs and scales them from the viewport to the view's size.
   */
  public void prepareGlyphs() {
    float scale = Math.min(Math.max(getWidth(), 1) / viewportWidth,
        Math.max(getHeight(), 1) / viewportHeight);
    Matrix matrix = new Matrix();
    matrix.setScale(scale, scale);
    matrix.postTranslate((getWidth() - viewportWidth * scale) / 2,
        (getHeight() - viewportHeight * scale) / 2);
    paths = new Path[glyphStrings.length];
    lengths = new float[glyphStrings.length];
    for (int i = 0; i < glyphStrings.length; i++) {
      paths[i] = PathParser.createPathFromPathData(glyphStrings[i]);
      paths[i].transform(matrix);
      lengths[i] = new PathMeasure(paths[i], true).getLength();
    }
  }

  /** Starts the trace-then-fill animation. */
  public void start() {
    startTime = SystemClock.uptimeMillis();
    invalidate();
  }

  /** Shows the whole drawing at once, without animation. */
  public void setToFinishedFrame() {
    startTime = 0;
    invalidate();
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    prepareGlyphs();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    if (startTime < 0) {
      return;
    }
    long elapsed = startTime == 0 ? Long.MAX_VALUE / 2 : SystemClock.uptimeMillis() - startTime;
    float fill = Math.max(0f, Math.min(1f, (elapsed - fillStart) / (float) Math.max(1, fillTime)));
    Path segment = new Path();
    for (int i = 0; i < paths.length; i++) {
      // each glyph's trace starts a little later than the one before, all ending by traceTime
      long traceStart = paths.length < 2 ? 0 : (long) (traceTime - traceTimePerGlyph) * i / (paths.length - 1);
      float trace = Math.max(0f, Math.min(1f, (elapsed - traceStart) / (float) Math.max(1, traceTimePerGlyph)));
      segment.reset();
      new PathMeasure(paths[i], true).getSegment(0, lengths[i] * trace, segment, true);
      tracePaint.setColor(trace < 1 ? color(traceColors, i) : color(traceResidueColors, i));
      canvas.drawPath(segment, tracePaint);
      if (fill > 0) {
        fillPaint.setColor(color(fillColors, i));
        fillPaint.setAlpha((int) (fill * (fillPaint.getAlpha())));
        canvas.drawPath(paths[i], fillPaint);
      }
    }
    if (fill < 1 || elapsed < traceTime) {
      postInvalidateOnAnimation();
    }
  }

  private static int color(int[] colors, int index) {
    return colors.length == 0 ? 0xff000000 : colors[Math.min(index, colors.length - 1)];
  }
}
