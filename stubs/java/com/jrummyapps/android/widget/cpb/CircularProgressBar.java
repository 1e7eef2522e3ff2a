/*
 * Stand-in for CircularProgressBar (the castorflex circular progress library, not served): an
 * indeterminate spinner, an arc that turns while the view is shown.
 */
package com.jrummyapps.android.widget.cpb;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

public class CircularProgressBar extends View {

  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final RectF bounds = new RectF();

  public CircularProgressBar(Context context, AttributeSet attrs) {
    super(context, attrs);
    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
    // Colour and stroke width are fixed here and no cpb_ attributes are read, unlike the library,
    // which sets both from XML.
    paint.setColor(0xFF808080);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    float inset = paint.getStrokeWidth() / 2;
    bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
    float angle = (SystemClock.uptimeMillis() % 1000) * 360f / 1000f;
    canvas.drawArc(bounds, angle, 270, false, paint);
    if (getVisibility() == VISIBLE) {
      postInvalidateOnAnimation();
    }
  }
}
