/*
 * Shows a three-button upgrade dialog over the current activity and posts the choice on the
 * default event bus. Cancelling posts nothing.
 */
package premium;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.valdaza.root.browserfree.R;

import org.greenrobot.eventbus.EventBus;

import app.core.AppContext;

/**
 * Offers the upgrades over the activity in front. The choice is posted as a {@link BooleanHolder},
 * which the purchase activity turns into a purchase flow.
 */
public final class UpgradeLauncher {

  private UpgradeLauncher() {
  }

  public static void launch() {
    Activity activity = AppContext.currentActivity();
    // Without a live activity the call does nothing, so no event is posted.
    if (activity == null || activity.isFinishing()) {
      return;
    }
    // Premium posts false and ad removal posts true, matching BooleanHolder's meaning.
    new AlertDialog.Builder(activity)
        .setTitle(R.string.upgrade_title)
        .setMessage(R.string.upgrade_message)
        .setPositiveButton(R.string.upgrade_premium,
            (dialog, which) -> EventBus.getDefault().post(new BooleanHolder(false)))
        .setNeutralButton(R.string.upgrade_remove_ads,
            (dialog, which) -> EventBus.getDefault().post(new BooleanHolder(true)))
        .setNegativeButton(android.R.string.cancel, null)
        .show();
  }
}
