/*
 * Package lookups through the PackageManager: whether a package is installed, package info read
 * from an APK file, and one shared cache of app and activity labels keyed so each label is loaded
 * only once.
 */
package app.util;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.core.AppContext;
import exceptions.PackageLookupException;

/** Looks up installed apps and APK files. */
public final class PackageNames {

  private PackageNames() {
  }

  public static boolean isInstalled(String packageName) {
    try {
      // Flags 0 asks for the bare info; only whether the call throws matters here.
      AppContext.getContext().getPackageManager().getPackageInfo(packageName, 0);
      return true;
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
  }

  /**
   * @return the package info of an APK file, its application info pointing at the file so its label
   * and icon can be loaded.
   * @throws PackageLookupException if the file can't be read as an APK.
   */
  public static PackageInfo getPackageInfo(File apk, int flags) throws PackageLookupException {
    PackageInfo info = AppContext.getContext().getPackageManager().getPackageArchiveInfo(apk.getPath(), flags);
    if (info == null) {
      throw new PackageLookupException("Cannot read the package of " + apk);
    }
    // Pointing both source paths at the file lets loadLabel and loadIcon read the resources of the
    // APK itself, which is not installed.
    if (info.applicationInfo != null) {
      info.applicationInfo.sourceDir = apk.getPath();
      info.applicationInfo.publicSourceDir = apk.getPath();
    }
    return info;
  }

  /** Gives the labels of apps and activities, each loaded once. */
  public static final class LabelResolver {

    /**
     * One cache for the whole process, created eagerly when the class loads.
     */
    private static final LabelResolver instance = new LabelResolver();

    private final Map<String, String> labels = new ConcurrentHashMap<>();

    public static LabelResolver getInstance() {
      return instance;
    }

    public String getLabel(ApplicationInfo info) {
      // The source path is part of the key, so two APK files of one package, or an APK and the
      // installed app, keep separate labels, as in "/sdcard/x.apk:com.example".
      return getLabel(info.sourceDir + ":" + info.packageName, info);
    }

    public String getLabel(ResolveInfo info) {
      // Activities are keyed by package and class, as in "com.example/com.example.Main", so the
      // activities of one app keep their own labels.
      return getLabel(info.activityInfo.packageName + "/" + info.activityInfo.name, info);
    }

    private String getLabel(String key, Object info) {
      String label = labels.get(key);
      if (label == null) {
        PackageManager pm = AppContext.getContext().getPackageManager();
        // String.valueOf turns the loaded CharSequence into a plain string, dropping any styling,
        // before it is cached.
        label = String.valueOf(info instanceof ResolveInfo
            ? ((ResolveInfo) info).loadLabel(pm) : ((ApplicationInfo) info).loadLabel(pm));
        labels.put(key, label);
      }
      return label;
    }
  }

}
