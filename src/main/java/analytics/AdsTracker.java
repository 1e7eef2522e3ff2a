/*
 * Keeps one shared tracker that logs a prestitial start event and, at the end, an event with how
 * long it was shown, timed with the monotonic elapsedRealtime clock.
 */
package analytics;

import android.content.Context;
import android.os.SystemClock;

import app.events.EventLogger;

/**
 * Logs when a prestitial (the full-screen ad at launch) starts and how long it was shown.
 */
public final class AdsTracker {

  private static AdsTracker instance;

  /**
   * Set by each start call, so an end call reports milliseconds since the most recent start.
   */
  private long prestitialStart;

  private AdsTracker() {
  }

  public static synchronized AdsTracker getInstance(Context context) {
    if (instance == null) {
      instance = new AdsTracker();
    }
    return instance;
  }

  public void onPrestitialStart() {
    prestitialStart = SystemClock.elapsedRealtime();
    EventLogger.logEvent("prestitial_start");
  }

  public void onPrestitialEnd() {
    EventLogger.newEvent("prestitial_end")
        .putInt("shown_ms", (int) (SystemClock.elapsedRealtime() - prestitialStart))
        .send();
  }
}
