/*
 * Stand-in for Firebase Analytics (no analytics server is reachable here). Each logged event and
 * its parameters are written to the device log.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class FirebaseAnalytics {

  private static FirebaseAnalytics instance;

  public static synchronized FirebaseAnalytics getInstance(Context context) {
    // The context is not used in this stub.
    if (instance == null) {
      instance = new FirebaseAnalytics();
    }
    return instance;
  }

  public void logEvent(String name, Bundle params) {
    Log.i("FirebaseAnalytics", name + (params != null ? " " + params : ""));
  }

  /** Logs an event another SDK sends on its own behalf, named by origin ("clx": Crashlytics). */
  public void logEvent(String origin, String name, Bundle params) {
    logEvent(origin + ":" + name, params);
  }

}
