package presenter;

/** Creates the presenter for a {@link PresenterDelegate}. */
public interface PresenterHost<P extends Presenter<?>> {

  /** @return a new presenter. */
  P getPresenter();

}
