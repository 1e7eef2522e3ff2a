/*
 * Marks a volume entry that is an alias path of another entry. It reports the alias folder as its
 * path and the type of the volume it leads to, while getRealFile gives that volume's folder.
 */
package storage;

import androidx.annotation.NonNull;

import java.io.File;

/**
 * Another path to a volume that is already listed, e.g. /sdcard for /storage/emulated/0.
 */
public class VariantStorage extends StorageVolume2 {

  private final StorageVolume2 real;

  public VariantStorage(@NonNull File file, @NonNull StorageVolume2 real) {
    super(file, real.getType());
    this.real = real;
  }

  /**
   * @return the root folder of the volume this path leads to
   */
  @NonNull
  public File getRealFile() {
    return real.getFile();
  }
}
