/*
 * Opens the user's mail app with a prepared bug report. init reads the app version and device
 * model once into a static string; with(activity) starts a builder, setRecipient fills the address
 * and send fires a mailto intent carrying recipient, subject and that device text. init must run
 * before send, otherwise the body extra is null.
 */
package app.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import app.core.AppContext;

/**
 * Sends a bug report by email: the user's mail app opens with the recipient, a subject naming the
 * app and a body describing the device, which {@link #init()} gathers beforehand.
 */
public final class FeedbackSender {

  /**
   * Shared by every sender and set only by init.
   */
  private static String deviceInfo;

  private final Activity activity;
  private String recipient;

  private FeedbackSender(Activity activity) {
    this.activity = activity;
  }

  public static void init() {
    deviceInfo = "App version: " + AppContext.getPackageInfo().versionName
        + "\nDevice: " + Build.MANUFACTURER + " " + Build.MODEL
        + "\nAndroid: " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")\n\n";
  }

  public static FeedbackSender with(Activity activity) {
    return new FeedbackSender(activity);
  }

  public FeedbackSender setRecipient(String recipient) {
    this.recipient = recipient;
    return this;
  }

  public FeedbackSender build() {
    return this;
  }

  public void send() {
    // SENDTO with a mailto uri lets only mail apps answer; the address also goes in EXTRA_EMAIL
    // for apps that read it from there.
    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", recipient, null));
    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{recipient});
    intent.putExtra(Intent.EXTRA_SUBJECT, String.format("[BUG REPORT][%s]", activity.getPackageName()));
    intent.putExtra(Intent.EXTRA_TEXT, deviceInfo);
    // With no mail app installed the report is dropped silently.
    try {
      activity.startActivity(intent);
    } catch (ActivityNotFoundException ignored) {
      // no mail app
    }
  }

}
