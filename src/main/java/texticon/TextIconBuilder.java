/*
 * Draws one string in white at 11sp, scaled by the font size setting, centred in whatever bounds
 * the drawable is given. build prepares the paint, and TextDrawable draws with it; alpha and
 * colour filter are applied to that same paint.
 */
package texticon;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Builds a drawable that shows a short text, e.g. "25%", in 11sp, centred on its bounds.
 */
public class TextIconBuilder {

  private final Context context;
  private final String text;

  public TextIconBuilder(Context context, String text) {
    this.context = context;
    this.text = text;
  }

  /**
   * @param style the text style; 0, regular text, is the one there is
   */
  public Drawable build(int style) {
    // The style argument is not read; every call gives the same paint.
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setColor(0xFFFFFFFF);
    paint.setTextAlign(Paint.Align.CENTER);
    // scaledDensity follows the user's font size setting, so the text grows with it.
    paint.setTextSize(11 * context.getResources().getDisplayMetrics().scaledDensity);
    return new TextDrawable(text, paint);
  }

  private static final class TextDrawable extends Drawable {

    private final String text;
    private final Paint paint;
    private final Rect textBounds = new Rect();

    TextDrawable(String text, Paint paint) {
      this.text = text;
      this.paint = paint;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
      Rect bounds = getBounds();
      paint.getTextBounds(text, 0, text.length(), textBounds);
      // The baseline goes below the centre by half the text's height: for text bounds from -8 to
      // 0, exactCenterY is -4, so the baseline sits 4px below the centre and the glyphs are
      // centred.
      canvas.drawText(text, bounds.exactCenterX(), bounds.exactCenterY() - textBounds.exactCenterY(), paint);
    }

    @Override
    public void setAlpha(int alpha) {
      paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
      paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
      // Only the text is painted, so the rest of the bounds stays see-through.
      return PixelFormat.TRANSLUCENT;
    }
  }
}
