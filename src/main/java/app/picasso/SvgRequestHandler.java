/*
 * Renders SVG files to bitmaps for Picasso. It claims svg URIs, and file URIs whose path ends in
 * .svg in any case. load parses the file with AndroidSVG, draws it to a Picture and converts that
 * through a PictureDrawable into a Bitmap.
 */
package app.picasso;

import android.graphics.Bitmap;
import android.graphics.Picture;
import android.graphics.drawable.PictureDrawable;
import android.net.Uri;

import androidx.annotation.Nullable;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import app.util.BitmapUtils;
import app.util.IoUtils;

public class SvgRequestHandler extends RequestHandler {

  public static Uri buildUri(File file) {
    return Uri.parse("svg:" + file.getPath());
  }

  @Override
  public boolean canHandleRequest(Request request) {
    Uri uri = request.uri;
    String scheme = uri == null ? null : uri.getScheme();
    if (scheme == null) return false;
    // File URIs are taken only for .svg paths, such as /sdcard/Logo.SVG, which leaves other files
    // to Picasso's other handlers.
    if (scheme.equals("file")) {
      String filePath = request.uri.getPath();
      return filePath.toLowerCase().endsWith(".svg");
    }
    return scheme.equals("svg");
  }

  @Nullable
  @Override
  public Result load(Request request, int networkPolicy) throws IOException {
    FileInputStream is = null;
    try {
      try {
        is = new FileInputStream(request.uri.getPath());
        Picture picture = SVG.getFromInputStream(is).renderToPicture();
        Bitmap bitmap = BitmapUtils.toBitmap(new PictureDrawable(picture));
        return new Result(bitmap, Picasso.LoadedFrom.DISK);
      } catch (SVGParseException e) {
        throw new IOException(e);
      }
    } finally {
      // The stream is closed on both the success and the failure paths.
      IoUtils.closeQuietly(is);
    }
  }
}
