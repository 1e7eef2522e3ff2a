/*
 * Wires an MvpDelegate into a RadiantAppCompatActivity. The delegate is created on first access
 * and receives onCreate, onDestroy with the finishing flag, and onSaveInstanceState, each after
 * the superclass. Subclasses must return a non-null presenter from createPresenter, and
 * getPresenter reads it back through the delegate.
 */
package com.jrummyapps.mvp;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.jrummyapps.android.radiant.activity.RadiantAppCompatActivity;

public abstract class MvpRadiantAppCompatActivity<P extends MvpPresenter> extends RadiantAppCompatActivity implements MvpView<P> {

  private MvpDelegate<P> mvpDelegate;

  @NonNull
  public MvpDelegate<P> getMvpDelegate() {
    if (mvpDelegate == null) mvpDelegate = MvpDelegate.create(this);
    return mvpDelegate;
  }

  @NonNull
  @Override
  public abstract P createPresenter();

  public P getPresenter() {
    return getMvpDelegate().getPresenter();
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
