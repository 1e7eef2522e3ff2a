/*
 * Applies colours to one activity's window and action bar. The bar colour setters first clear the
 * translucent status and navigation flags and turn on system bar background drawing, which the
 * window's bar colours need. The icon colour setters toggle the light-bar system UI flags from
 * ThemeColors.isDark with a 0.5 threshold. Config reports whether the device shows an on-screen
 * navigation bar.
 */
package app.statusbar;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import theme.ThemeColors;

/**
 * Colours an activity's system bars and action bar.
 */
public class StatusBarTinter {

  private final Activity activity;

  public StatusBarTinter(@NonNull Activity activity) {
    this.activity = activity;
  }

  public Config getConfig() {
    return new Config();
  }

  public void setStatusBarColor(int color) {
    Window window = prepareWindow();
    window.setStatusBarColor(color);
  }

  public void setNavigationBarColor(int color) {
    Window window = prepareWindow();
    window.setNavigationBarColor(color);
  }

  /**
   * Dark icons on the status bar for a dark colour, light icons otherwise (Marshmallow and up).
   */
  public void setStatusBarIconColor(int color) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      // The flag is set when isDark reports the colour dark at the 0.5 threshold and cleared
      // otherwise.
      setSystemUiFlag(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, ThemeColors.isDark(color, 0.5));
    }
  }

  /**
   * Dark icons on the navigation bar for a dark colour, light icons otherwise (Oreo and up).
   */
  public void setNavigationBarIconColor(int color) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      setSystemUiFlag(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR, ThemeColors.isDark(color, 0.5));
    }
  }

  /**
   * Colours the action bar, when the activity has one.
   */
  public void setToolbarColor(int color) {
    // An AppCompat activity keeps its action bar in the support library, which getActionBar does
    // not return; other activities use the framework action bar.
    if (activity instanceof AppCompatActivity) {
      ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
      if (actionBar != null) {
        actionBar.setBackgroundDrawable(new ColorDrawable(color));
      }
    } else if (activity.getActionBar() != null) {
      activity.getActionBar().setBackgroundDrawable(new ColorDrawable(color));
    }
  }

  private Window prepareWindow() {
    Window window = activity.getWindow();
    // Window bar colours are not drawn while the translucent flags are set, so those flags are
    // cleared before the colour is applied.
    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
        | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    return window;
  }

  private void setSystemUiFlag(int flag, boolean on) {
    View decor = activity.getWindow().getDecorView();
    int flags = decor.getSystemUiVisibility();
    // Only the one flag changes; the other system UI visibility bits already on the decor view are
    // kept.
    decor.setSystemUiVisibility(on ? flags | flag : flags & ~flag);
  }

  /**
   * What the device's system bars are like.
   */
  public class Config {

    /**
     * @return true when the device shows a navigation bar, false when it has hardware keys.
     */
    public boolean hasNavigationBar() {
      Resources res = activity.getResources();
      // Looks up the framework's config_showNavigationBar bool by name; an id of 0 means the
      // resource is not present.
      int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
      if (id != 0) {
        return res.getBoolean(id);
      }
      // Without that resource, a device that has no permanent menu key is taken to have an
      // on-screen navigation bar.
      return !ViewConfiguration.get(activity).hasPermanentMenuKey();
    }
  }
}
