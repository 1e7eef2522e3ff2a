/*
 * Holds a volume's mount folder and its type, and derives from them the path, whether the volume
 * is emulated, and its display name. StorageManager2 creates one per volume, and StorageUtils
 * matches paths against getPath.
 */
package storage;

import android.os.Environment;

import androidx.annotation.NonNull;

import com.valdaza.root.browserfree.R;

import java.io.File;

import app.core.AppContext;

/**
 * One storage volume of this device: the folder it is mounted at and its kind.
 */
public class StorageVolume2 {

  public enum Type {
    /** The device's own shared storage. */
    PRIMARY,
    /** An SD card or USB drive. */
    REMOVABLE
  }

  private final File file;
  private final Type type;

  public StorageVolume2(@NonNull File file, @NonNull Type type) {
    this.file = file;
    this.type = type;
  }

  @NonNull
  public File getFile() {
    return file;
  }

  @NonNull
  public String getPath() {
    // Absolute but not canonical, so an alias and the folder it leads to give different paths.
    return file.getAbsolutePath();
  }

  @NonNull
  public Type getType() {
    return type;
  }

  /**
   * @return true for shared storage that the system emulates on top of its data partition
   */
  public boolean isEmulated() {
    // A removable volume always gives false; a primary one asks the system.
    return type == Type.PRIMARY && Environment.isExternalStorageEmulated();
  }

  /**
   * @return the name shown for this volume ("Internal storage", "SD card")
   */
  @NonNull
  public String getDescription() {
    // Primary gives the internal storage name and every removable volume the SD card name;
    // AppContext must be initialised.
    return AppContext.getContext().getString(type == Type.PRIMARY ? R.string.internal_storage : R.string.sdcard);
  }
}
