package app.theme;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import theme.ThemeColors;

/**
 * Hooks an activity calls from its own lifecycle methods to apply theming. create picks the
 * implementation for the running platform.
 */
public abstract class ThemeDelegate {

  /**
   * Creates a new {@link ThemeDelegate} instance. The appropriate subclass will be used based on
   * the device API level.
   *
   * @param activity The activity to theme.
   * @param settings The theme settings.
   * @param resId    The resource id of the theme.
   * @return A {@link ThemeDelegate} instance.
   */
  public static ThemeDelegate create(@NonNull Activity activity, @NonNull ThemeColors settings, int resId) {
    // API 23 and up gets the Marshmallow delegate. Every lower level falls back to the Lollipop
    // one.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      return new MarshmallowThemeDelegate(activity, settings, resId);
    }
    return new LollipopThemeDelegate(activity, settings, resId);
  }

  public abstract void onCreate(@Nullable Bundle savedInstanceState);

  public abstract void onCreateOptionsMenu(Menu menu);

  public abstract void onPostCreate(@Nullable Bundle savedInstanceState);

  public abstract void onResume();

  public abstract void updateTaskDescription();

  public abstract Context wrapBaseContext(Context baseContext);
}
