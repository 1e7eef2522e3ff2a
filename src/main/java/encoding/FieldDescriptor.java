/*
 * Names a field and carries annotation instances keyed by their annotation type, for lookup by
 * encoders. Instances come from builder or of and are unmodifiable. Two descriptors are equal when
 * both name and properties match.
 */
package encoding;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.annotation.Annotation;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class FieldDescriptor {

    public static final class Builder {

        private final String name;

        /**
         * Created on the first addProperty, so a builder with no properties yields the empty map.
         */
        private Map<Class<?>, Object> properties = null;

        Builder(String name) {
            this.name = name;
        }

        @NonNull
        public FieldDescriptor build() {
            // The map is copied, so later addProperty calls on this builder leave descriptors
            // already built unchanged.
            return new FieldDescriptor(
                    name,
                    properties == null
                            ? Collections.emptyMap()
                            : Collections.unmodifiableMap(new HashMap<>(properties)));
        }

        @NonNull
        public <T extends Annotation> Builder addProperty(@NonNull T property) {
            if (properties == null) {
                properties = new HashMap<>();
            }
            // A second annotation of the same type replaces the first.
            properties.put(property.annotationType(), property);
            return this;
        }
    }

    @NonNull
    public static Builder builder(@NonNull String name) {
        return new Builder(name);
    }

    @NonNull
    public static FieldDescriptor of(@NonNull String name) {
        return new FieldDescriptor(name, Collections.emptyMap());
    }

    @NonNull
    public String getName() {
        return name;
    }

    /**
     * Returns null when no property of that type was added; the unchecked cast holds because each
     * value is keyed by its own annotation type.
     */
    @Nullable
    public <T extends Annotation> T getProperty(@NonNull Class<T> type) {
        return (T) properties.get(type);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o instanceof FieldDescriptor) {
            return name.equals(((FieldDescriptor) o).name)
                    && properties.equals(((FieldDescriptor) o).properties);
        }
        return false;
    }

    @Override
    public int hashCode() {
        int result;
        result = name.hashCode();
        result = 31 * result + properties.hashCode();
        return result;
    }

    @Override
    @NonNull
    public String toString() {
        return "FieldDescriptor{" + "name=" + name + ", properties=" + properties.values() + "}";
    }

    private FieldDescriptor(String name, Map<Class<?>, Object> properties) {
        this.name = name;
        this.properties = properties;
    }

    private final String name;
    private final Map<Class<?>, Object> properties;
}
