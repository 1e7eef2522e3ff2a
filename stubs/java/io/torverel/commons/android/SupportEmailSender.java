/*
 * Stand-in for io.torverel.commons' support e-mail sender, which is not served. It opens the
 * user's mail app on a message to the support address that names the app, the user's purchases
 * and subscriptions and the user id.
 */
package io.torverel.commons.android;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import java.util.List;

public final class SupportEmailSender {

  private SupportEmailSender() {
  }

  public static void sendSupportEmail(Activity activity, String email, SupportRequest request) {
    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", email, null))
        .putExtra(Intent.EXTRA_SUBJECT, request.app)
        .putExtra(Intent.EXTRA_TEXT, "\n\n---\nIn-app purchases: " + request.inAppPurchases
            + "\nSubscriptions: " + request.subscriptions + "\nUser id: " + request.userId);
    try {
      activity.startActivity(intent);
    } catch (ActivityNotFoundException ignored) {
    }
  }

  public static final class SupportRequest {

    final String app;
    final List<String> inAppPurchases;
    final List<String> subscriptions;
    final String userId;

    public SupportRequest(String app, List<String> inAppPurchases, List<String> subscriptions,
                          String userId) {
      this.app = app;
      this.inAppPurchases = inAppPurchases;
      this.subscriptions = subscriptions;
      this.userId = userId;
    }
  }
}
