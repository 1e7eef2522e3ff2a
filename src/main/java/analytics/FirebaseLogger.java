/*
 * Forwards each event name and optional extras bundle unchanged to Firebase Analytics, acting as
 * an EventLogger sink.
 */
package analytics;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.core.AppContext;
import app.events.EventLogger;

/** Sends the app's events to Firebase Analytics. */
public final class FirebaseLogger implements EventLogger.EventSink {

  private final FirebaseAnalytics analytics;

  private FirebaseLogger(FirebaseAnalytics analytics) {
    this.analytics = analytics;
  }

  /**
   * Gets the Firebase Analytics instance from AppContext at creation, so AppContext must already
   * hold a context when this is called.
   */
  public static FirebaseLogger create() {
    return new FirebaseLogger(FirebaseAnalytics.getInstance(AppContext.getContext()));
  }

  @Override
  public void log(@NonNull String event, @Nullable Bundle extras) {
    analytics.logEvent(event, extras);
  }

}
