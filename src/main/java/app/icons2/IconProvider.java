package app.icons2;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import com.jrummyapps.android.files.FileProxy;
import com.jrummyapps.android.files.FileType;

/**
 * forFile and forType must not return null. create may be unsupported: DefaultIconProvider throws
 * UnsupportedOperationException from it.
 */
public interface IconProvider {

  /**
   * Get the icon for the provided {@link FileProxy}.
   *
   * @param file the {@link FileProxy}
   * @return the {@code Drawable} icon for the file
   */
  @NonNull
  Drawable forFile(@NonNull FileProxy file);

  /**
   * Create an icon drawable.
   *
   * @param iconResId the icon resource ID
   * @param bgColor the background color
   * @param fgColor the foreground color
   * @return the created {@code Drawable}
   */
  Drawable create(int iconResId, int bgColor, int fgColor);

  /**
   * Get the icon for the provided type.
   *
   * @param type the {@link FileType}
   * @return the {@code Drawable} icon
   */
  @NonNull
  Drawable forType(@NonNull FileType type);

  /**
   * Clears any cached icons.
   */
  void clearCache();
}
