/*
 * Describes one tar entry, either taken from an archive listing or built from a local file that is
 * to be written, behind the ArchiveEntry interface. The name and parent are derived from the path
 * string by splitting at '/' while ignoring a trailing slash, and the entry never reports itself
 * as a symlink. Only the path, directory flag, length, time and archive path are parcelled; the
 * local file and the extras are not.
 */
package com.jrummyapps.android.compress.entries;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jrummyapps.android.files.FileType;

import java.io.File;

/**
 * An entry within a tar archive. Directory paths end with "/", as tar stores them.
 */
public class TarArchiveEntry implements ArchiveEntry {

  public static final Parcelable.Creator<TarArchiveEntry> CREATOR = new Parcelable.Creator<TarArchiveEntry>() {
    @Override
    public TarArchiveEntry createFromParcel(Parcel in) {
      // Reads in the order writeToParcel writes: path, directory flag as a byte, length,
      // last-modified time, then archive path.
      TarArchiveEntry entry = new TarArchiveEntry(in.readString(), in.readByte() != 0, in.readLong(), in.readLong());
      entry.archivePath = in.readString();
      return entry;
    }

    @Override
    public TarArchiveEntry[] newArray(int size) {
      return new TarArchiveEntry[size];
    }
  };

  private final String path;
  private final boolean directory;
  private final long length;
  private final long lastModified;
  /**
   * Set only by the File constructor; null for entries from a listing or a parcel.
   */
  private File file;
  private String archivePath;
  /**
   * Created on the first getExtras() call and never parcelled.
   */
  private Bundle extras;

  public TarArchiveEntry(String path, boolean directory, long length, long lastModified) {
    this.path = path;
    this.directory = directory;
    this.length = length;
    this.lastModified = lastModified;
  }

  /**
   * A directory entry for a listing.
   */
  public TarArchiveEntry(String path) {
    // Whether the entry is a directory comes only from a trailing '/'; its size and time are 0.
    this(path, path.endsWith("/"), 0, 0);
  }

  /**
   * An entry to write the file under the given path in the archive.
   */
  public TarArchiveEntry(File file, String path) {
    // Directories get length 0, because File.length() has no defined value for them.
    this(path, file.isDirectory(), file.isDirectory() ? 0 : file.length(), file.lastModified());
    this.file = file;
  }

  /**
   * @return the file this entry is written from, or null for an entry read from an archive
   */
  @Nullable
  public File getFile() {
    return file;
  }

  public TarArchiveEntry setArchivePath(String archivePath) {
    this.archivePath = archivePath;
    return this;
  }

  @Override
  public String getArchivePath() {
    return archivePath;
  }

  @NonNull
  @Override
  public String getName() {
    // Example: "a/b/" is trimmed to "a/b" and gives "b". "c.txt" has no slash, so lastIndexOf
    // gives -1 and the whole path is returned. The length check keeps "/" untrimmed, which gives
    // "".
    String trimmed = path.endsWith("/") && path.length() > 1 ? path.substring(0, path.length() - 1) : path;
    return trimmed.substring(trimmed.lastIndexOf('/') + 1);
  }

  @NonNull
  @Override
  public String getPath() {
    return path;
  }

  @Nullable
  @Override
  public String getParent() {
    // Example: "a/b/c" gives "a/b", and "/x" gives "/". "x" and "x/" have no slash once trimmed,
    // so they give null.
    String trimmed = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
    int slash = trimmed.lastIndexOf('/');
    if (slash == -1) {
      return null;
    }
    return slash == 0 ? "/" : trimmed.substring(0, slash);
  }

  @Override
  public boolean isDirectory() {
    return directory;
  }

  @Override
  public boolean isHidden() {
    // Judged by the name, so any entry whose name starts with a dot is hidden, directories like
    // "a/.git/" included.
    return getName().startsWith(".");
  }

  @Override
  public boolean isSymlink() {
    return false;
  }

  @NonNull
  @Override
  public String getSymlinkTarget() {
    // Since isSymlink is always false, this just returns the path.
    return path;
  }

  @Override
  public long lastModified() {
    return lastModified;
  }

  @Override
  public long length() {
    return length;
  }

  @Override
  public String getCanonicalPath() {
    return path;
  }

  @NonNull
  @Override
  public FileType getFileType() {
    return FileType.fromFile(this);
  }

  @NonNull
  @Override
  public Bundle getExtras() {
    if (extras == null) {
      // Created only when first asked for, so entries that never use extras allocate no Bundle.
      extras = new Bundle();
    }
    return extras;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(path);
    dest.writeByte((byte) (directory ? 1 : 0));
    dest.writeLong(length);
    dest.writeLong(lastModified);
    // archivePath may be null; Parcel writes null strings and reads them back as null.
    dest.writeString(archivePath);
  }
}
