/*
 * Copies a bundled asset out of the app's assets into a real file of the same relative name under
 * the app's files directory, so code that needs a file path can use it; an existing file there is
 * overwritten.
 */
package app.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.core.AppContext;

/** Reads the app's bundled assets. */
public final class AssetUtils {

  private AssetUtils() {
  }

  /** Copies the asset to the same name under the app's files directory. */
  public static File copyAsset(String assetName) throws IOException {
    Context context = AppContext.getContext();
    File target = new File(context.getFilesDir(), assetName);
    // Creates the folders for names with subpaths such as "fonts/a.ttf"; for a plain name the
    // parent is the files directory itself.
    target.getParentFile().mkdirs();
    try (InputStream in = context.getAssets().open(assetName);
         OutputStream out = new FileOutputStream(target)) {
      byte[] buffer = new byte[8192];
      int count;
      while ((count = in.read(buffer)) != -1) {
        out.write(buffer, 0, count);
      }
    }
    return target;
  }

}
