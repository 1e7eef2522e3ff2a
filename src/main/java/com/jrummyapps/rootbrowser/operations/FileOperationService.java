/*
 * Service that registers each operation from its start intent in a static id map, builds the
 * matching FileOperation and starts it. A listener posts every state change on the default
 * EventBus and handles the notification: it goes to the foreground on STARTED, refreshes on
 * UPDATE, and cancels the notification on FINISHED or CANCELED. When the last registered operation
 * ends, the service leaves the foreground and stops itself. The map and the stop decision share
 * the class lock.
 */
package com.jrummyapps.rootbrowser.operations;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.SparseArray;

import androidx.annotation.Nullable;

import org.greenrobot.eventbus.EventBus;

/**
 * Runs the operations {@link OperationInfo#start} hands over in the "operation" extra, each on
 * its own thread. Every state change is posted as a {@link FileOperation.StateChangeEvent}; an
 * operation that shows a notification keeps the service in the foreground until it ends.
 */
public class FileOperationService extends Service {

  /** The running operations by id, for {@link FileOperationActivity}. */
  private static final SparseArray<OperationInfo> running = new SparseArray<>();

  /**
   * Static synchronized, so it locks on the class object, the same lock as the blocks that change
   * the map.
   */
  @Nullable
  static synchronized OperationInfo getRunningOperation(int operationId) {
    return running.get(operationId);
  }

  /**
   * EXTRACT and EXTRACT_SELECTED share one class; any other type that is not listed throws.
   */
  static FileOperation createOperation(OperationInfo info, OperationListener listener) {
    switch (info.type) {
      case COPY:
        return new CopyOperation(info, listener);
      case MOVE:
        return new MoveOperation(info, listener);
      case DELETE:
        return new DeleteOperation(info, listener);
      case EXTRACT:
      case EXTRACT_SELECTED:
        return new ExtractOperation(info, listener);
      case COMPRESS:
        return new ArchiveOperation(info, listener);
      case SYMLINK:
        return new SymlinkOperation(info, listener);
      default:
        throw new UnsupportedOperationException("unknown operation: " + info.type);
    }
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // Registered before the operation starts, so FileOperationActivity can find it from its first
    // state change on.
    OperationInfo info = intent.getParcelableExtra("operation");
    synchronized (FileOperationService.class) {
      running.put(info.operationId, info);
    }
    createOperation(info, new ServiceListener()).start();
    // Not sticky: a killed service is not restarted with a null intent, which the line above could
    // not read.
    return START_NOT_STICKY;
  }

  @Nullable
  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  private final class ServiceListener extends OperationListener {

    @Override
    public void onStateChanged(OperationState state, OperationInfo info) {
      // Posted before the notification work, so subscribers see every state, including those of
      // operations with no notification.
      EventBus.getDefault().post(new FileOperation.StateChangeEvent(state, info));
      NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
      switch (state) {
        case STARTED:
          if (info.showsNotification()) {
            // The operation id is the notification id, so the UPDATE notify calls replace this
            // same foreground notification.
            startForeground(info.operationId, info.buildNotification(FileOperationService.this));
          }
          break;
        case UPDATE:
          if (info.showsNotification()) {
            manager.notify(info.operationId, info.updateNotification(FileOperationService.this));
          }
          break;
        case FINISHED:
        case CANCELED:
          // Canceled whether or not a notification was shown.
          manager.cancel(info.operationId);
          synchronized (FileOperationService.class) {
            running.remove(info.operationId);
            // The service stops only when no registered operation is left; another operation that
            // is still running keeps it alive.
            if (running.size() == 0) {
              stopForeground(true);
              stopSelf();
            }
          }
          break;
        default:
          break;
      }
    }
  }
}
