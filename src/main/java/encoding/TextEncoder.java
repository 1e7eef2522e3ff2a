/*
 * Encodes an object as text, into a Writer or as a returned String.
 */
package encoding;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.io.Writer;

public interface TextEncoder {

    void encode(@NonNull Object o, @NonNull Writer textWriter) throws IOException;

    @NonNull
    String encodeToString(@NonNull Object o);
}
