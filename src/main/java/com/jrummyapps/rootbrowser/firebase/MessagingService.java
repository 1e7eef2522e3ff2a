/*
 * Turns each incoming Firebase data message into a notification, and does nothing if the app's
 * notifications are disabled. The "title" and "message" data values become the notification text,
 * and "web_link" is passed to SyraRa.createPushLinkIntent to build the tap intent. The app icon is
 * used as the large icon when it can be loaded. The notification is posted on the general channel.
 */
package com.jrummyapps.rootbrowser.firebase;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.valdaza.root.browserfree.R;
import com.jrummyapps.rootbrowser.SyraRa;

import app.compat.PendingIntentFlags;

import java.util.Map;

import app.files.IconLoader;
import app.files.NotificationChannels;
import app.files.AndroidUtils;

public class MessagingService extends FirebaseMessagingService {

  private final String titleKey = "title";
  private final String messageKey = "message";
  private final String webLinkKey = "web_link";

  @Override
  public void onMessageReceived(RemoteMessage message) {
    if (!AndroidUtils.areNotificationsEnabled(getApplicationContext())) {
      return;
    }
    Map<String, String> data = message.getData();
    // FLAG_ONE_SHOT allows the intent to be sent only once; FLAG_UPDATE_CURRENT gives it this message's link.
    PendingIntent pending = PendingIntent.getActivity(this, 0,
        SyraRa.createPushLinkIntent(this, data.get(webLinkKey)), PendingIntentFlags.of(PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT));

    Bitmap appIcon = null;
    // If the package lookup fails, appIcon stays null and the notification is built with no large
    // icon.
    try {
      appIcon = IconLoader.getInstance(this).getAppIconByPackage(getPackageName());
    } catch (PackageManager.NameNotFoundException ignored) {
    }
    Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    final String channelId = NotificationChannels.getGeneralChannelId(getApplicationContext());
    NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId)
        .setLargeIcon(appIcon)
        .setSmallIcon(R.drawable.ic_open_file_notification)
        .setContentTitle(data.get(titleKey))
        .setContentText(data.get(messageKey))
        .setAutoCancel(true)
        .setSound(alarmSound)
        .setContentIntent(pending);

    NotificationManager notifier = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    // A fixed id of 0 means each new message replaces the previous notification instead of adding
    // another one.
    notifier.notify(0, builder.build());
  }
}
