/*
 * Moves each source to the target at the same index, choosing by whether each side is local or
 * cloud. Local-to-local goes through FileOperations.move, and a move within one cloud account uses
 * that storage's move. Every other pair copies with the inherited copyFile and then deletes the
 * source. execute() applies the per-file SKIP or KEEP choice, updates the media store for both
 * paths and posts a FileOperationResult for each moved file.
 */
package com.jrummyapps.rootbrowser.operations;

import com.jrummyapps.android.files.FileProxy;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.rootbrowser.cloud.CloudFile;
import com.jrummyapps.rootbrowser.operations.OperationInfo.OperationStatus;

import cloud.CloudFileNaming;

import java.io.IOException;

import storage.StorageUtils;

import mg.FileBuilder;
import mg.FileOperations;

import org.greenrobot.eventbus.EventBus;
import app.util.Logger;

import app.files.MediaStoreUtil;

public class MoveOperation extends CopyOperation {

  public MoveOperation(OperationInfo operation, OperationListener listener) {
    super(operation, listener);
  }

  /**
   * Any other pairing of file kinds throws, which execute() records in errors[i].
   */
  private void moveFile(FileProxy src, FileProxy dst) throws IOException {
    if (src instanceof LocalFile && dst instanceof LocalFile) {
      moveLocalToLocal((LocalFile) src, (LocalFile) dst);
    } else if (src instanceof LocalFile && dst instanceof CloudFile) {
      moveLocalToCloud((LocalFile) src, (CloudFile) dst);
    } else if (src instanceof CloudFile && dst instanceof LocalFile) {
      moveCloudToLocal((CloudFile) src, (LocalFile) dst);
    } else if (src instanceof CloudFile && dst instanceof CloudFile) {
      moveCloudToCloud((CloudFile) src, (CloudFile) dst);
    } else {
      throw new UnsupportedOperationException("Cannot move " + src + " to " + dst);
    }
  }

  private void moveLocalToLocal(LocalFile src, LocalFile dst) throws IOException {
    FileOperations.move(src, dst);
  }

  private void moveLocalToCloud(LocalFile src, CloudFile dst) throws IOException {
    // The source is deleted only after copyFile returns without throwing; the same order holds in
    // the other copy-then-delete paths.
    copyFile(src, dst);
    FileOperations.delete(src);
  }

  private void moveCloudToLocal(CloudFile src, LocalFile dst) throws IOException {
    copyFile(src, dst);
    src.getStorage().delete(src.getPath());
  }

  private void moveCloudToCloud(CloudFile src, CloudFile dst) throws IOException {
    // Equal account keys mean the same cloud account, so the move is handed to that account's
    // storage instead of copying.
    if (src.getAccountKey().equals(dst.getAccountKey())) {
      src.getStorage().move(src.getPath(), dst.getPath());
    } else {
      // different clouds
      copyFile(src, dst);
      src.getStorage().delete(src.getPath());
    }
  }

  @Override protected void execute() {

    OperationInfo operation = getOperation();

    for (int i = 0; i < operation.fileCount; i++) {
      if (operation.status == OperationStatus.PAUSED ||
          operation.status == OperationStatus.CANCELLED) {
        return;
      }

      FileProxy src = operation.getSources()[i];
      FileProxy dst = operation.getTargets()[i];

      try {

        // check if the dst file exists
        if (operation.exists[i]) {
          // the file exists...handle it
          if (operation.actions[i] != null) {
            switch (operation.actions[i]) {
              case SKIP:
                // continue still runs the finally block, so a skipped file is marked done without
                // an error.
                continue;
              case KEEP:
                if (dst instanceof LocalFile) {
                  LocalFile localFile = ((LocalFile) dst);
                  // KEEP leaves the existing file in place and moves to a new name built from it.
                  // The new target is written back so the result event reports it.
                  localFile = new LocalFile(FileBuilder.of(localFile).build());
                  dst = localFile;
                } else if (dst instanceof CloudFile) {
                  dst = CloudFileNaming.findAvailableName((CloudFile) dst);
                }
                // give the destination to the operation
                operation.targets[i] = dst;
                break;
              default:
                break;
            }
          }
        }

        moveFile(src, dst);

        // Media entries for the old location are removed and the new location is scanned. Paths
        // outside user storage are skipped.
        if (src instanceof LocalFile && !StorageUtils.requiresRoot((LocalFile) src)) {
          MediaStoreUtil.deleteMediaFiles((LocalFile) src);
        }

        if (dst instanceof LocalFile && !StorageUtils.requiresRoot((LocalFile) dst)) {
          MediaStoreUtil.scanFile((LocalFile) dst);
        }
        updateInfo(dst);
        // fromOperationInfo reads targets[i], which holds the renamed path after KEEP.
        EventBus.getDefault().post(FileOperationResult.fromOperationInfo(operation, i));
      } catch (Exception e) {
        Logger.error(e, "Error moving " + src + " to " + dst);
        // A failure stops only this file; the loop goes on with the next source.
        operation.errors[i] = e;
      } finally {
        operation.done[i] = true;
      }
    }
  }
}
