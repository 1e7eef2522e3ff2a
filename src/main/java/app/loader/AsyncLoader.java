package app.loader;

import java.util.concurrent.Executor;

/**
 * Registers callbacks for a class type.
 */
public interface AsyncLoader {

  /**
   * @param type the class type.
   * @param executor the executor passed along with the callback.
   * @param callback the callback for the class type.
   * @param <T> the class type.
   */
  <T> void loadWithExecutor(Class<T> type, Executor executor, LoadCallback<? super T> callback);

  /**
   * @param type the class type.
   * @param callback the callback for the class type.
   * @param <T> the class type.
   */
  <T> void load(Class<T> type, LoadCallback<? super T> callback);

  /**
   * @param type the class type.
   * @param callback the callback for the class type.
   * @param <T> the class type.
   */
  <T> void loadLater(Class<T> type, LoadCallback<? super T> callback);
}
