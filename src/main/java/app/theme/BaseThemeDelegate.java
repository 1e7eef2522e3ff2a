/*
 * Applies user theme colours to one activity across its lifecycle. It sets the theme and system
 * bar colours in onCreate, sets the window background and action bar in onPostCreate, tints the
 * options menu, and recreates the activity on resume if the theme version has changed.
 * wrapBaseContext installs a view factory that runs widget tinters and inflate listeners gathered
 * from defaults, the activity and the application. themeEnabled and themeVersion are read once in
 * the constructor, so each delegate reflects the settings as they stood when it was built.
 */
package app.theme;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdaza.root.browserfree.R;

import app.core.AppContext;
import app.delegate.Refreshable;
import app.tint.ListMenuItemTinter;
import app.tint.TextViewTinter;
import app.tint.ViewTinter;
import app.tint.WidgetTinter;

import app.statusbar.StatusBarTinter;

import ui.inflate.InflaterContextWrapper;
import ui.inflate.RadiantViewFactory;

import view.InflateListener;

import app.provider.InflateListenerProvider;
import app.provider.WidgetTinterProvider;

import theme.ThemeColors;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The base implementation of {@link ThemeDelegate}.
 */
class BaseThemeDelegate extends ThemeDelegate {

  /**
   * The {@link Activity} to theme.
   */
  final Activity activity;
  /**
   * Whether theming is enabled.
   */
  final boolean themeEnabled;
  /**
   * The theme applied to the activity when theming is enabled, or 0 for none.
   */
  private final int themeResId;

  /**
   * The {@link ThemeColors} to use for theming.
   */
  final ThemeColors settings;
  /**
   * Snapshot compared in onResume against the current version to detect theme changes made after
   * construction.
   */
  private final long themeVersion;

  BaseThemeDelegate(@NonNull Activity activity, @NonNull ThemeColors settings, int themeResId) {
    this.activity = activity;
    this.settings = settings;
    this.themeResId = themeResId;
    this.themeEnabled = settings.isThemeEnabled();
    this.themeVersion = settings.getThemeVersion();
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    // A zero resId, or theming switched off, leaves the activity's manifest theme untouched.
    // setTheme only takes effect if it runs before the activity inflates its views.
    if (themeResId != 0 && themeEnabled) {
      activity.setTheme(themeResId);
    }
    if (themeEnabled) {
      // The status bar colour is always set when theming is on; the icon and navigation-bar tints
      // depend on their own settings flags.
      StatusBarTinter tinter = new StatusBarTinter(activity);
      tinter.setStatusBarColor(settings.getPrimaryDarkColor());
      if (settings.hasStatusBarTint()) {
        tinter.setStatusBarIconColor(settings.getStatusBarTint());
      }
      if (settings.hasNavigationBarTint()) {
        tinter.setNavigationBarColor(settings.getPrimaryColor());
      }
    }
  }

  @Override
  public void onCreateOptionsMenu(Menu menu) {
    settings.tintMenu(menu).apply(activity);
  }

  @Override
  public void onPostCreate(@Nullable Bundle savedInstanceState) {
    if (themeEnabled) {
      // Index 0 reads windowIsTranslucent and index 1 reads windowActionBar; both default to false
      // when the theme omits them. The array is recycled in finally even if a lookup throws.
      TypedArray a = activity.obtainStyledAttributes(
          new int[]{android.R.attr.windowIsTranslucent, R.attr.windowActionBar});
      try {
        // Translucent windows keep their see-through background; all other windows get the
        // settings' solid background colour.
        if (!a.getBoolean(0, false)) {
          activity.getWindow().setBackgroundDrawable(new ColorDrawable(settings.getBackgroundColor()));
        }
        // The window's own action bar takes the user's primary colour; the theme only knows the
        // stock one.
        if (a.getBoolean(1, false)) {
          new StatusBarTinter(activity).setToolbarColor(settings.getPrimaryColor());
        }
      } finally {
        a.recycle();
      }
    }
    // Runs whether or not theming is enabled. The navigation icons contrast with the bar's own
    // colour: white on a dark bar, black on a light one.
    if (Build.VERSION.SDK_INT >= 29) {
      new StatusBarTinter(activity).setNavigationBarIconColor(ThemeColors.isDark(activity.getWindow().getNavigationBarColor(), 0.5) ? Color.WHITE : Color.BLACK);
    }
  }

  @Override
  public void updateTaskDescription() {
    // no-op
  }

  @Override
  public void onResume() {
    // A different version means the settings changed after this delegate was built. The activity
    // is recreated, and Refreshable activities are also told to refresh.
    long themeVersion = settings.getThemeVersion();
    if (this.themeVersion != themeVersion) {
      activity.recreate();
      if (activity instanceof Refreshable) {
        ((Refreshable) activity).refresh();
      }
    }
  }

  @Override
  public Context wrapBaseContext(Context baseContext) {
    // Views inflated through the returned context pass through the factory built from
    // collectHandlers and through the listeners from getAppHooks.
    return InflaterContextWrapper.newBuilder(baseContext)
        .setViewFactory(createContextWrapperConfig())
        .setProcessors(getAppHooks())
        .build();
  }

  /**
   * Activity listeners come before application ones, and null arrays from either provider are
   * skipped. The method returns null rather than an empty array when neither provider contributes
   * anything.
   */
  protected InflateListener[] getAppHooks() {
    List<InflateListener> appHooks = new ArrayList<>();
    if (activity instanceof InflateListenerProvider) {
      InflateListener[] hooks = ((InflateListenerProvider) activity).getInflateListeners();
      if (hooks != null) {
        Collections.addAll(appHooks, hooks);
      }
    }
    if (AppContext.getContext() instanceof InflateListenerProvider) {
      InflateListener[] hooks = ((InflateListenerProvider) AppContext.getContext()).getInflateListeners();
      if (hooks != null) {
        Collections.addAll(appHooks, hooks);
      }
    }
    return appHooks.isEmpty() ? null
        : appHooks.toArray(new InflateListener[appHooks.size()]);
  }

  /**
   * Creates the default list of {@link WidgetTinter}s.
   *
   * @return A list of default handlers.
   */
  protected List<WidgetTinter> createDefaultHandlers() {
    // Returns a new mutable list so subclasses can append their own tinters to it.
    List<WidgetTinter> handlers = new ArrayList<>();
    handlers.add(new ListMenuItemTinter());
    handlers.add(new ViewTinter());
    handlers.add(new TextViewTinter());
    return handlers;
  }

  protected RadiantViewFactory createContextWrapperConfig() {
    return new RadiantViewFactory(settings, collectHandlers());
  }

  /**
   * Collects a list of {@link WidgetTinter}s to use for theming.
   *
   * @return A list of handlers.
   */
  protected WidgetTinter[] collectHandlers() {
    List<WidgetTinter> handlers = new ArrayList<>();
    // With theming off, only the tinters offered by the activity and the application are used. The
    // result is never null; at worst it is an empty array.
    if (themeEnabled) {
      handlers.addAll(createDefaultHandlers());
    }
    if (activity instanceof WidgetTinterProvider) {
      WidgetTinter[] activityTinters = ((WidgetTinterProvider) activity).getWidgetTinters();
      if (activityTinters != null) {
        Collections.addAll(handlers, activityTinters);
      }
    }
    if (AppContext.getContext() instanceof WidgetTinterProvider) {
      WidgetTinter[] appTinters = ((WidgetTinterProvider) AppContext.getContext()).getWidgetTinters();
      if (appTinters != null) {
        Collections.addAll(handlers, appTinters);
      }
    }
    return handlers.toArray(new WidgetTinter[handlers.size()]);
  }
}
