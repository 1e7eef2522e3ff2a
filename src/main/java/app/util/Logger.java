/*
 * Thin facade over Timber: each level method passes straight through, so nothing is logged
 * anywhere until a tree has been planted. The message formatting itself is left to Timber.
 */
package app.util;

import timber.log.Timber;

/**
 * The app's log. Each call is handed on to the trees planted with {@link #plant(Tree)}; a message
 * is formatted with its arguments only when there are any.
 */
public final class Logger {

  private Logger() {
  }

  /** A place log lines go: implement {@code log(priority, tag, message, t)}. */
  public abstract static class Tree extends Timber.Tree {
  }

  public static void plant(Tree tree) {
    Timber.plant(tree);
  }

  public static void debug(String message, Object... args) {
    Timber.d(message, args);
  }

  public static void debug(Throwable t, String message, Object... args) {
    Timber.d(t, message, args);
  }

  public static void debug(Throwable t) {
    Timber.d(t);
  }

  public static void info(String message, Object... args) {
    Timber.i(message, args);
  }

  public static void warn(String message, Object... args) {
    Timber.w(message, args);
  }

  /**
   * Timber takes the throwable first, so the two arguments swap places here and the message goes
   * through with no format arguments.
   */
  public static void warn(String message, Throwable t) {
    Timber.w(t, message);
  }

  public static void warn(Throwable t) {
    Timber.w(t);
  }

  public static void error(String message, Throwable t) {
    Timber.e(t, message);
  }

  public static void error(Throwable t, String message, Object... args) {
    Timber.e(t, message, args);
  }

  public static void error(Throwable t) {
    Timber.e(t);
  }

}
