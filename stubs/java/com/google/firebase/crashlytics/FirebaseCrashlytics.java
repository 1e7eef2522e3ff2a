/*
 * Stand-in for Firebase Crashlytics (the SDK needs a google-services config and a server). It keeps
 * the custom keys and writes each recorded exception, with the keys, to the device log.
 */
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class FirebaseCrashlytics {

  private static final String TAG = "Crashlytics";
  private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

  private final Map<String, String> keys = new TreeMap<>();

  public static FirebaseCrashlytics getInstance() {
    return instance;
  }

  public synchronized void setCustomKey(String key, String value) {
    keys.put(key, value);
  }

  public void setCustomKey(String key, int value) {
    setCustomKey(key, Integer.toString(value));
  }

  public synchronized void recordException(Throwable throwable) {
    Log.w(TAG, "non-fatal " + keys, throwable);
  }

}
