/*
 * Holds a file's mode, owner and group as read from an ls entry, keeping the symbolic string and
 * working out the octal form once, when the object is built. fromPath reads the entry through
 * LsCommands; fromEntry and the parcel creator both build the object from a symbolic string and
 * ids. Owner and group names are looked up in UidRegistry on every call.
 */
package com.jrummyapps.android.files;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.jrummyapps.android.roottools.commands.LsCommands;
import com.jrummyapps.android.roottools.commands.LsEntry;

import java.io.IOException;
import java.util.Locale;

import mg.UidRegistry;

/**
 * The mode, owner and group of a file, in symbolic ("-rwxr-x---") and octal ("750") form.
 */
public class FilePermission implements Parcelable {

  /** The file type character of the symbolic form: '-', 'd', 'l', 'c', 'b', 'p' or 's'. */
  public final char fileType;
  /** The nine permission characters, e.g. "rwxr-x---". */
  public final String permissions;
  /** The file type character followed by the permission characters, e.g. "drwxr-x---". */
  public final String symbolic;
  /** The octal mode for chmod, e.g. "750" or "4755". */
  public final String mode;
  public final int uid;
  public final int gid;
  /** The inode number. */
  public final long inode;

  public FilePermission(@NonNull String symbolic, int uid, int gid, long inode) {
    // Expects the 10-character form with the type character first; an empty string throws here.
    this.fileType = symbolic.charAt(0);
    this.permissions = symbolic.substring(1);
    this.symbolic = symbolic;
    this.mode = toOctal(symbolic);
    this.uid = uid;
    this.gid = gid;
    this.inode = inode;
  }

  /**
   * Reads the permissions of a file (not of a symlink's target) without root.
   *
   * @throws IOException if the file can't be read (it doesn't exist or isn't reachable)
   */
  @NonNull
  public static FilePermission fromPath(@NonNull String path) throws IOException {
    LsEntry entry = LsCommands.getEntry(path, false);
    // A null entry means no listing could be read for the path.
    if (entry == null) {
      throw new IOException("Unable to read the permissions of " + path);
    }
    return fromEntry(entry);
  }

  @NonNull
  public static FilePermission fromEntry(@NonNull LsEntry entry) {
    return new FilePermission(entry.permissions, entry.uid, entry.gid, entry.inode);
  }

  /**
   * Converts a symbolic permission string of 9 characters, or 10 with the file type first, to its
   * octal form, e.g. "rwsr-xr-x" to "4755".
   */
  @NonNull
  public static String toOctal(@NonNull String symbolic) {
    // Strings of any other length are used as given, and fewer than 9 characters throw
    // StringIndexOutOfBoundsException.
    String perms = symbolic.length() == 10 ? symbolic.substring(1) : symbolic;
    int mode = 0;
    for (int i = 0; i < 9; i++) {
      char c = perms.charAt(i);
      // Bit 8 is owner read and bit 0 is others execute, matching the nine characters from left to
      // right.
      int bit = 1 << (8 - i);
      // Lower-case s and t also mean execute is set; upper-case S and T set only the special bit
      // below.
      if (c == 'r' || c == 'w' || c == 'x' || c == 's' || c == 't') {
        mode |= bit;
      }
      if (c == 's' || c == 'S' || c == 't' || c == 'T') {
        // set-user-id, set-group-id or sticky, by the execute slot of owner, group or others
        mode |= 04000 >> (i / 3);
      }
    }
    // Example: "rwsr-xr-x" gives 04755, printed as "4755"; "rw-r--r--" gives 0644, padded to
    // "644".
    return String.format(Locale.US, "%03o", mode);
  }

  /** @return the name of the owner, e.g. "root" or "u0_a52" */
  public String getUserName() {
    return UidRegistry.getName(uid);
  }

  /** @return the name of the group */
  public String getGroupName() {
    return UidRegistry.getName(gid);
  }

  @Override
  public String toString() {
    // Example: "drwxr-x--- 0:1000".
    return symbolic + " " + uid + ":" + gid;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Only these four values are parcelled; CREATOR reads them back in the same order and works
    // out the rest again.
    dest.writeString(symbolic);
    dest.writeInt(uid);
    dest.writeInt(gid);
    dest.writeLong(inode);
  }

  public static final Creator<FilePermission> CREATOR = new Creator<FilePermission>() {
    @Override
    public FilePermission createFromParcel(Parcel in) {
      return new FilePermission(in.readString(), in.readInt(), in.readInt(), in.readLong());
    }

    @Override
    public FilePermission[] newArray(int size) {
      return new FilePermission[size];
    }
  };
}
