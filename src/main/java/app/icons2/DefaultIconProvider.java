/*
 * Returns plain file-type icons loaded from drawable resources, with no background shape, kept in
 * its own cache keyed by resource ID. forFile goes through forType, which finds the resource with
 * getIconResId, loads it on a miss, tints folders with the accent colour and stores the result
 * until clearCache.
 */
package app.icons2;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.valdaza.root.browserfree.R;
import com.jrummyapps.android.files.FileProxy;
import com.jrummyapps.android.files.FileType;

import app.util.ContextUtils;

/**
 * Default icon provider.
 */
public class DefaultIconProvider implements IconProvider {

  private final SparseArray<Drawable> drawableCache;

  public DefaultIconProvider() {
    drawableCache = new SparseArray<>();
  }

  @Override
  @NonNull
  public Drawable forFile(@NonNull FileProxy file) {
    return forType(file.getFileType());
  }


  @Override
  public Drawable create(int iconResId, int bgColor, int fgColor) {
    // Building icons from colours is not supported here; every call throws
    // UnsupportedOperationException.
    throw new UnsupportedOperationException();
  }

  @Override
  @NonNull
  public Drawable forType(@NonNull FileType type) {
    int iconResId = getIconResId(type);
    // A cached drawable is returned as is, so the folder keeps the accent colour read on its first
    // load until clearCache empties the cache.
    Drawable icon = drawableCache.get(iconResId);
    if (icon == null) {
      Context context = ContextUtils.getContext();
      icon = ContextCompat.getDrawable(context, iconResId);
      if (iconResId == R.drawable.ic_folder_white) {
        icon = icon.mutate(); // prevents tinting all folders
        // MULTIPLY scales the white folder image by the accent colour, so its white areas take on
        // exactly that colour.
        icon.setColorFilter(ContextUtils.getActivityHelper().getAccentColor(), PorterDuff.Mode.MULTIPLY);
      }
      drawableCache.put(iconResId, icon);
    }
    return icon;
  }

  @Override
  public void clearCache() {
    drawableCache.clear();
  }

  /**
   * DISK, EBOOK and EXECUTABLE have their own images; ZIP and SEVENZIP share one, as do WEB and
   * SVG, and any type without a case falls back to the generic file image.
   */
  public int getIconResId(@NonNull FileType type) {
    switch (type) {
      case FOLDER:
        return R.drawable.ic_folder_white;
      case APK:
        return R.drawable.apk;
      case AUDIO:
        return R.drawable.audio;
      case BITMAP:
      case CAMERA:
      case VECTOR:
        return R.drawable.image;
      case SHELL:
      case SOURCE:
        return R.drawable.code;
      case DISK:
        return R.drawable.disk;
      case EBOOK:
        return R.drawable.ebook;
      case EXECUTABLE:
        return R.drawable.executable;
      case SYS:
        return R.drawable.sysfile;

      case ARCHIVE:
        return R.drawable.archive;
      case JAR:
        return R.drawable.jar;
      case RAR:
        return R.drawable.rar;
      case TAR:
        return R.drawable.tar;
      case SEVENZIP:
      case ZIP:
        return R.drawable.zip;

      case DATABASE:
        return R.drawable.database;
      case DOCUMENT:
        return R.drawable.doc;
      case TEXT:
        return R.drawable.text;
      case FONT:
        return R.drawable.font;

      case MSEXCEL:
        return R.drawable.excel;
      case MSPOWERPOINT:
        return R.drawable.powerpoint;
      case MSWORD:
        return R.drawable.word;

      case PDF:
        return R.drawable.pdf;

      case WEB:
      case SVG:
        return R.drawable.web;

      case VIDEO:
        return R.drawable.video;

      default:
        return R.drawable.file;
    }
  }

}
