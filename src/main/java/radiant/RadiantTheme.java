/*
 * Holds one named set of colours and either compares it with a ThemeColors or writes it into one.
 * Only primary, accent and background take part in isApplied and apply; the ripple colour is
 * carried for the preview alone.
 */
package radiant;

import java.util.ArrayList;

import theme.ThemeColors;

/**
 * A preset of theme colours the user can apply in one go.
 */
public class RadiantTheme {

  public final String name;
  public final int primaryColor;
  public final int accentColor;
  public final int backgroundColor;
  /** The ripple of the preview's action button. */
  public final int rippleColor;

  public RadiantTheme(String name, int primaryColor, int accentColor, int backgroundColor,
                      int rippleColor) {
    this.name = name;
    this.primaryColor = primaryColor;
    this.accentColor = accentColor;
    this.backgroundColor = backgroundColor;
    this.rippleColor = rippleColor;
  }

  /**
   * @return a new list of the presets, which the caller may reorder.
   */
  public static ArrayList<RadiantTheme> getThemes() {
    // Builds a new list of new objects on each call, so reordering one caller's list leaves other
    // callers' lists untouched.
    ArrayList<RadiantTheme> themes = new ArrayList<>();
    // Colours are ARGB values in the order primary, accent, background, ripple.
    themes.add(new RadiantTheme("Indigo", 0xFF3F51B5, 0xFFFF4081, 0xFFFAFAFA, 0xFFF50057));
    themes.add(new RadiantTheme("Teal", 0xFF009688, 0xFFFFC107, 0xFFFAFAFA, 0xFFFFA000));
    themes.add(new RadiantTheme("Red", 0xFFF44336, 0xFF448AFF, 0xFFFAFAFA, 0xFF2962FF));
    themes.add(new RadiantTheme("Blue Grey", 0xFF607D8B, 0xFFFF5722, 0xFFECEFF1, 0xFFDD2C00));
    themes.add(new RadiantTheme("Light", 0xFFF5F5F5, 0xFF00BCD4, 0xFFFFFFFF, 0xFF0097A7));
    themes.add(new RadiantTheme("Dark", 0xFF212121, 0xFF00E676, 0xFF303030, 0xFF00C853));
    themes.add(new RadiantTheme("Black", 0xFF000000, 0xFFFF9800, 0xFF000000, 0xFFEF6C00));
    themes.add(new RadiantTheme("Purple", 0xFF673AB7, 0xFF69F0AE, 0xFF263238, 0xFF00E676));
    return themes;
  }

  /**
   * @return true when the colours hold this preset's primary, accent and background colour.
   */
  public boolean isApplied(ThemeColors colors) {
    // The ripple is not compared, so two presets that share these three colours but differ in
    // ripple would both count as applied.
    return colors.getPrimaryColor() == primaryColor && colors.getAccentColor() == accentColor
        && colors.getBackgroundColor() == backgroundColor;
  }

  public void apply(ThemeColors colors) {
    // The three colours are set on one editor and applied together.
    colors.edit()
        .setPrimaryColor(primaryColor)
        .setAccentColor(accentColor)
        .setBackgroundColor(backgroundColor)
        .apply();
  }
}
