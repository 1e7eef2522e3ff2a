/*
 * Shows the cross-promo dialog only while the remote config value is exactly "true".
 */
package dialogs;

import android.app.Activity;

import com.jrummyapps.crosspromo.CrossPromoDialog;

import remoteconfig.RemoteConfigHelper;

/**
 * Shows the cross-promo dialog at launch, while the remote config asks for it.
 */
public final class LaunchDialog {

  private LaunchDialog() {
  }

  /** @return true when the dialog is shown. */
  public static boolean show(final Activity activity) {
    // The literal's equals method handles a null config; any value but "true", such as "TRUE" or
    // "1", skips the dialog.
    if (!"true".equals(RemoteConfigHelper.getCrossPromoDialogConfig())) {
      return false;
    }
    CrossPromoDialog.show(activity);
    return true;
  }
}
