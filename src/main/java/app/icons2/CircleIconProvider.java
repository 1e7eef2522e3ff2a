/*
 * Builds white-tinted circular icons, each background coloured by file type, and caches them by
 * drawable resource ID in the base-class cache.
 */
package app.icons2;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import com.jrummyapps.android.files.FileProxy;
import com.jrummyapps.android.files.FileType;

/**
 * A circular icon provider.
 */
public class CircleIconProvider extends BaseIconProvider {

  @Override
  @NonNull
  public Drawable forFile(@NonNull FileProxy file) {
    int iconResId = getIconResIdForFile(file);
    // The key is the resource ID alone, so types that share an icon, such as ARCHIVE and JAR,
    // reuse whichever coloured drawable was cached first.
    Drawable icon = getCached(iconResId);
    if (icon == null) {
      int bgColor = getColorForFile(file);
      icon = create(iconResId, bgColor, Color.WHITE);
      cacheDrawable(iconResId, icon);
    }
    return icon;
  }

  @NonNull
  @Override
  public Drawable create(int iconResId, int bgColor, int fgColor) {
    return new CircleIconDrawable(loadDrawable(iconResId), bgColor, fgColor);
  }

  @Override
  @NonNull
  public Drawable forType(@NonNull FileType type) {
    int iconResId = getIconResIdForType(type);
    Drawable icon = getCached(iconResId);
    if (icon == null) {
      int bgColor = getColorForType(type);
      icon = create(iconResId, bgColor, Color.WHITE);
      cacheDrawable(iconResId, icon);
    }
    return icon;
  }
}
