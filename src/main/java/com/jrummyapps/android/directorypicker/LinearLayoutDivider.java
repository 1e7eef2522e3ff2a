/*
 * Draws a grey_500 line along the top edge of a LinearLayout, on top of whatever the base class
 * draws.
 */
package com.jrummyapps.android.directorypicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.valdaza.root.browserfree.R;

public class LinearLayoutDivider extends LinearLayout {

    private final Paint paint = new Paint();

    public LinearLayoutDivider(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    protected void initPaint() {
        // A ViewGroup skips onDraw by default, so without this call the line would never be
        // painted.
        setWillNotDraw(false);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.grey_500));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawLine(0, 0, getWidth(), 0, paint);
    }
}
