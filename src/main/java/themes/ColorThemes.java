/*
 * Holds the editor themes: the default asset theme, the app-following theme and a list of both,
 * filled once in the static block. find looks a theme up by id and falls back to the default.
 */
package themes;

import android.content.Context;

import com.jrummyapps.android.codeeditor.syntaxhighlight.themes.SyntaxColorTheme;

import java.util.ArrayList;
import java.util.List;

/**
 * The editor color themes: one built from the app's current colors, and those shipped as JSON
 * assets under syntaxcolorthemes/.
 */
public class ColorThemes {

  /**
   * Declared before current and the list, so it already exists when the static block adds it.
   */
  public static final ColorTheme defaultTheme =
      new AssetColorTheme("notepadplusplus", "Notepad++", "syntaxcolorthemes/notepadplusplus.json");

  /** The theme that follows the app's colors; replaced when those colors change. */
  public static ColorTheme current = new ColorThemeImpl();

  public static final List<ColorTheme> themes = new ArrayList<>();

  static {
    themes.add(current);
    themes.add(defaultTheme);
  }

  /**
   * Returns the theme with this id, or the default theme when there is none.
   */
  public static ColorTheme find(String id) {
    // current is checked first because it may be replaced while the list still holds the earlier
    // instance. A null or unknown id matches nothing and falls through to defaultTheme.
    if (current.getId().equals(id)) {
      return current;
    }
    for (ColorTheme theme : themes) {
      if (theme.getId().equals(id)) {
        return theme;
      }
    }
    return defaultTheme;
  }

  static final class AssetColorTheme extends ColorTheme {

    private final String name;
    private final String assetPath;

    AssetColorTheme(String id, String name, String assetPath) {
      super(id);
      this.name = name;
      this.assetPath = assetPath;
    }

    @Override
    public String getName() {
      return name;
    }

    @Override
    public SyntaxColorTheme getSyntaxColorTheme(Context context) {
      // Reads the colours from the asset path given at construction, through the context's
      // AssetManager.
      return SyntaxColorTheme.fromAsset(context.getAssets(), assetPath);
    }
  }
}
