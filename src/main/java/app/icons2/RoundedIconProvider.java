package app.icons2;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

/**
 * A provider for rounded icons.
 */
public class RoundedIconProvider extends CircleIconProvider {

  /**
   * The radius of the rounded icon background.
   */
  private final int radius;

  public RoundedIconProvider() {
    // The default radius of 25 is passed on in pixels without dp conversion.
    this(25);
  }

  public RoundedIconProvider(int radius) {
    this.radius = radius;
  }

  @NonNull
  @Override
  public Drawable create(final int iconResId, final int bgColor, final int fgColor) {
    // Only creation changes; caching, colors and white tint come from CircleIconProvider.
    return new RoundedIconDrawable(loadDrawable(iconResId), bgColor, fgColor, radius);
  }
}
