/*
 * Subclass of the base delegate that hooks onPostCreate to run its own step before the base window
 * and action-bar theming; all other behaviour is inherited unchanged.
 */
package app.theme;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import theme.ThemeColors;

/**
 * {@link ThemeDelegate} base targeting KitKat.
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
class KitKatThemeDelegate extends BaseThemeDelegate {

  KitKatThemeDelegate(@NonNull Activity activity, @NonNull ThemeColors settings, int themeResId) {
    super(activity, settings, themeResId);
  }

  private void applyKitKatFlags() {
    // no-op
  }

  /**
   * applyKitKatFlags runs before the base logic reads window attributes and sets the background.
   */
  @Override
  public void onPostCreate(@Nullable Bundle savedInstanceState) {
    applyKitKatFlags();
    super.onPostCreate(savedInstanceState);
  }
}
