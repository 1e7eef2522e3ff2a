/*
 * Null-safe array checks: a null array counts as empty and contains nothing, and the Object search
 * matches null elements as well as equal ones.
 */
package app.util;

/** Array helpers. */
public final class ArrayUtils {

  private ArrayUtils() {
  }

  public static boolean isEmpty(Object[] array) {
    return array == null || array.length == 0;
  }

  public static boolean contains(Object[] array, Object value) {
    if (array != null) {
      for (Object each : array) {
        // A null value matches only null elements, otherwise equals decides, so {"a", null}
        // contains both "a" and null.
        if (value == null ? each == null : value.equals(each)) {
          return true;
        }
      }
    }
    return false;
  }

  public static boolean contains(boolean[] array, boolean value) {
    if (array != null) {
      for (boolean each : array) {
        if (each == value) {
          return true;
        }
      }
    }
    return false;
  }

}
