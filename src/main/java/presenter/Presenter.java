/*
 * Keeps a nullable reference to one view, set by attachView and cleared by detachView. Callers
 * check isAttached, or check for null, before using getView.
 */
package presenter;

/**
 * Holds a screen's state and work apart from its view, so both outlive the view being rebuilt.
 * The view is attached while it exists.
 *
 * @param <V> the view type
 */
public class Presenter<V> {

  private V view;

  public void attachView(V view) {
    this.view = view;
  }

  public void detachView() {
    view = null;
  }

  public boolean isAttached() {
    return view != null;
  }

  /** @return the attached view, or null. */
  public V getView() {
    return view;
  }

}
