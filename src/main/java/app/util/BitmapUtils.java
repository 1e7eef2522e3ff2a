/*
 * Bitmap conversions on top of Android's graphics classes: a drawable turned into a bitmap, bytes
 * decoded into an image, and an image file's dimensions read from its header only.
 */
package app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/** Bitmap helpers. */
public final class BitmapUtils {

  private BitmapUtils() {
  }

  /** Draws the drawable into a bitmap of its intrinsic size (1 px where it has none). */
  public static Bitmap toBitmap(Drawable drawable) {
    // A bitmap drawable already holds its bitmap, so that same object is returned rather than a
    // copy; changes to it show in the drawable.
    if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
      return ((BitmapDrawable) drawable).getBitmap();
    }
    // Colour drawables and shapes report -1 for their intrinsic size, and clamping to 1 keeps
    // createBitmap from being given a zero or negative size.
    int width = Math.max(1, drawable.getIntrinsicWidth());
    int height = Math.max(1, drawable.getIntrinsicHeight());
    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    drawable.setBounds(0, 0, width, height);
    drawable.draw(canvas);
    return bitmap;
  }

  /** @return the decoded image, or null if the bytes are not one. */
  public static Bitmap decode(byte[] data) {
    return BitmapFactory.decodeByteArray(data, 0, data.length);
  }

  /** @return {width, height} of the image file, read without decoding it (-1 if unreadable). */
  public static int[] getImageSize(String path) {
    BitmapFactory.Options options = new BitmapFactory.Options();
    // Only the bounds are read, so decodeFile returns null and just fills outWidth and outHeight
    // without allocating pixels.
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(path, options);
    return new int[]{options.outWidth, options.outHeight};
  }

}
