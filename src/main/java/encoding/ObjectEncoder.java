/*
 * Encodes an object of type T, taking the value and context untyped.
 */
package encoding;

import androidx.annotation.NonNull;

import java.io.IOException;

public interface ObjectEncoder<T> {

    void encode(@NonNull Object o, @NonNull Object ctx) throws IOException;
}
