package premium;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.BillingClient;
import com.jrummyapps.rootbrowser.SyraRa;
import com.valdaza.root.browserfree.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpgradeLauncherTest {

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
  }

  @Test
  public void unpaidUserMeetsTheUpgradeDialogAndBuysOnlyByConfirming() {
    SyraRa activity = Robolectric.buildActivity(SyraRa.class).setup().get();
    idle();
    assertFalse(PremiumState.isPremiumUser());
    // A billing connection that set up fine is no purchase error.
    assertNotEquals(activity.getString(R.string.message_purchase_error), ShadowToast.getTextOfLatestToast());

    activity.findViewById(R.id.btn_upgrade).performClick();
    Dialog dialog = ShadowDialog.getLatestDialog();
    assertTrue(dialog instanceof AlertDialog && dialog.isShowing());
    ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    idle();
    // The purchase flow waits for the user; nothing is bought yet.
    assertFalse(PremiumState.isPremiumUser());

    assertTrue(BillingClient.confirmPendingPurchase());
    idle();
    assertTrue(PremiumState.isPremiumUser());
    assertFalse(PremiumState.isAdsEnabled());
  }
}
