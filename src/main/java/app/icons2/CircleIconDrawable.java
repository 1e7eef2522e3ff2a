/*
 * Draws a file-type icon centred inside a filled circle. The constructor sets the circle colour
 * and may tint the icon. onBoundsChange fits the icon into the square inscribed in the circle,
 * less a fixed inset. onDraw paints the circle and then the icon on top.
 */
package app.icons2;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.Shape;

import app.util.DisplayUtils;

/**
 * A circular icon drawable.
 */
public class CircleIconDrawable extends ShapeDrawable {

  private final Drawable icon;
  private final int inset;

  /**
   * A circular icon drawable.
   *
   * @param icon the icon drawable
   * @param backgroundColor the background color of the icon
   * @param iconTintColor the tint color of the icon
   */
  public CircleIconDrawable(Drawable icon, int backgroundColor, int iconTintColor) {
    super(new OvalShape());
    // A tint of 0 leaves the icon as given; otherwise mutate() gives it its own state so the
    // SRC_IN filter does not recolour other users of that resource.
    if (iconTintColor != 0) {
      this.icon = icon.mutate();
      this.icon.setColorFilter(iconTintColor, PorterDuff.Mode.SRC_IN);
    } else {
      this.icon = icon;
    }
    getPaint().setColor(backgroundColor);
    inset = DisplayUtils.dpToPx(11.0F);
    setPadding(new Rect());
  }

  private double getInscribedSize(Rect bounds) {
    return bounds.width() / Math.sqrt(2);
  }

  @Override
  public int getIntrinsicHeight() {
    return icon == null ? 10 : icon.getIntrinsicHeight() * 4;
  }

  @Override
  public int getIntrinsicWidth() {
    return icon == null ? 10 : icon.getIntrinsicWidth() * 4;
  }

  @Override
  protected void onBoundsChange(final Rect bounds) {
    super.onBoundsChange(bounds);
    // For a width of 100 px the inscribed square is 100 / √2 ≈ 70.7, leaving (100 − 70.7) / 2 ≈
    // 14.6 per side, truncated to 14, plus the 11 dp inset; only width is read, so bounds are
    // treated as square.
    int iconDelta = (int) ((bounds.width() - getInscribedSize(bounds)) / 2) + inset;
    if (icon != null) {
      icon.setBounds(
          bounds.left + iconDelta,
          bounds.top + iconDelta,
          bounds.right - iconDelta,
          bounds.bottom - iconDelta
      );
    }
  }

  @Override
  protected void onDraw(Shape shape, Canvas canvas, Paint paint) {
    super.onDraw(shape, canvas, paint);
    if (icon != null) {
      // An IllegalArgumentException from the icon's draw is dropped, leaving just the circle.
      try {
        icon.draw(canvas);
      } catch (IllegalArgumentException ignored) {
      }
    }
  }
}
