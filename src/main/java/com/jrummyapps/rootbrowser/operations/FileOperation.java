/*
 * Runs one file operation on a background thread in a fixed order. First, prepare registers with
 * the default EventBus, marks the shared OperationInfo as running and sums source sizes if none
 * are recorded. Next, the subclass's execute does the work. Last, finish unregisters and marks
 * completion. State changes go to the optional OperationListener, and a CancelEvent on the bus
 * whose id matches this operation cancels it. Subclasses call publishProgress after updating
 * bytesDone.
 */
package com.jrummyapps.rootbrowser.operations;

import app.files.FileActions;
import org.greenrobot.eventbus.EventBus;

import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

/**
 * Base class for a file operation that runs on its own thread and reports its state changes to an
 * optional listener.
 */
public abstract class FileOperation {

  private final OperationListener listener;
  private final OperationInfo operation;
  /**
   * Starts at 0, so no UPDATE is dispatched until the computed percent reaches at least 1.
   */
  private int lastPercent;

  protected FileOperation(OperationInfo operation, OperationListener listener) {
    this.operation = operation;
    this.listener = listener;
  }

  /**
   * Execute the operation
   */
  protected abstract void execute();

  /**
   * Cancel the operation
   */
  public void cancel() {
    operation.status = OperationInfo.OperationStatus.CANCELLED;
    if (listener != null) {
      listener.dispatch(OperationListener.OperationState.CANCELED, operation);
    }
  }

  public OperationInfo getOperation() {
    return operation;
  }

  /**
   * Unregisters first so no CancelEvent reaches this object after the run. A cancelled or paused
   * operation keeps its status and sends no FINISHED; any other status becomes COMPLETE with an
   * end time.
   */
  protected void finish() {
    EventBus.getDefault().unregister(this);
    switch (operation.status) {
      case CANCELLED:
      case PAUSED:
        break;
      default:
        operation.status = OperationInfo.OperationStatus.COMPLETE;
        operation.endTime = System.currentTimeMillis();
        if (listener != null) {
          listener.dispatch(OperationListener.OperationState.FINISHED, operation);
        }
    }
  }

  protected void prepare() {
    EventBus.getDefault().register(this);
    if (listener != null) {
      listener.dispatch(OperationListener.OperationState.PREPARING, operation);
    }

    operation.status = OperationInfo.OperationStatus.RUNNING;

    // A start time that is already set is kept, so speed and remaining time cover the whole run.
    if (operation.startTime == 0) {
      operation.startTime = System.currentTimeMillis();
    }

    // Sizes are gathered only while totalBytes is 0, because addProgress adds to the total and a
    // second pass would count each file twice.
    if (operation.totalBytes == 0) {
      int fileCount = operation.fileCount;
      for (int i = 0; i < fileCount; i++) {
        operation.addProgress(FileActions.getFileSize(operation.sources[i]), i);
      }
    }

    if (listener != null) {
      listener.dispatch(OperationListener.OperationState.STARTED, operation);
    }
  }

  /**
   * The thread name includes the operation's string form.
   */
  public void start() {
    new Thread("FileOperation:" + operation) {
      @Override
      public void run() {
        prepare();
        execute();
        finish();
      }
    }.start();
  }

  protected void publishProgress() {
    // Example: 512 of 2048 bytes gives 25. The product is taken in long before dividing so the
    // ratio is not truncated to 0. The listener hears only changes of the whole percent.
    if (operation.totalBytes > 0 && operation.bytesDone > 0) {
      operation.percent = (int) ((operation.bytesDone * 100) / operation.totalBytes);
      if (lastPercent != operation.percent) {
        lastPercent = operation.percent;
        if (listener != null) {
          listener.dispatch(OperationListener.OperationState.UPDATE, operation);
        }
      }
    }
  }

  /**
   * POSTING delivers on the posting thread, so cancel can run while execute is still working on
   * the operation thread.
   */
  @Subscribe(threadMode = ThreadMode.POSTING)
  public void onCancelEvent(CancelEvent event) {
    if (event.operationId == operation.operationId) {
      cancel();
    }
  }

  /**
   * Posted on the default EventBus; every registered operation compares the id with its own and
   * cancels on a match.
   */
  public static final class CancelEvent {

    final long operationId;

    public CancelEvent(long operationId) {
      this.operationId = operationId;
    }
  }

  public static final class StateChangeEvent {

    public final OperationListener.OperationState state;
    public final OperationInfo operation;

    public StateChangeEvent(OperationListener.OperationState state, OperationInfo operation) {
      this.state = state;
      this.operation = operation;
    }
  }
}
