/*
 * Supplies two vector icons for an AnimatedSvgView, each made of parallel arrays of SVG path
 * strings and colors plus a viewport size. applyTo pushes one icon's glyphs, colors and viewport
 * into the view and then prepares the glyphs, so callers only pick a constant and call applyTo.
 * Colors are read from the current theme on every getColors call, so a theme change shows up the
 * next time an icon is applied.
 */
package app.files;

import com.jaredrummler.android.widget.AnimatedSvgView;

import theme.ThemeColors;
import app.util.ColorUtils;
import app.util.ContextUtils;

public enum AnimatedIcon {
  LOGO() {
    // Returns 11 colors, one for each of the 11 glyphs in getGlyphStrings, matched by index. The
    // first glyph takes the primary color, the third the primary dark color, and so on.
    @Override public int[] getColors() {
      ThemeColors themeColors = ContextUtils.getActivityHelper();
      return new int[] {
        themeColors.getPrimaryColor(),
        -1,
        themeColors.getPrimaryDarkColor(),
        0x1A020202,
        themeColors.getAccentColor(),
        themeColors.accentColorDark(),
        -1,
        -1,
        0x1A020202,
        -1,
        0x1A020202
      };
    }

    // The 11 entries must stay in the same order as the 11 colors above, because the view pairs
    // glyphs and colors by index.
    @Override public String[] getGlyphStrings() {
      return new String[] {
        "M96.4,90.9h311.9c16.7,0,30.2,13.5,30.2,30.2v120.2c0,16.7-13.5,30.2-30.2,30.2H96.4c-16.7,0-30.2-13.5-30.2-30.2V121.1C66.2,104.4,79.7,90.9,96.4,90.9z",
        "M110.1,98.2h290.6c17.2,0,31.1,13.9,31.1,31.1v124c0,17.2-13.9,31.1-31.1,31.1H110.1c-17.2,0-31.1-13.9-31.1-31.1v-124C79,112.1,92.9,98.2,110.1,98.2z",
        "M213,81.9H98.9c-21.1,0-38,16.9-38,38v228.1c0,21,17,38,38,38h304.2c21,0,38-17,38-38V158c0-21.1-17.1-38-38-38H251L213,81.9z",
        "M60.9,348.6c0,21,17,38,38,38h304.2c21,0,38-17,38-38V158.5c0-8.9-3-17-8.1-23.5H60.9V348.6z",
        "M47.5,139h405c11,0,20,9,20,20v258c0,11-9,20-20,20h-405c-11,0-20-9-20-20V159C27.5,148,36.4,139,47.5,139z",
        "M352.1,229.4c2.6,2.7,4.2,6.4,4.2,10.4c0,8.3-6.7,15-15,15h-183c-3.5,0-6.8-1.2-9.4-3.3l185.5,185.3h117.8c11,0,20-9,20-20v-69.1L352.1,229.4z",
        "M351.6,229l0.4,0.4C351.9,229.3,351.8,229.1,351.6,229z",
        "M148.9,251.6l-2.3-2.3C147.3,250.1,148.1,250.9,148.9,251.6z",
        "M453,432H48c-11,0-20-9-20-20v5c0,11,9,20,20,20h405c11,0,20-9,20-20v-5C473,423,464,432,453,432z",
        "M158.5,225h183c8.3,0,15,6.7,15,15s-6.7,15-15,15h-183c-8.3,0-15-6.7-15-15S150.2,225,158.5,225z",
        "M356.4,238.7c0-0.4-0.1-0.8-0.2-1.2c0,0,0,0,0,0c-1.2,7.1-7.3,12.5-14.8,12.5h-183c-7.4,0-13.6-5.4-14.8-12.5c-0.1,0.4-0.1,0.8-0.2,1.2c0,0.4-0.1,0.9-0.1,1.3c0,8.3,6.7,15,15,15h183c8.3,0,15-6.7,15-15C356.5,239.6,356.5,239.1,356.4,238.7z",
      };
    }

    @Override public int getViewWidth() {
      return 500;
    }

    @Override public int getViewHeight() {
      return 500;
    }
  },
  EMPTY_FOLDER {
    @Override public int[] getColors() {
      ThemeColors themeColors = ContextUtils.getActivityHelper();
      // Four colors for the four glyphs below, matched by index. The last one is the accent color
      // passed through ColorUtils.adjustAlpha with 0.4.
      return new int[] {
        themeColors.accentColorDark(),
        themeColors.getAccentColor(),
        themeColors.getBackgroundColor(),
        ColorUtils.adjustAlpha(themeColors.getAccentColor(), 0.4F)
      };
    }

    @Override public String[] getGlyphStrings() {
      return new String[] {
        "m456.63,50.790003l-202.67,2.44l-55,-42.8l-151.5,0a17.2,17.2 0 0 0 -17.2,17.2l0,317.2a17.2,17.2 0 0 0 17.2,17.2l408,0a17.2,17.2 0 0 0 17.2,-17.2l0,-276.9a17.26,17.26 0 0 0 -16.03,-17.14z",
        "m490.76,86.730003l-209.1,0a17.43,17.43 0 0 0 -13.4,6.4l-18.7,23.4a17.11,17.11 0 0 1 -13.4,6.4l-219,0a17.18,17.18 0 0 0 -17,19.5l28.2,204.8a17.14,17.14 0 0 0 17,14.8l412.4,0a17.14,17.14 0 0 0 17,-14.8l33.2,-241a17.33,17.33 0 0 0 -17.2,-19.5z",
        "m1.56,145.430003a17.1,17.1 0 0 1 16.6,-12.8l219.1,0a17.43,17.43 0 0 0 13.4,-6.4l18.7,-23.4a17.11,17.11 0 0 1 13.4,-6.4l209.1,0a17.1,17.1 0 0 1 16.6,12.8l0.4,-3a17.18,17.18 0 0 0 -17,-19.5l-209.2,0a17.43,17.43 0 0 0 -13.4,6.4l-18.7,23.4a17.11,17.11 0 0 1 -13.4,6.4l-219,0a17.18,17.18 0 0 0 -17,19.5l0.4,3z",
        "m456.63,40.360003l-202.67,2.44l-55,-42.8l-151.5,0a17.2,17.2 0 0 0 -17.2,17.23l0,10.74a17.2,17.2 0 0 1 17.2,-17.2l151.5,0l55,42.8l202.67,-2.44a17.26,17.26 0 0 1 16,17.14l0,-10.77a17.26,17.26 0 0 0 -16,-17.14z",
      };
    }

    @Override public int getViewWidth() {
      return 362;
    }

    @Override public int getViewHeight() {
      return 508;
    }
  };

  public abstract int[] getColors();
  public abstract String[] getGlyphStrings();
  public abstract int getViewWidth();
  public abstract int getViewHeight();

  /**
   * Glyph strings, colors and viewport are set first, and prepareGlyphs runs last so it works from
   * the values just set. getColors is called three times, so fill, trace and residue colors each
   * get their own array read from the theme.
   */
  public void applyTo(final AnimatedSvgView svgView) {
    svgView.setGlyphStrings(getGlyphStrings());
    svgView.setFillColors(getColors());
    svgView.setViewportSize(getViewHeight(), getViewWidth());
    svgView.setTraceColors(getColors());
    svgView.setTraceResidueColors(getColors());
    svgView.prepareGlyphs();
  }
}
