package com.jrummyapps.rootbrowser.operations;

import android.os.Handler;
import android.os.Looper;

/**
 * Receives state changes of a {@link FileOperation}.
 */
public abstract class OperationListener {

  private final Handler handler;

  public OperationListener() {
    // By default the handler is bound to the main looper.
    this(new Handler(Looper.getMainLooper()));
  }

  public OperationListener(Handler handler) {
    this.handler = handler;
  }

  /**
   * Dispatch the state change to {@link #onStateChanged(OperationState, OperationInfo)}.
   *
   * @param state the operation state
   * @param info  the {@link OperationInfo} of the {@link FileOperation}
   */
  protected void dispatch(final OperationState state, final OperationInfo info) {
    // Posted to the handler, so onStateChanged runs on its thread, not the operation's.
    handler.post(new Runnable() {
      @Override
      public void run() {
        onStateChanged(state, info);
      }
    });
  }

  /**
   * Handle the incoming {@link FileOperation} state.
   *
   * @param state the operation state
   * @param info  the {@link OperationInfo} of the {@link FileOperation}
   */
  public abstract void onStateChanged(OperationState state, OperationInfo info);

  public enum OperationState {
    PREPARING,
    STARTED,
    PAUSED,
    CANCELED,
    FINISHED,
    UPDATE
  }
}
