/*
 * Locates command-line binaries and storage paths on a rooted device, and runs su commands with
 * the relevant mounts temporarily writable. Binary lookup walks a fixed order: /system/bin, the
 * multi-call toolsets, the storage binary directories, then the app's files directory. The primary
 * storage path is probed once with a root write test and cached, and later path rewriting reuses
 * it. Mount helpers remount read-only points as rw, run the commands, and restore ro only where
 * the rw remount reported success.
 */
package root;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jrummyapps.android.roottools.box.BusyBox;
import com.jrummyapps.android.roottools.box.ToolBox;
import com.jrummyapps.android.roottools.box.ToyBox;
import com.jrummyapps.android.roottools.box.UtilityBox;
import com.jrummyapps.android.roottools.checks.RootCheck;
import com.jrummyapps.android.roottools.checks.SuCheck;
import com.jrummyapps.android.storage.MountPoint;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import app.core.AppContext;
import app.report.Shell;
import app.report.ValidationResult;
import storage.StorageManager2;
import storage.StorageUtils;
import storage.StorageVolume2;

public class RootUtils {

  /**
   * Filled lazily by the synchronized getPrimaryStoragePath and reused for the life of the
   * process; never cleared.
   */
  private static String cachedStoragePath;

  /**
   * Returns the first existing match; with no match the input comes back unchanged, so a miss
   * cannot be told from a hit by a null check.
   */
  public static String resolveFilePath(String path) {
    // check for binary in storage directories
    for (String dir : StorageUtils.BINARY_PATHS) {
      File file = new File(dir, path);
      if (file.exists()) return file.getAbsolutePath();
    }

    // check for binary in app's private storage
    Context context = AppContext.getContext();
    if (context != null) {
      File file = new File(context.getFilesDir(), path);
      if (file.exists()) return file.getAbsolutePath();
    }

    // unable to resolve file
    return path;
  }

  public static File toPrimaryStorageFile(@NonNull File file) {
    String path = file.getAbsolutePath();

    for (StorageVolume2 volume : StorageManager2.getInstance().getVolumes()) {
      // Appending the separator keeps a volume at /storage/emulated from matching a sibling such
      // as /storage/emulatedX/a.
      if (volume.getType() == StorageVolume2.Type.PRIMARY
          && path.startsWith(volume.getPath() + File.separator)) {
        // For example, /storage/emulated/0/a.txt on volume /storage/emulated/0 with a cached path
        // of /sdcard becomes /sdcard/a.txt.
        return new File(path.replace(volume.getPath(), getPrimaryStoragePath()));
      }
    }

    // Files under no primary volume come back as the same object.
    return file;
  }

  public static String resolvePath(@NonNull File file) {
    return toPrimaryStorageFile(file).getAbsolutePath();
  }

  @SuppressLint("SdCardPath")
  public static synchronized String getPrimaryStoragePath() {
    // Synchronized, so concurrent first calls run the root probe only once.
    if (cachedStoragePath == null) {
      // attempt to determine if the volume is mounted/mapped as "rw"
      for (StorageVolume2 volume : StorageManager2.getInstance().getVolumes()) {
        if (volume.getType() != StorageVolume2.Type.PRIMARY) continue;
        // A random hex file name keeps the probe from clashing with an existing file.
        File testPath = new File(volume.getPath(),
            Long.toHexString(Double.doubleToLongBits(Math.random())) + ".tmp");
        ValidationResult result = Shell.SU.run("echo 'test' > \"" + testPath.getAbsolutePath()
            + "\"");
        // A normal delete is tried first; root rm is used only when that fails, for example when
        // the file was created by root.
        if (testPath.exists() && !testPath.delete()) {
          Shell.SU.run("rm \"" + testPath.getAbsolutePath() + "\"");
        }
        // A volume counts as writable when the root echo succeeded, whatever happened to the
        // cleanup.
        if (result.isOk()) {
          cachedStoragePath = volume.getPath();
          break;
        }
      }
      // fall back to the external storage directory
      if (cachedStoragePath == null) {
        File file = StorageUtils.getExternalStorageDir();
        if (file != null) {
          cachedStoragePath = file.getAbsolutePath();
        } else {
          // Last resort when no primary volume passed the probe and no external storage directory
          // is known.
          cachedStoragePath = "/sdcard";
        }
      }
    }
    return cachedStoragePath;
  }

  @Nullable
  public static String findBinary(@NonNull String binaryName) {
    // command exists in system
    File file = new File("/system/bin", binaryName);
    // Only this system copy must be executable; every later location is accepted on existence
    // alone.
    if (file.exists() && file.canExecute()) return file.getAbsolutePath();

    // ToyBox is stock on Android 6+
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      ToyBox toybox = ToyBox.getInstance();
      if (toybox.exists() && toybox.hasCommand(binaryName)) {
        return toybox.buildCommand(binaryName);
      }
    }

    // check BusyBox
    BusyBox busybox = BusyBox.getInstance();
    if (busybox.exists() && busybox.hasCommand(binaryName)) {
      return busybox.buildCommand(binaryName);
    }

    // Always check if ToyBox or BusyBox has the command first before attempting to use ToolBox
    ToolBox toolbox = ToolBox.getInstance();
    if (toolbox.exists() && toolbox.hasCommand(binaryName)) {
      return toolbox.buildCommand(binaryName);
    }

    // check for binary in storage directories
    for (String dir : StorageUtils.BINARY_PATHS) {
      file = new File(dir, binaryName);
      if (file.exists()) return file.getAbsolutePath();
    }

    // check for binary in app's private storage
    Context context = AppContext.getContext();
    if (context != null) {
      file = new File(context.getFilesDir(), binaryName);
      if (file.exists()) return file.getAbsolutePath();
    }

    // unable to find command
    return null;
  }

  @Nullable
  public static String findFirstBinary(String... binaries) {
    String path;
    for (String binary : binaries) {
      path = findBinary(binary);
      if (path != null) return path;
    }
    return null;
  }

  public static Set<String> findAllBinaries(String binaryName) {
    // An insertion-ordered set keeps findBinary's priority order and drops duplicate strings from
    // different sources.
    Set<String> set = new LinkedHashSet<>();
    // check system
    File file = new File("/system/bin", binaryName);
    // Unlike findBinary, this check does not require the file to be executable.
    if (file.exists()) set.add(file.getAbsolutePath());
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      ToyBox toybox = ToyBox.getInstance();
      if (toybox.exists() && toybox.hasCommand(binaryName)) {
        set.add(toybox.buildCommand(binaryName));
      }
    }
    BusyBox busyBox = BusyBox.getInstance();
    if (busyBox.exists() && busyBox.hasCommand(binaryName)) {
      set.add(busyBox.buildCommand(binaryName));
    }
    ToolBox toolbox = ToolBox.getInstance();
    if (toolbox.exists() && toolbox.hasCommand(binaryName)) {
      set.add(toolbox.buildCommand(binaryName));
    }
    for (String dir : StorageUtils.BINARY_PATHS) {
      file = new File(dir, binaryName);
      if (file.exists()) set.add(file.getAbsolutePath());
    }
    // check /data/data/<package>/files/
    Context context = AppContext.getContext();
    if (context != null) {
      file = new File(context.getFilesDir(), binaryName);
      if (file.exists()) set.add(file.getAbsolutePath());
    }
    return set;
  }

  /**
   * Prefers BusyBox, then ToyBox on Android 6+; otherwise returns ToolBox without checking that it
   * exists.
   */
  public static UtilityBox getUtilityBox() {
    BusyBox busyBox = BusyBox.getInstance();
    if (busyBox.exists()) {
      return busyBox;
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      ToyBox toybox = ToyBox.getInstance();
      if (toybox.exists()) {
        return toybox;
      }
    }
    return ToolBox.getInstance();
  }

  public static boolean isDeviceRooted() {
    return RootCheck.getDefault().hasUidZero;
  }

  public static boolean isSuAvailable() {
    return SuCheck.getDefault().executable;
  }

  /** Execute shell commands with the mounting point of the given file set as "r/w". */
  public static ValidationResult executeWithWritableMount(File path, String... commands) {
    // Stays false when the mount is already writable, cannot be found or fails to remount, so ro
    // is restored only after a successful rw remount.
    boolean remounted = false;
    MountPoint mountPoint = null;
    try {
      mountPoint = MountPoint.findMountPoint(path.getAbsolutePath());
      if (mountPoint.isReadOnly()) {
        remounted = mountPoint.remount("rw");
      }
    } catch (MountPoint.MountPointException e) {
    }
    // The commands run even when the mount point could not be found or made writable.
    ValidationResult result = Shell.SU.run(commands);
    if (remounted) {
      mountPoint.remount("ro");
    }
    return result;
  }

  /**
   * Execute shell commands with the mounting point of each <code>File</code> item set as "r/w".
   */
  public static ValidationResult executeWithWritableMounts(File[] paths, String... commands) {
    // Mount points that compare equal are kept once, so several files on one mount cause only one
    // remount.
    Set<MountPoint> mounts = new LinkedHashSet<>();

    // discover all mounting points
    for (File path : paths) {
      try {
        mounts.add(MountPoint.findMountPoint(path.getAbsolutePath()));
      } catch (MountPoint.MountPointException e) {
      }
    }

    // remount all of these mounting points as "rw"
    Map<MountPoint, Boolean> remounted = new LinkedHashMap<>();
    for (MountPoint mountPoint : mounts) {
      if (mountPoint.isReadOnly()) {
        // Records whether each remount succeeded, so only those are switched back afterwards.
        remounted.put(mountPoint, mountPoint.remount("rw"));
      }
    }

    // execute the commands
    ValidationResult result = Shell.SU.run(commands);

    // remount all mounting points that were successfully remounted as "rw" back to being "ro"
    for (Map.Entry<MountPoint, Boolean> next : remounted.entrySet()) {
      // The Boolean value is unboxed here; only entries that are true are remounted read-only.
      if (next.getValue()) {
        next.getKey().remount("ro");
      }
    }

    return result;
  }
}
