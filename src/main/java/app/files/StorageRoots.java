/*
 * Decides once, when the class is first loaded, whether root file access is possible. su must be
 * available, and BusyBox or, from Android M on, ToyBox must exist. rootDir is then the filesystem
 * root; otherwise it is external storage.
 */
package app.files;

import android.os.Build;
import android.os.Environment;

import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.roottools.box.BusyBox;
import com.jrummyapps.android.roottools.box.ToyBox;

import root.RootUtils;

public class StorageRoots {

  private static final boolean hasToyBox = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ToyBox.getInstance().exists();
  private static final boolean hasBusyBox = BusyBox.getInstance().exists();

  public static final boolean canUseRootFiles = RootUtils.isSuAvailable() && (hasBusyBox || hasToyBox);
  public static final LocalFile rootDir = canUseRootFiles ? new LocalFile("/") : new LocalFile(Environment.getExternalStorageDirectory());
  public static final LocalFile externalStorageDir = new LocalFile(Environment.getExternalStorageDirectory());
}
