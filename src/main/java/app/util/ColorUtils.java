/*
 * Stateless arithmetic on packed ARGB colour ints through Android's Color channel helpers; each
 * method returns a new colour int and leaves its input as it was.
 */
package app.util;

import android.graphics.Color;

/** Colour arithmetic for the theme's colours. */
public final class ColorUtils {

  private ColorUtils() {
  }

  /** @return the colour with its alpha scaled by the factor (0 to 1). */
  public static int adjustAlpha(int color, float factor) {
    // Example: alpha 200 with factor 0.5 gives 100, so the colour becomes about half as opaque.
    int alpha = Math.round(Color.alpha(color) * factor);
    return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
  }

  /** @return the colour between from (ratio 0) and to (ratio 1). */
  public static int blendColors(float ratio, int from, int to) {
    // Each channel is a weighted mean of the two colours; ratio 0.25 from black to white gives red
    // 0 * 0.75 + 255 * 0.25 = 63.75, rounded to 64.
    float inverse = 1f - ratio;
    return Color.argb(
        Math.round(Color.alpha(from) * inverse + Color.alpha(to) * ratio),
        Math.round(Color.red(from) * inverse + Color.red(to) * ratio),
        Math.round(Color.green(from) * inverse + Color.green(to) * ratio),
        Math.round(Color.blue(from) * inverse + Color.blue(to) * ratio));
  }

  /** @return the colour with its brightness scaled by the factor. */
  public static int darken(int color, float factor) {
    float[] hsv = new float[3];
    Color.colorToHSV(color, hsv);
    // Only the value (brightness) changes while hue and saturation stay, so factor 0.85 turns
    // value 1.0 into 0.85.
    hsv[2] *= factor;
    return Color.HSVToColor(Color.alpha(color), hsv);
  }

  /** @return a darker shade that still reads as the same colour. */
  public static int darken(int color) {
    return darken(color, 0.85f);
  }

  /** @return true if the colour's perceived brightness (0 to 1) is below the threshold. */
  public static boolean isDarkColor(int color, double threshold) {
    // A weighted sum where green counts most and blue least; pure red gives 0.299, which is dark
    // against a 0.5 threshold.
    double brightness = (0.299 * Color.red(color) + 0.587 * Color.green(color)
        + 0.114 * Color.blue(color)) / 255;
    return brightness < threshold;
  }

  /** @return the colour as "#RRGGBB". */
  public static String toHexString(int color) {
    // The mask drops alpha and %06X pads to six upper-case digits, so 0x800000FF becomes
    // "#0000FF".
    return String.format("#%06X", 0xFFFFFF & color);
  }

}
