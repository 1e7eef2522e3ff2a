/*
 * Base activity that hands its presenter lifecycle to an MvpDelegate, created on first use.
 * onCreate, onDestroy and onSaveInstanceState each call the platform first and then the delegate,
 * and onDestroy passes along whether the activity is finishing.
 */
package com.jrummyapps.mvp;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.NonNull;

public abstract class MvpActivity<P extends MvpPresenter> extends Activity implements MvpView<P> {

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
