package app.icons2;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;

import androidx.annotation.NonNull;

import app.util.DisplayUtils;

/**
 * A rounded icon drawable.
 */
public class RoundedIconDrawable extends ShapeDrawable {

  private final Drawable icon;
  private final int inset;

  /**
   * A rounded icon drawable.
   *
   * @param icon the icon drawable
   * @param backgroundColor the background color
   * @param iconTintColor the color to tint the icon
   * @param iconRoundedRadius the radius of the rounded icon background
   */
  public RoundedIconDrawable(@NonNull Drawable icon, int backgroundColor, int iconTintColor, int iconRoundedRadius) {
    // Eight floats give x and y radius pairs for each corner, clockwise from top-left. The null
    // inset and inner radii make the shape a solid filled rectangle.
    super(new RoundRectShape(new float[]{
        iconRoundedRadius, iconRoundedRadius, // Top left radius in px
        iconRoundedRadius, iconRoundedRadius, // Top right radius in px
        iconRoundedRadius, iconRoundedRadius, // Bottom right radius in px
        iconRoundedRadius, iconRoundedRadius  // Bottom left radius in px
    }, null, null));
    if (iconTintColor != 0) {
      // The icon is mutated before tinting so the filter does not spread to other drawables
      // sharing its state. A tint of 0 leaves the icon as given.
      this.icon = icon.mutate();
      this.icon.setColorFilter(iconTintColor, PorterDuff.Mode.SRC_IN);
    } else {
      this.icon = icon;
    }
    getPaint().setColor(backgroundColor);
    inset = DisplayUtils.dpToPx(11.0F);
    // An empty Rect sets zero padding.
    setPadding(new Rect());
  }

  private double getInscribedSize(Rect bounds) {
    // Uses the circle's inscribed square even though the shape is a rounded rectangle, so the icon
    // sits exactly as in CircleIconDrawable.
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
    // Example: width 100 gives (100 - 70.7) / 2 = 14.6, truncated to 14, plus inset on every side.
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
      // Unlike CircleIconDrawable, exceptions from drawing the icon are not caught.
      icon.draw(canvas);
    }
  }
}
