/*
 * Builds the volume list afresh on every getVolumes call from the system's primary storage folder
 * and the app's external files folders. It then adds the well-known alias paths that resolve to
 * the primary folder. Callers such as StorageUtils rely on the order: primary at index 0,
 * removable volumes after it, aliases last.
 */
package storage;

import android.content.Context;
import android.os.Environment;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.core.AppContext;

/**
 * This device's storage volumes, read afresh on each call so a card put in later shows up.
 */
public class StorageManager2 {

  /** Links that Android versions keep to the primary volume. */
  private static final String[] PRIMARY_VARIANTS = {
      "/sdcard", "/mnt/sdcard", "/storage/self/primary", "/storage/emulated/legacy"
  };

  private static final StorageManager2 instance = new StorageManager2();

  public static StorageManager2 getInstance() {
    return instance;
  }

  /**
   * @return the primary volume first, then the removable volumes in the system's order, then the
   *     {@link VariantStorage} paths of the primary volume
   */
  @NonNull
  public List<StorageVolume2> getVolumes() {
    List<StorageVolume2> volumes = new ArrayList<>();
    File primaryDir = Environment.getExternalStorageDirectory();
    StorageVolume2 primary = new StorageVolume2(primaryDir, StorageVolume2.Type.PRIMARY);
    volumes.add(primary);
    Context context = AppContext.getContext();
    if (context != null) {
      // The app's folder on each volume is <volume>/Android/data/<package>/files; the first one
      // is on the primary volume.
      File[] dirs = ContextCompat.getExternalFilesDirs(context, null);
      // Index 0 is the primary volume, already added; an entry can be null for a volume that is
      // not mounted.
      for (int i = 1; i < dirs.length; i++) {
        if (dirs[i] == null) continue;
        String path = dirs[i].getAbsolutePath();
        int index = path.indexOf("/Android/data/");
        // The volume root is the part before /Android/data/, so
        // <card>/Android/data/<package>/files gives <card>; a path without that part, or starting
        // with it, is skipped.
        if (index > 0) {
          volumes.add(new StorageVolume2(new File(path.substring(0, index)), StorageVolume2.Type.REMOVABLE));
        }
      }
    }
    String primaryPath = canonicalPath(primaryDir);
    for (String variant : PRIMARY_VARIANTS) {
      File file = new File(variant);
      // An alias is kept only when it exists, is not the primary path itself, and resolves to the
      // same canonical path as the primary folder.
      if (!variant.equals(primary.getPath()) && file.exists() && canonicalPath(file).equals(primaryPath)) {
        volumes.add(new VariantStorage(file, primary));
      }
    }
    return volumes;
  }

  private static String canonicalPath(File file) {
    try {
      return file.getCanonicalPath();
    } catch (IOException e) {
      // Falls back to the unresolved path, so one unreadable link does not fail the whole list.
      return file.getAbsolutePath();
    }
  }
}
