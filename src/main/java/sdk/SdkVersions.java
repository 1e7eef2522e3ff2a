/*
 * Turns an API level into text with its Android release name, looked up by position in a fixed
 * table.
 */
package sdk;

import java.util.Locale;

/**
 * Names Android API levels.
 */
public final class SdkVersions {

  /** The release of each API level, from API 1 on. */
  private static final String[] RELEASES = {
      "1.0", "1.1", "1.5", "1.6", "2.0", "2.0.1", "2.1", "2.2", "2.3", "2.3.3", "3.0", "3.1", "3.2",
      "4.0", "4.0.3", "4.1", "4.2", "4.3", "4.4", "4.4W", "5.0", "5.1", "6.0", "7.0", "7.1", "8.0",
      "8.1", "9", "10", "11", "12", "12L", "13", "14", "15", "16"
  };

  private SdkVersions() {
  }

  /**
   * @return e.g. "API 29 (Android 10)", or "API 99" for a level this table doesn't know
   */
  public static String describe(int apiLevel) {
    if (apiLevel >= 1 && apiLevel <= RELEASES.length) {
      // Level 1 sits at index 0, so API 29 reads RELEASES[28], "10"; the English locale keeps the
      // digits Western whatever the device language.
      return String.format(Locale.ENGLISH, "API %d (Android %s)", apiLevel, RELEASES[apiLevel - 1]);
    }
    // Zero, negative levels and levels past the table, such as 37, give only the number.
    return String.format(Locale.ENGLISH, "API %d", apiLevel);
  }
}
