/*
 * Typeface loading: asset fonts are created once and kept in a map keyed by asset path for the
 * life of the process, while font files are read afresh on every call.
 */
package app.util;

import android.graphics.Typeface;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import app.core.AppContext;

/** Loads typefaces from the app's assets (kept once loaded) or from font files. */
public final class FontLoader {

  private static final Map<String, Typeface> assetFonts = new HashMap<>();

  private FontLoader() {
  }

  /**
   * synchronized guards the HashMap, so concurrent callers never create the same asset typeface
   * twice.
   */
  public static synchronized Typeface load(String assetPath) {
    Typeface typeface = assetFonts.get(assetPath);
    if (typeface == null) {
      typeface = Typeface.createFromAsset(AppContext.getContext().getAssets(), assetPath);
      assetFonts.put(assetPath, typeface);
    }
    return typeface;
  }

  public static Typeface getTypeface(File fontFile) {
    return Typeface.createFromFile(fontFile);
  }

}
