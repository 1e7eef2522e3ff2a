/*
 * A TextView that also draws a grey line along its top edge, over the normal text drawing. The
 * line is as wide as the view.
 */
package com.jrummyapps.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.valdaza.root.browserfree.R;

public class SimpleDivider extends TextView {
  
  private final Paint paint = new Paint();
  
  public SimpleDivider(Context context, AttributeSet attrs) {
    super(context, attrs);
    setupPaint();
  }
  
  private void setupPaint() {
    // The resource color is skipped in the layout editor, so the paint keeps its default color
    // there.
    if (!isInEditMode()) {
      paint.setColor(ContextCompat.getColor(getContext(), R.color.grey_500));
    }
  }
  
  @Override protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // The line runs along y = 0, from the left edge across the full width, and is drawn after the
    // text.
    canvas.drawLine(0f, 0f, getWidth(), 0f, paint);
  }
  
  /**
   * Adds nothing to the parent's layout.
   */
  @Override protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
  }
}
