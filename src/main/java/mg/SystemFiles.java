/*
 * Builds a listing from known absolute paths: every storage volume path plus the app's data
 * directory. It keeps the paths that lie below the requested directory and takes the first path
 * component after it as the child's name.
 */
package mg;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jrummyapps.android.files.LocalFile;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import app.core.AppContext;
import storage.StorageManager2;
import storage.StorageVolume2;

/**
 * Lists a directory that can be neither read nor listed with root, from the folders known to be
 * reachable below it: the storage volumes and the app's own data folder. So "/storage" shows
 * "/storage/emulated" and the SD card, and "/storage/emulated" shows "0".
 */
public final class SystemFiles {

  private SystemFiles() {
  }

  /**
   * @return the reachable children of the directory, or null when none are known
   */
  @Nullable
  public static LocalFile[] listChildren(@NonNull LocalFile dir) {
    List<String> known = new ArrayList<>();
    for (StorageVolume2 volume : StorageManager2.getInstance().getVolumes()) {
      known.add(volume.getPath());
    }
    Context context = AppContext.getContext();
    // Without a context, only the volume paths are used.
    if (context != null) {
      known.add(context.getApplicationInfo().dataDir);
    }
    // Root already ends in a separator, so adding another one would give "//".
    String prefix = dir.path.equals("/") ? "/" : dir.path + File.separator;
    // A LinkedHashSet drops duplicates and keeps the order they were found in. Two volumes under
    // /storage/emulated therefore yield one "emulated".
    Set<String> names = new LinkedHashSet<>();
    for (String path : known) {
      // The length check drops a known path equal to the prefix. For dir /storage and volume
      // /storage/emulated/0, the name is "emulated".
      if (path.startsWith(prefix) && path.length() > prefix.length()) {
        names.add(path.substring(prefix.length()).split(File.separator)[0]);
      }
    }
    if (names.isEmpty()) {
      return null;
    }
    LocalFile[] files = new LocalFile[names.size()];
    int i = 0;
    for (String name : names) {
      files[i++] = new LocalFile(dir, name);
    }
    return files;
  }
}
