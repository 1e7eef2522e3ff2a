/*
 * Applies the MvpActivity delegate wiring on top of RadiantActivity. The MvpDelegate is built on
 * first access, and onCreate, onDestroy and onSaveInstanceState forward to it after the superclass
 * call, with isFinishing passed on destroy.
 */
package com.jrummyapps.mvp;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.jrummyapps.android.radiant.activity.RadiantActivity;

public abstract class MvpRadiantActivity<P extends MvpPresenter> extends RadiantActivity implements MvpView<P> {

  private MvpDelegate<P> mvpDelegate;

  @NonNull
  public MvpDelegate<P> getMvpDelegate() {
    if (mvpDelegate == null) mvpDelegate = MvpDelegate.create(this);
    return mvpDelegate;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getMvpDelegate().onCreate(this, savedInstanceState);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    getMvpDelegate().onDestroy(isFinishing());
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    getMvpDelegate().onSaveInstanceState(outState);
  }
}
