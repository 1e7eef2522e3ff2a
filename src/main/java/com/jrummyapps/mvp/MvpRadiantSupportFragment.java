/*
 * Fragment form of the delegate wiring over RadiantSupportFragment. Subclasses supply the
 * presenter through createPresenter, and getPresenter reads it from the delegate.
 */
package com.jrummyapps.mvp;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.jrummyapps.android.radiant.fragments.RadiantSupportFragment;

public abstract class MvpRadiantSupportFragment<P extends MvpPresenter> extends RadiantSupportFragment implements MvpView<P> {

  private MvpDelegate<P> mvpDelegate;

  public MvpDelegate<P> getMvpDelegate() {
    if (mvpDelegate == null) mvpDelegate = MvpDelegate.create(this);
    return mvpDelegate;
  }

  @Override
  @NonNull
  public abstract P createPresenter();

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // The delegate's onCreate runs from onViewCreated rather than onCreate, so it starts only once
    // the fragment's view exists.
    getMvpDelegate().onCreate(this, savedInstanceState);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Finishing is judged by the host activity, since a fragment has no isFinishing of its own.
    getMvpDelegate().onDestroy(getActivity().isFinishing());
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    getMvpDelegate().onSaveInstanceState(outState);
  }

  public P getPresenter() {
    return getMvpDelegate().getPresenter();
  }
}
