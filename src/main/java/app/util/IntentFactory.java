/*
 * Builds, but does not start, the intents used to open links, the app's store page, an app's
 * system settings screen and the package installer; callers hand them to startActivity.
 */
package app.util;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.jrummyapps.android.files.LocalFile;

/** Intents the app starts to reach other apps. */
public final class IntentFactory {

  private IntentFactory() {
  }

  public static Intent newViewIntent(String url) {
    return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
  }

  /** @return an intent to the app's store page (to install or rate it). */
  public static Intent newMarketIntent(String packageName) {
    // The store page is an ordinary web link, so whichever app handles such links opens it.
    return newViewIntent("https://play.google.com/store/apps/details?id=" + packageName);
  }

  /** @return an intent to the system's details screen of an installed app. */
  public static Intent createAppInfoIntent(String packageName) {
    return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + packageName));
  }

  /** @return an intent to install the APK at the path. */
  public static Intent createInstallIntent(String apkPath) {
    // The read grant lets the installer open the file's uri, and the MIME type is the one the
    // platform's installer answers to.
    return new Intent(Intent.ACTION_VIEW)
        .setDataAndType(new LocalFile(apkPath).getShareUri(), "application/vnd.android.package-archive")
        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
  }

}
