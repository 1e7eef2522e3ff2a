/*
 * Reads the user's primary, accent and background colours from the default preferences, falling
 * back to the stock Radiant colours. From them it decides dark or light, text and icon colours and
 * the style to apply. The tint methods compare a colour's RGB with four stock colours read at
 * construction and swap in the user's value, keeping alpha; they cover single colours, state lists
 * and drawable trees. Editor and notifyChanged both move a stored version number on by one, which
 * tells screens themed earlier that the colours changed. Every getter reads the preferences
 * afresh.
 */
package theme;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.Menu;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.valdaza.root.browserfree.R;

import app.util.ColorUtils;
import menus.MenuTinter;

/**
 * The user's theme colours, kept in the default SharedPreferences under the keys the theme
 * settings screen writes. Views inflated with the app's stock colours (those of the Radiant styles)
 * are recoloured to the user's: tintColor, tintColorStateList and tintDrawable swap the stock
 * primary, accent and background colours for the user's ones and leave any other colour alone.
 */
public class ThemeColors {

  private static final String KEY_PRIMARY = "primary_color";
  private static final String KEY_ACCENT = "accent_color";
  private static final String KEY_BACKGROUND = "background_color";
  private static final String KEY_NAVIGATION_BAR = "color_navigation_bar";
  /**
   * Stored as a long; reads as 0 when absent.
   */
  private static final String KEY_VERSION = "theme_version";

  /**
   * The states a colour state list is rebuilt with; STATE_SETS holds the view state each one is
   * read under.
   */
  private static final int[][] STATE_SPECS = {
      {-android.R.attr.state_enabled}, {android.R.attr.state_checked},
      {android.R.attr.state_activated}, {android.R.attr.state_pressed},
      {android.R.attr.state_focused}, {android.R.attr.state_selected}, {}
  };
  /**
   * Entry i here pairs with entry i of STATE_SPECS: the empty set lacks state_enabled, so it reads
   * the disabled colour, and the others add enabled so the original list's enabled items match.
   */
  private static final int[][] STATE_SETS = {
      {}, {android.R.attr.state_enabled, android.R.attr.state_checked},
      {android.R.attr.state_enabled, android.R.attr.state_activated},
      {android.R.attr.state_enabled, android.R.attr.state_pressed},
      {android.R.attr.state_enabled, android.R.attr.state_focused},
      {android.R.attr.state_enabled, android.R.attr.state_selected},
      {android.R.attr.state_enabled}
  };

  private final SharedPreferences prefs;
  /**
   * Read once from resources; tintColor compares against these.
   */
  private final int stockPrimary;
  private final int stockAccent;
  /**
   * Both stock backgrounds map to the user's single background colour.
   */
  private final int stockBackgroundLight;
  private final int stockBackgroundDark;

  private ThemeColors(Context context) {
    prefs = PreferenceManager.getDefaultSharedPreferences(context);
    stockPrimary = ContextCompat.getColor(context, R.color.radiant_primary);
    stockAccent = ContextCompat.getColor(context, R.color.radiant_accent);
    stockBackgroundLight = ContextCompat.getColor(context, R.color.radiant_background_light);
    stockBackgroundDark = ContextCompat.getColor(context, R.color.radiant_background_dark);
  }

  /**
   * @return the app's colours. The colours are the same for every screen, so the context only
   * serves to reach the application.
   */
  public static ThemeColors from(@NonNull Context context) {
    Context app = context.getApplicationContext();
    // Falls back to the given context when it has no application context.
    return new ThemeColors(app != null ? app : context);
  }

  /**
   * @return true when the colour's brightness (0 black to 1 white) is below the threshold.
   */
  public static boolean isDark(int color, double threshold) {
    return ColorUtils.isDarkColor(color, threshold);
  }

  /**
   * @return the colour with its brightness scaled by factor (0.85 gives a darker shade).
   */
  public static int shade(int color, float factor) {
    return ColorUtils.darken(color, factor);
  }

  public int getPrimaryColor() {
    // The stock primary when the user never picked one.
    return prefs.getInt(KEY_PRIMARY, stockPrimary);
  }

  /** The status bar colour. */
  public int getPrimaryDarkColor() {
    // Brightness scaled by 0.85, a shade 15% darker.
    return shade(getPrimaryColor(), 0.85F);
  }

  public int getAccentColor() {
    return prefs.getInt(KEY_ACCENT, stockAccent);
  }

  public int accentColorDark() {
    return shade(getAccentColor(), 0.85F);
  }

  public int getBackgroundColor() {
    // The light stock background is the default, so without a saved choice the theme is light.
    return prefs.getInt(KEY_BACKGROUND, stockBackgroundLight);
  }

  /** A dark background makes a dark theme. */
  public boolean isDarkTheme() {
    // Below half brightness counts as dark.
    return isDark(getBackgroundColor(), 0.5);
  }

  public boolean isLightTheme() {
    return !isDarkTheme();
  }

  /** A light primary colour makes a light toolbar, which needs dark titles and icons. */
  public boolean isLightToolbar() {
    // Stricter than the background test: a primary at brightness 0.6 counts as dark here, so the
    // toolbar gets white icons.
    return !isDark(getPrimaryColor(), 0.75);
  }

  /** Theming is always on; the delegates ask before theming a screen. */
  public boolean isThemeEnabled() {
    return true;
  }

  public int getTextColor() {
    // 0xDE is about 87% opaque black, used on light themes.
    return isDarkTheme() ? 0xFFFFFFFF : 0xDE000000;
  }

  /** The text colour of dialog buttons other than the positive one, which takes the accent. */
  public int getButtonColor() {
    return isDarkTheme() ? 0xB3FFFFFF : 0x8A000000;
  }

  /** The colour of icons shown on the background. */
  public int getIconColor() {
    return isDarkTheme() ? 0xFFFFFFFF : 0x8A000000;
  }

  /** The colour of icons shown on the toolbar. */
  public int getActionIconColor() {
    return isLightToolbar() ? 0x8A000000 : 0xFFFFFFFF;
  }

  public int getRippleColor() {
    return ColorUtils.adjustAlpha(getAccentColor(), 0.4F);
  }

  public int getSecondaryProgressColor() {
    return ColorUtils.adjustAlpha(getAccentColor(), 0.3F);
  }

  public int getCardBackgroundColor() {
    return isDarkTheme() ? 0xFF424242 : 0xFFFFFFFF;
  }

  /** The third chart colour, after the primary and the accent colour. */
  public int getTertiary() {
    return isDarkTheme() ? 0xFF757575 : 0xFFBDBDBD;
  }

  /** The status bar icons can be darkened from Marshmallow on. */
  public boolean hasStatusBarTint() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
  }

  /** @return the colour of the status bar icons, dark on a light status bar. */
  public int getStatusBarTint() {
    // Tests the shaded primary, the status bar colour, at the toolbar threshold 0.75.
    return isDark(getPrimaryDarkColor(), 0.75) ? Color.WHITE : Color.BLACK;
  }

  /** Whether the user chose to colour the navigation bar with the primary colour. */
  public boolean hasNavigationBarTint() {
    return prefs.getBoolean(KEY_NAVIGATION_BAR, false);
  }

  /** Changes each time the colours change, so screens themed earlier know to recreate. */
  public long getThemeVersion() {
    return prefs.getLong(KEY_VERSION, 0);
  }

  /** Tells themed screens to refresh, as when the colours change. */
  public void notifyChanged() {
    // Bumps the version without changing any colour, so screens themed earlier see a change.
    prefs.edit().putLong(KEY_VERSION, getThemeVersion() + 1).apply();
  }

  /** @return the style of screens with an action bar. */
  public int getThemeResId() {
    if (isDarkTheme()) {
      // Two tests pick one of four styles: a dark background with a light primary gives
      // Radiant_Dark_LightActionBar, a light background with a dark primary gives
      // Radiant_Light_DarkActionBar.
      return isLightToolbar() ? R.style.Radiant_Dark_LightActionBar : R.style.Radiant_Dark;
    }
    return isLightToolbar() ? R.style.Radiant_Light : R.style.Radiant_Light_DarkActionBar;
  }

  /** @return the style of screens that bring their own toolbar. */
  public int getDrawerActivityResId() {
    if (isDarkTheme()) {
      return isLightToolbar() ? R.style.Radiant_Dark_LightActionBar_NoActionBar
          : R.style.Radiant_Dark_NoActionBar;
    }
    return isLightToolbar() ? R.style.Radiant_Light_NoActionBar
        : R.style.Radiant_Light_DarkActionBar_NoActionBar;
  }

  /**
   * @return the colour with a stock primary, accent or background colour replaced by the user's,
   * keeping the colour's alpha.
   */
  public int tintColor(int color) {
    // Forces full alpha, so a half-transparent stock colour still matches.
    int rgb = color | 0xFF000000;
    int tinted;
    if (rgb == stockPrimary) {
      tinted = getPrimaryColor();
    } else if (rgb == stockAccent) {
      tinted = getAccentColor();
    } else if (rgb == stockBackgroundLight || rgb == stockBackgroundDark) {
      tinted = getBackgroundColor();
    } else {
      // Any other colour comes back untouched, alpha included.
      return color;
    }
    // A stock primary at alpha 0x80 becomes the user's primary RGB at alpha 0x80.
    return (color & 0xFF000000) | (tinted & 0x00FFFFFF);
  }

  /**
   * @return a list with each state's colour passed through tintColor, or the list itself when no
   * colour changes.
   */
  @Nullable
  public ColorStateList tintColorStateList(@Nullable ColorStateList list) {
    if (list == null) {
      return null;
    }
    int[] colors = new int[STATE_SETS.length];
    boolean changed = false;
    for (int i = 0; i < STATE_SETS.length; i++) {
      // Falls back to the list's default colour where no item matches the state set.
      int color = list.getColorForState(STATE_SETS[i], list.getDefaultColor());
      colors[i] = tintColor(color);
      changed |= colors[i] != color;
    }
    // A rebuilt list has just the seven STATE_SPECS entries; when nothing changed, the original
    // object is returned with its own states.
    return changed ? new ColorStateList(STATE_SPECS, colors) : list;
  }

  /**
   * Recolours the drawable in place: solid colours, shape fills, and the layers and states it is
   * made of. Other drawables keep their colours.
   */
  public void tintDrawable(@Nullable Drawable drawable) {
    if (drawable == null) {
      return;
    }
    // mutate gives the drawable its own state, so recolouring does not reach other drawables
    // loaded from the same resource.
    drawable = drawable.mutate();
    if (drawable instanceof ColorDrawable) {
      ColorDrawable colorDrawable = (ColorDrawable) drawable;
      colorDrawable.setColor(tintColor(colorDrawable.getColor()));
    } else if (drawable instanceof GradientDrawable) {
      // GradientDrawable.getColor exists from API 24; below that, shapes keep their colour.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        GradientDrawable shape = (GradientDrawable) drawable;
        ColorStateList color = shape.getColor();
        // Null for a shape with no solid fill, which is left as it is.
        if (color != null) {
          shape.setColor(tintColorStateList(color));
        }
      }
    } else if (drawable instanceof LayerDrawable) {
      LayerDrawable layers = (LayerDrawable) drawable;
      for (int i = 0; i < layers.getNumberOfLayers(); i++) {
        // Recurses into each layer, so nested layers, states and insets are recoloured all the way
        // down.
        tintDrawable(layers.getDrawable(i));
      }
    } else if (drawable instanceof DrawableContainer) {
      // The children live in the container's shared state; all of them are tinted, not only the
      // one showing.
      DrawableContainer.DrawableContainerState state =
          (DrawableContainer.DrawableContainerState) drawable.getConstantState();
      if (state != null) {
        for (Drawable child : state.getChildren()) {
          tintDrawable(child);
        }
      }
    } else if (drawable instanceof InsetDrawable) {
      tintDrawable(((InsetDrawable) drawable).getDrawable());
    }
  }

  /**
   * @return a tinter for the menu's icons: action items take the toolbar icon colour.
   */
  public MenuTinter tintMenu(@NonNull Menu menu) {
    // The icon colour is dark only on a light toolbar.
    return new MenuTinter(menu, getActionIconColor());
  }

  public Editor edit() {
    return new Editor();
  }

  /**
   * Collects colour changes; apply saves them and moves the theme version on.
   */
  public class Editor {

    /**
     * One preferences editor per Editor; nothing is saved until apply.
     */
    private final SharedPreferences.Editor editor = prefs.edit();

    public Editor setPrimaryColor(int color) {
      editor.putInt(KEY_PRIMARY, color);
      return this;
    }

    public Editor setAccentColor(int color) {
      editor.putInt(KEY_ACCENT, color);
      return this;
    }

    public Editor setBackgroundColor(int color) {
      editor.putInt(KEY_BACKGROUND, color);
      return this;
    }

    public Editor setColorNavigationBar(boolean color) {
      editor.putBoolean(KEY_NAVIGATION_BAR, color);
      return this;
    }

    public void apply() {
      // The current version is read before the write, so it moves on by one in the same apply as
      // the new colours.
      editor.putLong(KEY_VERSION, getThemeVersion() + 1).apply();
    }
  }
}
