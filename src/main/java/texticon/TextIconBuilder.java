package texticon;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Builds a drawable that shows a short text, e.g. "25%", centred and sized to fit its bounds.
 */
public class TextIconBuilder {

  /** Regular text. */
  public static final int STYLE_NORMAL = 0;
  /** Bold text. */
  public static final int STYLE_BOLD = 1;

  private final String text;

  public TextIconBuilder(Context context, String text) {
    this.text = text;
  }

  public Drawable build(int style) {
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setColor(0xFFFFFFFF);
    paint.setTextAlign(Paint.Align.CENTER);
    paint.setTypeface(style == STYLE_BOLD ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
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
      if (bounds.isEmpty()) {
        return;
      }
      // Shrinks the text until it fits the bounds.
      float size = bounds.height();
      paint.setTextSize(size);
      float width = paint.measureText(text);
      if (width > bounds.width()) {
        paint.setTextSize(size * bounds.width() / width);
      }
      paint.getTextBounds(text, 0, text.length(), textBounds);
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
      return PixelFormat.TRANSLUCENT;
    }
  }
}
