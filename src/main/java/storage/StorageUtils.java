/*
 * Answers where a path lives by matching it against the volume list from StorageManager2, read
 * afresh on each call; most checks here build on getStorageVolume. A path outside every volume and
 * outside the app's own data folder counts as needing root, and hasPermissions and
 * supportsSymlinks give that same answer. The indexed root and inside checks count only real
 * volumes and skip aliases. So index 0 is the primary volume, and 1 and 2 are the removable ones
 * in the system's order.
 */
package storage;

import android.os.StatFs;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdaza.root.browserfree.R;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import app.core.AppContext;

/**
 * Questions about where a file lives: on which volume, whether it is outside user storage (and so
 * needs root), and where binaries are kept.
 */
public final class StorageUtils {

  /**
   * Folders where binaries such as su are kept: the usual su places, then the folders on PATH.
   */
  public static final String[] BINARY_PATHS;

  static {
    // The set keeps the order given and drops repeats, so a PATH entry such as /system/bin is not
    // searched twice.
    Set<String> paths = new LinkedHashSet<>(Arrays.asList(
        "/sbin", "/system/bin", "/system/xbin", "/su/bin", "/su/xbin", "/system/sbin", "/vendor/bin",
        "/data/local/xbin", "/data/local/bin", "/data/local", "/system/bin/failsafe"));
    // The process's PATH when the class loads; empty pieces from '::' or a trailing colon are
    // skipped.
    String path = System.getenv("PATH");
    if (path != null) {
      for (String dir : path.split(":")) {
        if (!dir.isEmpty()) paths.add(dir);
      }
    }
    BINARY_PATHS = paths.toArray(new String[0]);
  }

  private StorageUtils() {
  }

  /**
   * @return the first file of that name in {@link #BINARY_PATHS}, or null
   */
  @Nullable
  public static File findBinary(@NonNull String name) {
    for (String dir : BINARY_PATHS) {
      File file = new File(dir, name);
      // Only regular files count; a folder with that name is passed over.
      if (file.isFile()) return file;
    }
    return null;
  }

  @NonNull
  public static File getExternalStorageDir() {
    return android.os.Environment.getExternalStorageDirectory();
  }

  /**
   * @return the volume whose folder is or holds {@code path} (the deepest one), or null when the
   *     path is outside user storage
   */
  @Nullable
  public static StorageVolume2 getStorageVolume(@NonNull String path) {
    StorageVolume2 found = null;
    // Each call asks StorageManager2 for a new list, so every question reads the volumes again.
    for (StorageVolume2 volume : StorageManager2.getInstance().getVolumes()) {
      String root = volume.getPath();
      // The separator test keeps /storage/emulated/01 from matching /storage/emulated/0, and the
      // length test picks the deepest match when one volume's folder lies inside another's.
      if ((path.equals(root) || path.startsWith(root + File.separator))
          && (found == null || root.length() > found.getPath().length())) {
        found = volume;
      }
    }
    return found;
  }

  public static long getTotalBytes(@NonNull StatFs statFs) {
    // Both factors are long, so the product does not overflow int on large volumes.
    return statFs.getBlockCountLong() * statFs.getBlockSizeLong();
  }

  public static long getAvailableBytes(@NonNull StatFs statFs) {
    return statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong();
  }

  /**
   * @return true for a path outside user storage and the app's own folder (/system, /data, ...):
   *     it keeps owners and modes, is not in the media store, and its changes may need root
   */
  public static boolean requiresRoot(@NonNull File file) {
    String path = file.getAbsolutePath();
    // The parent of the files folder is the app's data folder, whose contents need no root though
    // they lie outside user storage; AppContext must be initialised.
    String appDir = AppContext.getContext().getFilesDir().getParent();
    return getStorageVolume(path) == null && !path.equals(appDir) && !path.startsWith(appDir + File.separator);
  }

  /**
   * @return true when the file's filesystem keeps Unix owners and modes
   */
  public static boolean hasPermissions(@NonNull File file) {
    // Same test as requiresRoot: user storage and the app's folder count as not keeping owners and
    // modes.
    return requiresRoot(file);
  }

  /**
   * @return true when a symbolic link can be made beside this file (user storage cannot hold links)
   */
  public static boolean supportsSymlinks(@NonNull File file) {
    return requiresRoot(file);
  }

  public static boolean isEmulated(@NonNull File file) {
    StorageVolume2 volume = getStorageVolume(file.getAbsolutePath());
    // Only a primary volume can be emulated; see StorageVolume2.isEmulated.
    return volume != null && volume.isEmulated();
  }

  public static boolean isOnRemovableStorage(@NonNull File file) {
    StorageVolume2 volume = getStorageVolume(file.getAbsolutePath());
    // An alias takes its volume's type, so a path under /sdcard is judged as primary storage.
    return volume != null && volume.getType() == StorageVolume2.Type.REMOVABLE;
  }

  /**
   * @return true for the folder of a volume
   */
  public static boolean isStorageDirectory(@NonNull File file) {
    StorageVolume2 volume = getStorageVolume(file.getAbsolutePath());
    // Also true for an alias's own folder, such as /sdcard, since aliases are in the volume list.
    return volume != null && volume.getPath().equals(file.getAbsolutePath());
  }

  /**
   * @return true for the file system's root, "/"
   */
  public static boolean isSpecialDirectory(@NonNull File file) {
    return "/".equals(file.getAbsolutePath());
  }

  /** The device's own storage. */
  public static boolean isPrimaryStorageRoot(@NonNull File file) {
    return isRoot(file, 0);
  }

  /** The first SD card. */
  public static boolean isSecondaryStorageRoot(@NonNull File file) {
    return isRoot(file, 1);
  }

  /** The next removable volume, e.g. a USB drive. */
  public static boolean isTertiaryStorageRoot(@NonNull File file) {
    return isRoot(file, 2);
  }

  /** Below the folder of the device's own storage. */
  public static boolean isInPrimaryStorage(@NonNull File file) {
    return isInside(file, 0);
  }

  public static boolean isInSecondaryStorage(@NonNull File file) {
    return isInside(file, 1);
  }

  public static boolean isInTertiaryStorage(@NonNull File file) {
    return isInside(file, 2);
  }

  /**
   * @return the name of the volume holding the file ("Internal storage", "SD card"), or the root
   *     directory's name for a file outside user storage
   */
  @NonNull
  public static String getStorageName(@NonNull File file) {
    StorageVolume2 volume = getStorageVolume(file.getAbsolutePath());
    if (volume == null) {
      // Files outside every volume, the app's data folder included, get this name.
      return AppContext.getContext().getString(R.string.root_directory);
    }
    return volume.getDescription();
  }

  /**
   * @return the file with its links resolved, or the file itself when they cannot be
   */
  @NonNull
  public static File resolveFile(@NonNull File file) {
    try {
      return file.getCanonicalFile();
    } catch (IOException e) {
      return file;
    }
  }

  /** Volume {@code index} in the device's order, variants left out, or null. */
  @Nullable
  private static StorageVolume2 volume(int index) {
    int i = 0;
    for (StorageVolume2 volume : StorageManager2.getInstance().getVolumes()) {
      // The counter moves only for real volumes, because && skips i++ for a VariantStorage; with
      // the primary volume and one card, index 1 is the card and index 2 gives null.
      if (!(volume instanceof VariantStorage) && i++ == index) return volume;
    }
    return null;
  }

  private static boolean isRoot(File file, int index) {
    StorageVolume2 volume = volume(index);
    // Exact match on the absolute path, so an alias folder such as /sdcard is not the primary root
    // here.
    return volume != null && volume.getPath().equals(file.getAbsolutePath());
  }

  private static boolean isInside(File file, int index) {
    StorageVolume2 volume = volume(index);
    // Strictly below the folder: the folder itself gives false, and a path given through an alias
    // does not match.
    return volume != null && file.getAbsolutePath().startsWith(volume.getPath() + File.separator);
  }
}
