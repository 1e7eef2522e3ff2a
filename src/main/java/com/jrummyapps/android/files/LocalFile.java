/*
 * Wraps java.io.File so a path can still be queried where the app cannot read it directly. When an
 * LsEntry from a root ls listing is attached, existence, directory and symlink state, size,
 * modification time and canonical path come from that entry; otherwise the File methods answer.
 * File type, permission, hashes and symlink target are computed on first request and cached in a
 * lazily created Bundle, with writes guarded by a private lock. Listing chooses between root ls, a
 * plain File listing and SystemFiles, and every filtered list variant builds on that choice.
 */
package com.jrummyapps.android.files;

import android.net.Uri;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jrummyapps.android.roottools.commands.LsCommands;
import com.jrummyapps.android.roottools.commands.LsEntry;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.core.AppContext;

import mg.SystemFiles;

import app.util.FileHasher;

import app.shell.ShellCommands;

import root.RootUtils;

public class LocalFile extends File implements FileProxy {

  /**
   * Rebuilds instances through the Parcel constructor, which reads path, entry and extras in the
   * order writeToParcel writes them.
   */
  public static final Creator<LocalFile> CREATOR = new Creator<LocalFile>() {
    @Override
    public LocalFile createFromParcel(Parcel in) {
      return new LocalFile(in);
    }

    @Override
    public LocalFile[] newArray(int size) {
      return new LocalFile[size];
    }
  };

  // A lock object instead of synchronizing on "this" (the LocalFile)
  private final Object lock = new Object();

  // Absolute path of this file
  public final String path;
  // Name of this file
  public final String name;

  /**
   * Optional ls result; when set it overrides disk queries, so a file listed with root reports its
   * attributes without further shell calls.
   */
  private LsEntry entry;
  /**
   * Cache of computed values keyed FILE_TYPE, FILE_PERMISSION, MD5, SHA1 and SYMLINK; null until
   * getExtras first runs, and carried through the parcel.
   */
  private Bundle extras;

  /**
   * Every constructor stores the absolute path, so path is absolute even for a relative input such
   * as "a.txt" under the working directory.
   */
  public LocalFile(@NonNull String path) {
    super(path);
    this.path = getAbsolutePath();
    this.name = getName();
  }

  public LocalFile(@NonNull File f) {
    super(f.getAbsolutePath());
    this.path = getAbsolutePath();
    this.name = getName();
  }

  public LocalFile(File dir, String name) {
    super(dir, name);
    this.path = getAbsolutePath();
    this.name = getName();
  }

  public LocalFile(String dirPath, String name) {
    super(dirPath, name);
    this.path = getAbsolutePath();
    this.name = getName();
  }

  /**
   * The entry's path becomes the file path, and the entry then answers the attribute queries.
   */
  public LocalFile(@NonNull LsEntry entry) {
    this(entry.path);
    this.entry = entry;
  }

  protected LocalFile(Parcel in) {
    this(in.readString());
    // Reads must follow writeToParcel's order exactly: string, then entry, then bundle; a bundle
    // written as null reads back as null.
    this.entry = in.readParcelable(LsEntry.class.getClassLoader());
    this.extras = in.readBundle(getClass().getClassLoader());
  }

  /**
   * Resolves the canonical file for the given file, where symlinks are resolved.
   *
   * @param file The symlink file
   * @return The resolved symlink file.
   */
  public static LocalFile resolveCanonical(@NonNull LocalFile file) {
    // The first step may take the entry's canonical path; the returned file has no entry, so later
    // steps ask the file system. The recursion stops once canonicalizing no longer changes the
    // path, e.g. /a to /b, then /b to /b, returns /b.
    final LocalFile canonical = file.getCanonicalFile();
    if (TextUtils.equals(file.path, canonical.path)) {
      return canonical;
    } else {
      return resolveCanonical(canonical);
    }
  }

  public static LocalFile fromPath(@NonNull String path) {
    return resolveCanonical(new LocalFile(path));
  }

  @Override
  public boolean isSymlink() {
    if (entry != null) {
      return entry.isSymlink;
    }
    // Without an entry, any path whose canonical form differs counts as a symlink, including one
    // under a linked parent directory; if canonicalization fails the path is returned unchanged,
    // giving false.
    return !path.equals(getCanonicalPath());
  }

  @NonNull
  @Override
  public LocalFile getAbsoluteFile() {
    // The copy carries neither the entry nor the cached extras.
    return new LocalFile(super.getAbsoluteFile());
  }

  @NonNull
  @Override
  public LocalFile getCanonicalFile() {
    return new LocalFile(getCanonicalPath());
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public boolean exists() {
    // An attached entry counts as proof of existence even when the plain File check cannot see the
    // file.
    return entry != null || super.exists();
  }

  @NonNull
  @Override
  public FileType getFileType() {
    final Bundle extras = getExtras();
    FileType fileType = extras.getParcelable("FILE_TYPE");
    // Two threads may both compute the type here; the lock only serializes the puts, and the last
    // one wins.
    if (fileType == null) {
      fileType = FileType.fromFile(this);
      synchronized (lock) {
        extras.putParcelable("FILE_TYPE", fileType);
      }
    }
    return fileType;
  }

  @NonNull
  @Override
  public String getCanonicalPath() {
    // Never throws: the entry's canonical path wins, then File's, and on IOException the absolute
    // path is returned.
    if (entry != null && entry.canonicalPath != null) {
      return entry.canonicalPath;
    }
    try {
      return super.getCanonicalPath();
    } catch (IOException e) {
      // ignored
    }
    return path;
  }

  @NonNull
  @Override
  public Bundle getExtras() {
    if (extras == null) {
      synchronized (lock) {
        // Checked again under the lock so two threads that both saw null do not each create a
        // bundle.
        if (extras == null) {
          extras = new Bundle();
        }
      }
    }
    return extras;
  }

  @Override
  public boolean isDirectory() {
    if (entry != null) {
      return entry.isDirectory;
    }
    return super.isDirectory();
  }

  public LsEntry getEntry() {
    return entry;
  }

  /**
   * Replaces the entry and returns this for chaining; values already cached in extras are kept,
   * and the monitor is this object, not lock.
   */
  public synchronized LocalFile withEntry(LsEntry entry) {
    this.entry = entry;
    return this;
  }


  public FilePermission getPermission() {
    Bundle extras = getExtras();
    // containsKey rather than a null check, so a lookup that failed and stored null is returned as
    // cached and not retried.
    if (extras.containsKey("FILE_PERMISSION")) {
      return extras.getParcelable("FILE_PERMISSION");
    }

    FilePermission permission = null;

    // Order of sources: the attached entry, then reading the path directly, then, only on
    // IOException with su present, a root ls of the path.
    if (entry != null) {
      permission = FilePermission.fromEntry(entry);
    } else {
      try {
        permission = FilePermission.fromPath(path);
      } catch (IOException e) {
        // fall back to reading the entry with root
        if (RootUtils.isSuAvailable()) {
          LsEntry lsEntry = LsCommands.getEntry(path);
          if (lsEntry != null) {
            permission = FilePermission.fromEntry(lsEntry);
          }
        }
      }
    }

    synchronized (lock) {
      extras.putParcelable("FILE_PERMISSION", permission);
    }

    return permission;
  }


  @Override
  public long lastModified() {
    if (entry != null) {
      return entry.lastModified;
    }
    return super.lastModified();
  }

  @Override
  public long length() {
    if (entry != null) {
      return entry.size;
    }
    return super.length();
  }

  @Override
  public String[] list() {
    // Names come from listFiles, so they follow the same root, plain or SystemFiles route and are
    // null when that listing is null.
    final LocalFile[] files = listFiles();
    if (files == null) {
      return null;
    }
    final int size = files.length;
    final String[] names = new String[size];
    for (int i = 0; i < size; i++) {
      names[i] = files[i].name;
    }
    return names;
  }

  /**
   * Gets the MD5 hash of this file. The MD5 will be empty for directories, or for files that cannot be read when root
   * is not available.
   *
   * @return The MD5 string
   */
  public String getMd5() {
    Bundle extras = getExtras();
    String md5 = extras.getString("MD5");
    // Every outcome, including the empty string, is cached, so a file unreadable now keeps an
    // empty hash later.
    if (md5 == null) {
      if (isDirectory()) {
        md5 = "";
      } else if (canRead()) {
        md5 = FileHasher.md5(this);
      } else if (RootUtils.isSuAvailable()) {
        md5 = ShellCommands.md5(this);
      } else {
        md5 = "";
      }
      synchronized (lock) {
        extras.putString("MD5", md5);
      }
    }
    return md5;
  }

  @Nullable
  @Override
  public LocalFile getParentFile() {
    final String parent = getParent();
    if (parent == null) {
      return null;
    } else {
      // The parent has no entry and no cache of its own.
      return new LocalFile(parent);
    }
  }

  /**
   * Gets the SHA-1 hash of this file. The SHA-1 will be empty for directories, or for files that cannot be read when
   * root is not available.
   *
   * @return The SHA-1 string
   */
  public String getSha1() {
    Bundle extras = getExtras();
    String sha1 = extras.getString("SHA1");
    // Same order as getMd5: empty for directories, direct hashing when readable, the shell with
    // su, otherwise empty.
    if (sha1 == null) {
      if (isDirectory()) {
        sha1 = "";
      } else if (canRead()) {
        sha1 = FileHasher.sha1(this);
      } else if (RootUtils.isSuAvailable()) {
        sha1 = ShellCommands.sha1(this);
      } else {
        sha1 = "";
      }
      synchronized (lock) {
        extras.putString("SHA1", sha1);
      }
    }
    return sha1;
  }

  /**
   * @return A content URI for sharing on API 24 and up, otherwise a file URI
   */
  @NonNull
  public Uri getShareUri() {
    // From API 24 a content URI is built with the app context and FileProvider.authority; older
    // releases get a plain file URI.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      return androidx.core.content.FileProvider.getUriForFile(AppContext.getContext(), FileProvider.authority, this);
    }
    return Uri.fromFile(this);
  }

  /**
   * Gets the symlink target. If the path is not a symlink, this will be the canonical path.
   *
   * @return The symlink target
   */
  @NonNull
  @Override
  public String getSymlinkTarget() {
    final Bundle extras = getExtras();
    String symlink = extras.getString("SYMLINK");
    if (symlink == null) {
      // Follows every link in a chain to its end, so a non-symlink yields its canonical path; this
      // put does not take the lock.
      final LocalFile symlinkFile = resolveCanonical(this);
      symlink = symlinkFile.path;
      extras.putString("SYMLINK", symlink);
    }
    return symlink;
  }

  @Override
  public LocalFile[] listFiles() {
    // Root listing: children are built from ls entries, so their attributes need no further
    // access.
    if (LsCommands.requiresRoot(this)) {
      // The separator is appended to the directory path before it is passed to ls.
      final List<LsEntry> entries = LsCommands.list(true, path + File.separator);
      if (entries == null) {
        return null;
      }
      int size = entries.size();
      LocalFile[] files = new LocalFile[size];
      for (int i = 0; i < size; i++) {
        files[i] = new LocalFile(entries.get(i));
      }
      return files;
    } else if (canRead()) {
      String[] list = super.list();
      if (list == null) {
        return null;
      }
      final int length = list.length;
      final LocalFile[] files = new LocalFile[length];
      for (int i = 0; i < length; i++) {
        // Children are built from this directory and each name, so their paths come out absolute.
        files[i] = new LocalFile(this, list[i]);
      }
      return files;
    } else {
      // Used when root is not required and the directory is not readable.
      return SystemFiles.listChildren(this);
    }
  }

  @Override
  public String toString() {
    return path;
  }

  @Override
  public String[] list(FilenameFilter filter) {
    String names[] = list();
    // A null filter returns the unfiltered names; a null listing stays null.
    if (names == null || filter == null) {
      return names;
    }
    List<String> v = new ArrayList<>();
    for (int i = 0; i < names.length; i++) {
      if (filter.accept(this, names[i])) {
        v.add(names[i]);
      }
    }
    return v.toArray(new String[v.size()]);
  }

  @Override
  public LocalFile[] listFiles(FileFilter filter) {
    LocalFile[] names = listFiles();
    if (names == null) {
      return null;
    }
    List<LocalFile> v = new ArrayList<>();
    for (LocalFile name : names) {
      // The filter receives each child LocalFile; a null filter keeps every child.
      if (filter == null || filter.accept(name)) {
        v.add(name);
      }
    }
    return v.toArray(new LocalFile[v.size()]);
  }

  @Override
  public LocalFile[] listFiles(FilenameFilter filter) {
    LocalFile[] names = listFiles();
    if (names == null) {
      return null;
    }
    List<LocalFile> v = new ArrayList<>();
    for (LocalFile name : names) {
      // The filter gets this directory and the child's bare name, matching the FilenameFilter
      // contract.
      if (filter == null || filter.accept(this, name.name)) {
        v.add(name);
      }
    }
    return v.toArray(new LocalFile[v.size()]);
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Order here must match the Parcel constructor; extras is written as is, null if no cached
    // value was ever requested.
    dest.writeString(path);
    dest.writeParcelable(entry, flags);
    dest.writeBundle(extras);
  }
}
