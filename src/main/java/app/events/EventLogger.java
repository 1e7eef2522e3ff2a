/*
 * Keeps a static registry of event sinks and fans every logged event out to all of them. Callers
 * log directly through logEvent or logEventWithExtras, or build extras with newEvent and then call
 * send. Both paths reach the private broadcaster, which loops over a snapshot array of sinks.
 * addLogger rebuilds that array under a lock, so logging threads read the current array without
 * locking.
 */
package app.events;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashSet;
import java.util.Set;

public class EventLogger {

  /**
   * Collects key/value extras into one Bundle; send passes that same Bundle to every sink, and
   * calling it again sends the values as they stand then.
   */
  public static class EventBuilder {

    private final String eventName;

    private final Bundle extras = new Bundle();

    EventBuilder(@NonNull String eventName) {
      this.eventName = eventName;
    }

    public void send() {
      logEventWithExtras(eventName, extras);
    }

    public EventBuilder putInt(@NonNull String key, int value) {
      // Numbers are stored as strings, so every extra a sink receives is a string value.
      extras.putString(key, Integer.toString(value));
      return this;
    }

    public EventBuilder putObject(@NonNull String key, Object object) {
      extras.putString(key, String.valueOf(object));
      return this;
    }

    public EventBuilder putString(@NonNull String key, String value) {
      extras.putString(key, value);
      return this;
    }

  }

  public interface EventSink {

    void log(@NonNull String event, @Nullable Bundle extras);

  }

  private static final EventSink[] NO_LOGGERS = new EventSink[0];

  private static final Set<EventSink> loggerSet = new HashSet<EventSink>();

  /**
   * Replaced with a fresh array on each add and never changed in place, so a reader holding an old
   * array can iterate it safely.
   */
  static volatile EventSink[] loggers = NO_LOGGERS;

  private static final EventSink broadcaster = new EventSink() {

    @Override
    public void log(@NonNull String event, @Nullable Bundle extras) {
      // Reading the volatile field once means a sink added mid-loop is not seen until the next
      // event.
      EventSink[] $loggers = loggers;
      for (EventSink each : $loggers) {
        each.log(event, extras);
      }
    }

  };

  public static void addLogger(EventSink sink) {
    if (sink == null) {
      throw new NullPointerException("logger == null");
    }
    // The broadcaster would call itself in its own loop and recurse without end.
    if (sink == broadcaster) {
      throw new IllegalArgumentException("Cannot add the main logger.");
    }

    synchronized (loggerSet) {
      // The set ignores a sink that is already registered, so adding it twice does not double its
      // output.
      loggerSet.add(sink);
      loggers = loggerSet.toArray(new EventSink[loggerSet.size()]);
    }
  }

  public static void logEvent(@NonNull String event) {
    broadcaster.log(event, null);
  }

  public static void logEventWithExtras(@NonNull String event, @Nullable Bundle extras) {
    broadcaster.log(event, extras);
  }

  public static EventBuilder newEvent(@NonNull String event) {
    return new EventBuilder(event);
  }

}
