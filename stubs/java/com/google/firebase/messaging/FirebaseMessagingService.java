/*
 * Stand-in for Firebase's FirebaseMessagingService: a service that hands each intent it is started
 * with to onMessageReceived as a RemoteMessage of the intent's extras (Firebase delivers pushes the
 * same way, as the com.google.firebase.MESSAGING_EVENT intent).
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

  public void onMessageReceived(RemoteMessage message) {
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    if (intent != null) {
      // This runs on the main thread here, while Firebase calls onMessageReceived on a background
      // thread.
      onMessageReceived(new RemoteMessage(intent.getExtras()));
    }
    stopSelf(startId);
    return START_NOT_STICKY;
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

}
