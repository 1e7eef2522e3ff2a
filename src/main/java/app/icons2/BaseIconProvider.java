package app.icons2;

import android.graphics.drawable.Drawable;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.valdaza.root.browserfree.R;
import com.jrummyapps.android.files.FileProxy;
import com.jrummyapps.android.files.FileType;

import app.util.ContextUtils;

/**
 * Base icon provider for implementing {@link IconProvider}.
 */
public abstract class BaseIconProvider implements IconProvider {

  /**
   * Keyed by resource ID. Subclasses fill it through cacheDrawable, and it is emptied only by
   * clearCache.
   */
  private final SparseArray<Drawable> drawableCache;

  public BaseIconProvider() {
    drawableCache = new SparseArray<>();
  }

  @Override
  public void clearCache() {
    drawableCache.clear();
  }

  /**
   * Get a cached drawable for the provided resource ID.
   *
   * @param iconResId icon resource ID
   * @return the cached {@code Drawable} or {@code null}
   */
  @Nullable
  public Drawable getCached(int iconResId) {
    return drawableCache.get(iconResId);
  }

  /**
   * Get the color defined for the specified {@link FileProxy}.
   *
   * @param file the {@link FileProxy}
   * @return the color defined for the specified {@link FileProxy}
   */
  public int getColorForFile(FileProxy file) {
    return getColorForType(file.getFileType());
  }

  /**
   * Get the color defined for the specified {@link FileType}.
   *
   * @param type the {@link FileType}
   * @return the color defined for the specified {@link FileType}
   */
  public int getColorForType(FileType type) {
    // All colors are opaque ARGB with alpha 0xFF. The FOLDER color is read from the activity
    // helper on every call. A null type throws NullPointerException.
    switch (type) {
      case FOLDER:
        return ContextUtils.getActivityHelper().getAccentColor();
      case APK:
        return 0xFFA4C639;
      case AUDIO:
        return 0xFFF44336;
      case BITMAP:
      case CAMERA:
      case VECTOR:
        return 0xFF53A857;
      case SOURCE:
      case SHELL:
        return 0xFF4183C4;
      case ARCHIVE:
        return 0xFFA1887F;
      case JAR:
        return 0xFF3E2723;
      case RAR:
        return 0xFF795548;
      case TAR:
        return 0xFF5D4037;
      case ZIP:
      case SEVENZIP:
        return 0xFF2C3E50;
      case DATABASE:
        return 0xFF00796B;
      case DOCUMENT:
        return 0xFFFFA000;
      case SYS:
        return 0xFF34495E;
      case TEXT:
        return 0xFF0788FF;
      case FONT:
        return 0xFFAFB42B;
      case SPREADSHEET:
        return 0xFF217346;
      case MSEXCEL:
        return 0xFF008A00;
      case MSPOWERPOINT:
        return 0xFFDB5A26;
      case MSWORD:
        return 0xFF2A3281;
      case PDF:
        return 0xFFEA4C3A;
      case SVG:
      case WEB:
        return 0xFF455A64;
      case VIDEO:
        return 0xFFBB0000;
    }
    // Gray fallback for types with no case, such as DISK, EBOOK and EXECUTABLE.
    return 0xFF7F8C8D;
  }

  /**
   * Load the {@link Drawable} associated with the provided drawable resource ID integer.
   *
   * @param iconResId the drawable resource ID
   * @return the {@code Drawable}
   */
  protected Drawable loadDrawable(int iconResId) {
    // Loads a new drawable on each call; callers cache the result themselves.
    return ContextCompat.getDrawable(ContextUtils.getContext(), iconResId);
  }

  public int getIconResIdForFile(@NonNull FileProxy file) {
    return getIconResIdForType(file.getFileType());
  }

  public int getIconResIdForType(@NonNull FileType type) {
    // Types sharing a resource ID share one cached drawable. ARCHIVE, JAR, RAR, TAR, ZIP and
    // SEVENZIP all map to the zip icon, so the first of them created fixes the color for the rest.
    switch (type) {
      case FOLDER:
        return R.drawable.ic_folder_white_24dp;
      case APK:
        return R.drawable.ic_apk_box_white_24dp;
      case AUDIO:
        return R.drawable.ic_music_box_white_24dp;
      case BITMAP:
      case CAMERA:
      case VECTOR:
        return R.drawable.ic_image_white_24dp;
      case SOURCE:
      case SHELL:
        return R.drawable.ic_code_array_white_24dp;
      case ARCHIVE:
      case JAR:
      case RAR:
      case TAR:
      case ZIP:
      case SEVENZIP:
        return R.drawable.ic_zip_white_24dp;
      case DATABASE:
        return R.drawable.ic_database_white_24dp;
      case DOCUMENT:
      case TEXT:
      case SYS:
        return R.drawable.ic_file_document_box_white_24dp;
      case FONT:
        return R.drawable.ic_font_box_white_24dp;
      case SPREADSHEET:
        return R.drawable.ic_spreadsheet_white_24dp;
      case MSEXCEL:
        return R.drawable.ic_file_excel_box_white_24dp;
      case MSPOWERPOINT:
        return R.drawable.ic_file_powerpoint_box_white_24dp;
      case MSWORD:
        return R.drawable.ic_file_word_box_white_24dp;
      case PDF:
        return R.drawable.ic_file_pdf_box_white_24dp;
      case SVG:
      case WEB:
        return R.drawable.ic_web_white_24dp;
      case VIDEO:
        return R.drawable.ic_movie_white_24dp;
    }
    // Fallback for types with no case, such as DISK, EBOOK and EXECUTABLE.
    return R.drawable.ic_file_white_24dp;
  }

  /**
   * Cache the provided drawable using the provided resource ID integer.
   *
   * @param iconResId the icon resource ID
   * @param drawable the drawable to cache
   */
  public void cacheDrawable(int iconResId, Drawable drawable) {
    // Replaces any drawable already cached under the same ID.
    drawableCache.put(iconResId, drawable);
  }
}
