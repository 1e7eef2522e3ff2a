/*
 * Ties a fragment's lifecycle to a PresenterDelegate. The view binds in onViewCreated and the
 * presenter's ID is stored in onSaveInstanceState. onDestroy drops the presenter unless the
 * activity is changing configuration.
 */
package presenter;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import ui.BackHandler;
import ui.BaseFragment2;

/**
 * A fragment whose presenter outlives the fragment being recreated. The fragment is the
 * presenter's view from {@link #onViewCreated} on.
 */
public abstract class PresenterFragment<P extends Presenter<?>> extends BaseFragment2
    implements BackHandler {

  private PresenterDelegate<P> delegate;

  /** @return a new presenter for this fragment. */
  @NonNull
  public abstract P createPresenter();

  public P getPresenter() {
    return getDelegate().getPresenter();
  }

  private PresenterDelegate<P> getDelegate() {
    // Built lazily so getPresenter works even before onViewCreated has run.
    if (delegate == null) {
      delegate = PresenterDelegate.create(this::createPresenter);
    }
    return delegate;
  }

  @Override
  public boolean onBackPressed() {
    // Back presses are not handled by default.
    return false;
  }

  @Override
  public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    getDelegate().bind(this, savedInstanceState);
  }

  @Override
  public void onSaveInstanceState(@NonNull Bundle outState) {
    super.onSaveInstanceState(outState);
    getDelegate().saveState(outState);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // During a configuration change the presenter stays in the delegate's map for the new
    // fragment.
    getDelegate().destroy(!getActivity().isChangingConfigurations());
  }

}
