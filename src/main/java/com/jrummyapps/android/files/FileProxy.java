/*
 * A common read-only view of a file for listing code, whatever the backing source is. It is
 * Parcelable, so instances can be passed between Android components.
 */
package com.jrummyapps.android.files;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A file the listings hand around: a local file, a cloud file or an entry inside an archive.
 */
public interface FileProxy extends Parcelable {

  @NonNull
  String getName();

  @NonNull
  String getPath();

  @Nullable
  String getParent();

  boolean isDirectory();

  boolean isHidden();

  boolean isSymlink();

  /**
   * @return the path a symlink points to, or the path itself when this is not a symlink
   */
  @NonNull
  String getSymlinkTarget();

  long lastModified();

  long length();

  String getCanonicalPath();

  /**
   * Every implementation must give a type; FileType.fromFile shows how one can be worked out from
   * isDirectory and getName alone.
   */
  @NonNull
  FileType getFileType();

  /**
   * @return a cache for values worked out about this file ("primary_info", "secondary_info",
   *     "directory_size", ...)
   */
  @NonNull
  Bundle getExtras();
}
