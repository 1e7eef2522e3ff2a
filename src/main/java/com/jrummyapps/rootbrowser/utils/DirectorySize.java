/*
 * Holds a file count and a total byte size for a folder, and builds such values for every
 * subfolder of a path by querying Android's media store rather than walking the file system.
 * getSubdirectorySizes first maps the path through toLocalFile, which accepts only primary or
 * removable volumes. It then runs one LIKE query for rows below the path and adds each row to the
 * entry for its first-level subfolder. Instances are mutable through addFile, format themselves as
 * labels, and travel between components as Parcelables.
 */
package com.jrummyapps.rootbrowser.utils;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.format.Formatter;

import androidx.annotation.NonNull;

import com.valdaza.root.browserfree.R;
import com.jrummyapps.android.files.LocalFile;

import java.util.HashMap;

import storage.StorageUtils;
import storage.StorageVolume2;
import storage.VariantStorage;

import app.util.IoUtils;

import app.core.AppContext;

public class DirectorySize implements Parcelable {

  public static final Parcelable.Creator<DirectorySize> CREATOR = new Parcelable.Creator<DirectorySize>() {
    @Override public DirectorySize createFromParcel(Parcel source) {
      return new DirectorySize(source);
    }

    @Override public DirectorySize[] newArray(int size) {
      return new DirectorySize[size];
    }
  };
  /**
   * Number of media store rows counted, or number of direct children when FileInfoLoader falls
   * back to listing a folder.
   */
  private int fileCount;
  private long totalSize;

  public DirectorySize(int count, long size) {
    this.fileCount = count;
    this.totalSize = size;
  }

  /**
   * Rejects a null path, an unknown volume and any volume that is not primary or removable; on a
   * VariantStorage the volume's path prefix is replaced with the path of its real file before the
   * query.
   */
  private static LocalFile toLocalFile(String path) throws DirectorySizeException {
    if (path == null) {
      throw new DirectorySizeException("path == null");
    }

    StorageVolume2 storage = StorageUtils.getStorageVolume(path);
    if (storage == null) {
      throw new DirectorySizeException("Unknown storage for " + path);
    }

    StorageVolume2.Type volumeType = storage.getType();
    if (volumeType != StorageVolume2.Type.PRIMARY && volumeType != StorageVolume2.Type.REMOVABLE) {
      throw new DirectorySizeException("Cannot query media store for files on " + path);
    }

    if (storage instanceof VariantStorage) {
      VariantStorage variantStorage = (VariantStorage) storage;
      path = path.replaceFirst(storage.getPath(), variantStorage.getRealFile().getPath());
    }

    return LocalFile.fromPath(path);
  }

  /**
   * Sums, for each subdirectory of {@code path}, the media store files found below it.
   *
   * @param path the path for the containing folder
   * @return a map from each subdirectory name to its file count and total size
   * @throws DirectorySizeException if the media store cannot be queried for {@code path}
   */
  public static HashMap<String, DirectorySize> getSubdirectorySizes(@NonNull String path) throws DirectorySizeException {
    LocalFile parent = toLocalFile(path);

    HashMap<String, DirectorySize> sizeMap = new HashMap<>();

    // Index just after the parent's last slash; for /sdcard/Music that is 8.
    int pathSlashIdx = parent.path.lastIndexOf('/') + 1;
    Cursor cursor = null;

    try {
      ContentResolver resolver = AppContext.getContext().getContentResolver();
      Uri collection = MediaStore.Files.getContentUri("external");
      // The pattern parent/%/% matches only rows at least one folder below the parent, so files
      // directly inside the parent are never counted; this one query covers every subfolder.
      cursor = resolver.query(collection, new String[]{MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.SIZE},
          "_data LIKE ?", new String[]{parent.path + "/%/%"}, null);

      // A null cursor, which ContentResolver.query may return, yields an empty map instead of an
      // error.
      if (cursor == null) return sizeMap;

      int baseLen = parent.path.length() + 1;
      if (cursor.moveToFirst()) {
        do {
          String p = cursor.getString(0);
          long s = cursor.getLong(1);

          // Worked through for parent /sdcard/Music and row /sdcard/Music/Rock/a.mp3: start is 14,
          // the next slash is at 18, baseLen is 14, so the name is Rock; a deeper row such as
          // Rock/Live/b.mp3 also adds to Rock.
          int start = p.indexOf('/', pathSlashIdx) + 1;
          int end = p.indexOf('/', start);
          if (end < 0) {
            end = p.length();
          }
          String name = p.substring(baseLen, end);
          // The first row for a subfolder creates an entry of one file, and later rows add to it
          // in place, since addFile returns the same instance.
          if (sizeMap.containsKey(name)) {
            sizeMap.put(name, sizeMap.get(name).addFile(s));
          } else {
            sizeMap.put(name, new DirectorySize(1, s));
          }
        } while (cursor.moveToNext());
      }
    } catch (Exception e) {
      // Any failure while querying, including a SecurityException, is rethrown wrapped in the
      // single checked type callers handle.
      throw new DirectorySizeException(e);
    } finally {
      // The cursor is closed on every exit path.
      IoUtils.closeQuietly(cursor);
    }
    return sizeMap;
  }

  /**
   * Count and a lowercased file or files string, without the size; only a count of exactly 1 takes
   * the singular resource, and 0 takes the plural.
   */
  public String getCountLabel() {
    StringBuilder sb = new StringBuilder();
    sb.append(fileCount);
    sb.append(' ');

    if (fileCount == 1) {
      sb.append(AppContext.getContext().getString(R.string.file).toLowerCase());
    } else {
      sb.append(AppContext.getContext().getString(R.string.files).toLowerCase());
    }
    return sb.toString();
  }

  /**
   * Mutates and returns this, so getSubdirectorySizes can put the result straight back into the
   * map.
   */
  public DirectorySize addFile(long size) {
    totalSize += size;
    fileCount++;
    return this;
  }

  @Override public int describeContents() {
    return 0;
  }

  @Override public String toString() {
    StringBuilder sb = new StringBuilder();
    // The size appears only when positive, joined to the count by a fraction slash between thin
    // spaces, as in 4.2 MB ⁄ 12 files; a zero size gives just 12 files.
    if (totalSize > 0) {
      sb.append(Formatter.formatShortFileSize(AppContext.getContext(), totalSize));
      sb.append("\u2009\u2044\u2009");
    }
    sb.append(fileCount);
    sb.append(' ');

    if (fileCount == 1) {
      sb.append(AppContext.getContext().getString(R.string.file).toLowerCase());
    } else {
      sb.append(AppContext.getContext().getString(R.string.files).toLowerCase());
    }
    return sb.toString();
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
    // Must stay in the same order as the Parcel constructor reads: int count, then long size.
    dest.writeInt(this.fileCount);
    dest.writeLong(this.totalSize);
  }

  protected DirectorySize(Parcel in) {
    this.fileCount = in.readInt();
    this.totalSize = in.readLong();
  }

  public static class DirectorySizeException extends Exception {

    public DirectorySizeException(String message) {
      super(message);
    }

    public DirectorySizeException(Throwable cause) {
      super(cause);
    }
  }
}
