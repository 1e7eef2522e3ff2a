package app.loader;

/**
 * A callback that {@link AsyncLoader} registers for a class type T.
 *
 * @param <T> the class type.
 */
public interface LoadCallback<T> {
}
