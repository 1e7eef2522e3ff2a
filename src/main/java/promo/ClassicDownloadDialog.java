/*
 * Decides at launch whether to offer the classic app. If so, it shows a dialog whose download
 * button logs an event and opens a market intent for that package.
 */
package promo;

import android.app.Activity;
import android.content.ActivityNotFoundException;

import androidx.appcompat.app.AlertDialog;

import com.valdaza.root.browserfree.R;

import app.events.EventLogger;
import app.util.IntentFactory;
import app.util.PackageNames;
import prefs.PreferenceStore;
import remoteconfig.RemoteConfigHelper;

/**
 * Offers the classic version's download at launch, while the remote config asks for it, the
 * user keeps the classic button on and the classic app is not installed.
 */
public final class ClassicDownloadDialog {

  private static final String CLASSIC_PACKAGE = "com.jrummyapps.rootbrowser.classic";

  private ClassicDownloadDialog() {
  }

  /** @return true when the dialog is shown. */
  public static boolean showIfEligible(final Activity activity) {
    // All three checks must pass: the remote value must be exactly "true", the button preference
    // (which defaults to on) must be on, and the classic app must not be installed.
    if (!"true".equals(RemoteConfigHelper.getClassicDialogConfig())
        || !PreferenceStore.getInstance().getBoolean("rb_show_classic_button", true)
        || PackageNames.isInstalled(CLASSIC_PACKAGE)) {
      return false;
    }
    new AlertDialog.Builder(activity)
        .setTitle(R.string.classic_version)
        .setMessage(R.string.root_browser_classic)
        .setPositiveButton(R.string.download, (dialog, which) -> {
          EventLogger.logEvent("download_root_browser_classic");
          // If no activity can handle the market intent, the tap just closes the dialog.
          try {
            activity.startActivity(IntentFactory.newMarketIntent(CLASSIC_PACKAGE));
          } catch (ActivityNotFoundException ignored) {
          }
        })
        .setNegativeButton(android.R.string.cancel, null)
        .show();
    return true;
  }
}
