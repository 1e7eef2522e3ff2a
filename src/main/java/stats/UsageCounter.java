/*
 * Single shared counter store: increment reads a named count from PreferenceStore, adds one,
 * writes it back and returns it. A missing key counts from 0, so the first call gives 1.
 */
package stats;

import prefs.PreferenceStore;

/**
 * Counts how often something happened, kept across starts in the default preferences.
 */
public final class UsageCounter {

  private static final UsageCounter INSTANCE = new UsageCounter();

  private UsageCounter() {
  }

  public static UsageCounter getInstance() {
    return INSTANCE;
  }

  /** @return the count after this one. */
  public synchronized int increment(String key) {
    int count = PreferenceStore.getInstance().getInt(key, 0) + 1;
    PreferenceStore.getInstance().putInt(key, count);
    return count;
  }
}
