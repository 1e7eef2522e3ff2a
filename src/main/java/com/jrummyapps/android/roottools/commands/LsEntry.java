/*
 * An immutable value for one line of an ls -ln listing, holding the numeric owner ids, inode, size
 * and modification time, that can be passed in a Parcel. The parcel constructor reads fields in
 * exactly the order writeToParcel writes them. isSymlink is not written, because it follows from
 * the first permission character.
 */
package com.jrummyapps.android.roottools.commands;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * One file as a long listing ("ls -ln") shows it.
 */
public class LsEntry implements Parcelable {

  @NonNull public final String path;
  /** The absolute path a symlink points to; null when this is not a symlink. */
  @Nullable public final String canonicalPath;
  /** The file type character and the permissions, e.g. "drwxr-x---". */
  @NonNull public final String permissions;
  public final int uid;
  public final int gid;
  public final long inode;
  /**
   * For a device node this holds the minor number, as LsCommands parses it.
   */
  public final long size;
  /**
   * Milliseconds since the epoch; 0 when the listed time could not be parsed.
   */
  public final long lastModified;
  public final boolean isSymlink;
  /** True for a directory, or for a symlink to one. */
  public final boolean isDirectory;

  public LsEntry(@NonNull String path, @Nullable String canonicalPath, @NonNull String permissions,
      int uid, int gid, long inode, long size, long lastModified, boolean isDirectory) {
    this.path = path;
    this.canonicalPath = canonicalPath;
    this.permissions = permissions;
    this.uid = uid;
    this.gid = gid;
    this.inode = inode;
    this.size = size;
    this.lastModified = lastModified;
    // Derived here, so it always agrees with permissions, including after a parcel round trip.
    this.isSymlink = permissions.charAt(0) == 'l';
    this.isDirectory = isDirectory;
  }

  protected LsEntry(Parcel in) {
    this(in.readString(), in.readString(), in.readString(), in.readInt(), in.readInt(),
        in.readLong(), in.readLong(), in.readLong(), in.readByte() != 0);
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(path);
    dest.writeString(canonicalPath);
    dest.writeString(permissions);
    dest.writeInt(uid);
    dest.writeInt(gid);
    dest.writeLong(inode);
    dest.writeLong(size);
    dest.writeLong(lastModified);
    dest.writeByte((byte) (isDirectory ? 1 : 0));
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public String toString() {
    return permissions + " " + uid + " " + gid + " " + size + " " + path;
  }

  public static final Creator<LsEntry> CREATOR = new Creator<LsEntry>() {
    @Override
    public LsEntry createFromParcel(Parcel in) {
      return new LsEntry(in);
    }

    @Override
    public LsEntry[] newArray(int size) {
      return new LsEntry[size];
    }
  };
}
