/*
 * Gives formatters for showing times and dates.
 */
package util;

import java.text.DateFormat;
import java.text.Format;

import app.core.AppContext;

/** The user's date and time formats (from the system settings). */
public final class DateFormats {

  private DateFormats() {
  }

  public static Format getTimeFormat() {
    // Follows the system's 12- or 24-hour setting.
    return android.text.format.DateFormat.getTimeFormat(AppContext.getContext());
  }

  public static Format getDateFormat() {
    return android.text.format.DateFormat.getDateFormat(AppContext.getContext());
  }

  public static Format getDateTimeFormat() {
    // Built by java.text from the default locale, not from the Android settings the two formats
    // above follow.
    return DateFormat.getDateTimeInstance();
  }

}
