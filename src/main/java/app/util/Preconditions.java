/*
 * Returns a reference unchanged, or throws NullPointerException carrying the message if null.
 */
package app.util;

public class Preconditions {

    public static <T> T checkNotNull(T reference, String message) {
        if (reference == null) {
            throw new NullPointerException(message);
        }
        return reference;
    }
}
