/*
 * Wraps an existing Resources so that every colour and colour state list it returns passes through
 * ThemeColors first. The base class is built from the wrapped instance's assets, display metrics
 * and configuration, and only these two colour lookups are overridden.
 */
package app.colors;

import android.content.res.ColorStateList;
import android.content.res.Resources;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import theme.ThemeColors;

/**
 * Resources whose colours come back with the stock theme colours replaced by the user's.
 */
public class ThemedResources extends Resources {

  private final ThemeColors colors;

  public ThemedResources(@NonNull ThemeColors colors, @NonNull Resources resources) {
    super(resources.getAssets(), resources.getDisplayMetrics(), resources.getConfiguration());
    this.colors = colors;
  }

  @Override
  public int getColor(int id, @Nullable Theme theme) throws NotFoundException {
    return colors.tintColor(super.getColor(id, theme));
  }

  @NonNull
  @Override
  public ColorStateList getColorStateList(int id, @Nullable Theme theme) throws NotFoundException {
    return colors.tintColorStateList(super.getColorStateList(id, theme));
  }
}
