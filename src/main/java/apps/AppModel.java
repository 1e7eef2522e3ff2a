/*
 * Holds the path of an APK file whose icon Glide loads.
 */
package apps;

/**
 * Glide model for the icon of an APK file.
 */
public class AppModel {

  public final String apkPath;

  public AppModel(String apkPath) {
    this.apkPath = apkPath;
  }
}
