/*
 * When theming is enabled, adds a task description for the recent-apps screen, tinted with the
 * primary dark colour and showing the activity title and app icon. With theming off,
 * updateTaskDescription does nothing.
 */
package app.theme;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;

import androidx.annotation.NonNull;

import theme.ThemeColors;

/**
 * {@link ThemeDelegate} used below Marshmallow and as the base for the Marshmallow delegate.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class LollipopThemeDelegate extends KitKatThemeDelegate {

  LollipopThemeDelegate(@NonNull Activity activity, @NonNull ThemeColors settings, int themeResId) {
    super(activity, settings, themeResId);
  }

  @Override
  public void updateTaskDescription() {
    if (themeEnabled) {
      int actionBarColor = settings.getPrimaryDarkColor();
      // Rebuilding the colour from red, green and blue forces full opacity, which TaskDescription
      // requires: 0x80336699 becomes 0xFF336699.
      int color = Color.rgb(Color.red(actionBarColor), Color.green(actionBarColor), Color.blue(actionBarColor));
      Bitmap icon = null;
      // If the package lookup fails, icon stays null and the description is set without an icon.
      try {
        icon = ((BitmapDrawable) activity.getPackageManager().getApplicationIcon(activity.getPackageName())).getBitmap();
      } catch (PackageManager.NameNotFoundException e) {
        // do nothing
      }
      ActivityManager.TaskDescription taskDescription
          = new ActivityManager.TaskDescription(activity.getTitle().toString(), icon, color);
      activity.setTaskDescription(taskDescription);
    }
  }
}
