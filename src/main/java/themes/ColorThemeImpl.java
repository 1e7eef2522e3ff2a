/*
 * Builds a syntax theme under the fixed id app_theme. It takes its token colours from the default
 * theme, and its background and text colours from the app's current colours.
 */
package themes;

import android.content.Context;

import com.jrummyapps.android.codeeditor.syntaxhighlight.themes.SyntaxColorTheme;
import com.valdaza.root.browserfree.R;

import app.core.AppContext;
import theme.ThemeColors;

/**
 * The color theme that follows the app: the default theme's token colors over the app's current
 * background and text colors.
 */
public class ColorThemeImpl extends ColorTheme {

  public ColorThemeImpl() {
    super("app_theme");
  }

  @Override
  public String getName() {
    return AppContext.getContext().getString(R.string.app_color_theme);
  }

  @Override
  public SyntaxColorTheme getSyntaxColorTheme(Context context) {
    // Each call starts from the default theme's colours; only the two fields below are
    // overwritten.
    SyntaxColorTheme theme = ColorThemes.defaultTheme.getSyntaxColorTheme(context);
    ThemeColors colors = ThemeColors.from(context);
    theme.backgroundColor = colors.getBackgroundColor();
    theme.textColor = colors.getTextColor();
    return theme;
  }
}
