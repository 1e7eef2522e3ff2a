/*
 * Creates a presenter through its host on first use and keeps it in a static map keyed by a random
 * ID saved in the view's state. A recreated view with that state gets the same presenter back.
 * Destroying with finishing true removes the entry.
 */
package presenter;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Owns a view's presenter. A presenter saved with {@link #saveState(Bundle)} is kept while its
 * view is recreated and found again by {@link #bind(Object, Bundle)}; it is dropped when the view
 * is destroyed for good.
 */
public class PresenterDelegate<P extends Presenter<?>> {

  private static final String KEY_ID = "presenter_id";
  /**
   * Shared by every delegate in the process, so entries live as long as the process unless destroy
   * removes them.
   */
  private static final Map<String, Presenter<?>> retained = new HashMap<>();

  private final PresenterHost<P> host;
  private P presenter;
  private String id;

  private PresenterDelegate(PresenterHost<P> host) {
    this.host = host;
  }

  public static <P extends Presenter<?>> PresenterDelegate<P> create(PresenterHost<P> host) {
    return new PresenterDelegate<>(host);
  }

  /** @return the presenter, created by the host on first use. */
  public P getPresenter() {
    if (presenter == null) {
      presenter = host.getPresenter();
    }
    return presenter;
  }

  /** Finds the presenter kept for the saved state (or creates one) and attaches the view. */
  @SuppressWarnings("unchecked")
  public void bind(Object view, Bundle savedState) {
    // A missing entry, such as after the process restarted, leaves presenter null, so getPresenter
    // below creates a new one.
    if (presenter == null && savedState != null) {
      id = savedState.getString(KEY_ID);
      presenter = (P) retained.get(id);
    }
    ((Presenter<Object>) getPresenter()).attachView(view);
  }

  public void saveState(Bundle outState) {
    // The ID is made once and reused, so repeated saves overwrite one entry.
    if (id == null) {
      id = UUID.randomUUID().toString();
    }
    retained.put(id, getPresenter());
    outState.putString(KEY_ID, id);
  }

  /** Detaches the view; the presenter is dropped unless the view is only being recreated. */
  public void destroy(boolean finishing) {
    if (presenter != null) {
      presenter.detachView();
    }
    if (finishing && id != null) {
      retained.remove(id);
    }
  }

}
