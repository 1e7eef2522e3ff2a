/*
 * Makes sure a silent general notification channel exists on Android O and later, and returns its
 * id for building notifications. On older versions the same id is returned without touching any
 * system service.
 */
package app.files;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;

import com.valdaza.root.browserfree.R;

public class NotificationChannels {
  private static void createChannel(@NonNull Context context, @NonNull String channelId, @NonNull String channelTitle, int importance) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

      NotificationChannel channel = manager.getNotificationChannel(channelId);
      // An existing channel is left as it is, so the title and the settings below apply only when
      // the channel is first created.
      if (channel == null) {
        channel = new NotificationChannel(channelId, channelTitle, importance);
        channel.setSound(null, null);
        channel.setShowBadge(false);
        channel.enableLights(false);
        channel.enableVibration(false);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

        manager.createNotificationChannel(channel);
      }
    }
  }

  public static String getGeneralChannelId(@NonNull Context context) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      String channelId = "NOTIFICATION_CHANNEL_ID_GENERAL";
      String channelTitle = context.getString(R.string.notification_channel_general);

      createChannel(context, channelId, channelTitle, NotificationManager.IMPORTANCE_LOW);
    }

    return "NOTIFICATION_CHANNEL_ID_GENERAL";
  }
}
