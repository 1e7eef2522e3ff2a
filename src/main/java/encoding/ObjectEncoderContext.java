/*
 * Sink to which an object encoder writes named fields, each identified by a FieldDescriptor. Each
 * add returns a context for chaining and may throw IOException from the output.
 */
package encoding;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;

public interface ObjectEncoderContext {

    @NonNull
    ObjectEncoderContext add(@NonNull FieldDescriptor field, @Nullable Object e)
            throws IOException;

    @NonNull
    ObjectEncoderContext addInt(@NonNull FieldDescriptor field, int e)
            throws IOException;

    @NonNull
    ObjectEncoderContext addLong(@NonNull FieldDescriptor field, long e)
            throws IOException;

    @NonNull
    ObjectEncoderContext addDouble(@NonNull FieldDescriptor field, double e) throws IOException;

    @NonNull
    ObjectEncoderContext addBoolean(@NonNull FieldDescriptor field, boolean e)
            throws IOException;
}
