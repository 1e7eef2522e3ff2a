package dialogs;

import android.app.Activity;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.jrummyapps.rootbrowser.crosspromo.CrossPromoActivity;
import com.valdaza.root.browserfree.R;

import remoteconfig.RemoteConfigHelper;

/**
 * Points to the cross-promoted apps at launch, while the remote config asks for it.
 */
public final class LaunchDialog {

  private LaunchDialog() {
  }

  /** @return true when the dialog is shown. */
  public static boolean show(final Activity activity) {
    if (!"true".equals(RemoteConfigHelper.getCrossPromoDialogConfig())) {
      return false;
    }
    new AlertDialog.Builder(activity)
        .setTitle(R.string.more_apps)
        .setPositiveButton(R.string.show, (dialog, which) ->
            activity.startActivity(new Intent(activity, CrossPromoActivity.class)))
        .setNegativeButton(android.R.string.cancel, null)
        .show();
    return true;
  }
}
