/*
 * Writes one value of type T into an untyped context.
 */
package encoding;

import androidx.annotation.NonNull;

import java.io.IOException;

public interface ValueEncoder<T> {

    void writeValue(@NonNull Object value, @NonNull Object ctx) throws IOException;
}
