/*
 * Creates, deletes, moves and copies local files with java.io first. When that fails on a
 * removable volume from Lollipop on, it falls back to DocumentFile access from
 * StorageAccessManager. move builds on rename, copy and delete. copy and delete recurse through
 * directories, calling mkdirs or delete for each level. Every method returns a boolean except
 * move, which throws.
 */
package mg;

import android.os.Build;

import androidx.annotation.NonNull;
import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.util.FileHasher;
import app.util.IoUtils;
import storage.StorageUtils;
import storage.access.StorageAccessManager;

/**
 * File changes without root, through java.io. On a removable volume that refuses them they go
 * through the folder access the user granted ({@link StorageAccessManager}). Callers add their
 * own root fallbacks.
 */
public final class FileOperations {

  private FileOperations() {
  }

  /**
   * Makes the directory and its missing parents.
   *
   * @return true when the directory exists afterwards
   */
  public static boolean mkdirs(@NonNull File dir) {
    // An existing directory counts as success, so repeated calls return true.
    if (dir.isDirectory() || dir.mkdirs()) {
      return true;
    }
    if (usesDocuments(dir)) {
      // Reached only when java.io could not create the directory. Success requires that the
      // resulting document is a directory.
      DocumentFile document = StorageAccessManager.getInstance().getOrCreateDocument(dir);
      return document != null && document.isDirectory();
    }
    return false;
  }

  /**
   * Deletes the file, or the directory with everything in it (links are removed, not followed).
   *
   * @return true when it is gone
   */
  public static boolean delete(@NonNull File file) {
    // A link to a directory is not entered, so the files it points to are never removed. Only the
    // link itself is deleted below.
    if (file.isDirectory() && !isLink(file)) {
      File[] children = file.listFiles();
      if (children != null) {
        for (File child : children) {
          // Child results are ignored. A child that remains makes the parent's own delete fail
          // below.
          delete(child);
        }
      }
    }
    // A file that is already gone counts as deleted, so deleting a missing path returns true.
    if (file.delete() || !file.exists()) {
      return true;
    }
    if (usesDocuments(file)) {
      DocumentFile document = StorageAccessManager.getInstance().getDocumentFile(file);
      return document != null && document.delete();
    }
    return false;
  }

  /**
   * Renames the file, or copies it and deletes the source when it goes to another volume.
   */
  public static void move(@NonNull File source, @NonNull File target) throws IOException {
    // When renaming fails, for example across volumes, the copy-and-delete path below takes over.
    if (source.renameTo(target)) {
      return;
    }
    // The source is deleted only after a full copy. If that delete fails, both copies remain and
    // an IOException is thrown.
    if (!copy(source, target) || !delete(source)) {
      throw new IOException("Error moving " + source + " to " + target);
    }
  }

  /**
   * Copies the file, or the directory with everything in it, keeping the modified times.
   *
   * @return false when anything could not be read or written
   */
  public static boolean copy(@NonNull File source, @NonNull File target) {
    if (source.isDirectory()) {
      if (!mkdirs(target)) {
        return false;
      }
      // A null list means the directory could not be read.
      String[] names = source.list();
      if (names == null) {
        return false;
      }
      for (String name : names) {
        // Stops at the first failure, leaving whatever was already copied in the target.
        if (!copy(new File(source, name), new File(target, name))) {
          return false;
        }
      }
    } else {
      InputStream in = null;
      OutputStream out = null;
      try {
        in = FileHasher.openInputStream(source);
        // The finally block closes both streams whether or not the copy worked.
        out = FileHasher.openOutputStream(target);
        IoUtils.copy(in, out);
      } catch (IOException e) {
        return false;
      } finally {
        IoUtils.closeQuietly(in);
        IoUtils.closeQuietly(out);
      }
    }
    // Also runs for directories, after their contents are written, so writing the children does
    // not change the directory's time afterwards.
    target.setLastModified(source.lastModified());
    return true;
  }

  private static boolean usesDocuments(File file) {
    // Document access uses tree URIs, which arrived in Lollipop, so older releases never take this
    // path.
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && StorageUtils.isOnRemovableStorage(file);
  }

  private static boolean isLink(File file) {
    try {
      File parent = file.getParentFile();
      // Only the parent is made canonical, so a link as the last component keeps its own name. For
      // example, /a/link pointing to /b resolves to /b, which differs from /a/link.
      File inCanonicalParent = parent == null ? file : new File(parent.getCanonicalFile(), file.getName());
      return !inCanonicalParent.getCanonicalPath().equals(inCanonicalParent.getAbsolutePath());
    } catch (IOException e) {
      // A path that cannot be resolved is treated as not a link, so its directory contents are
      // deleted.
      return false;
    }
  }
}
