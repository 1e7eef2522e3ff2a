/*
 * Deletes each source of an operation, local or cloud, walking directories depth first. Each
 * deleted file adds its length to the operation's byte count and publishes progress, while
 * directories add nothing. Local deletes fall back to a root shell remove, and cloud deletes are
 * judged by checking afterwards whether the file still exists. execute skips indexes that are done
 * and whose file is gone, then records a result event or an error per index.
 */
package com.jrummyapps.rootbrowser.operations;

import com.cloudrail.si.interfaces.CloudStorage;
import com.jrummyapps.android.files.FileProxy;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.rootbrowser.cloud.CloudFile;

import mg.FileOperations;
import app.files.MediaStoreUtil;
import errors.NavigationException;
import app.shell.ShellCommands;
import storage.StorageUtils;
import org.greenrobot.eventbus.EventBus;
import app.util.Logger;

import root.RootUtils;

public class DeleteOperation extends FileOperation {

  public DeleteOperation(OperationInfo operationInfo, OperationListener listener) {
    super(operationInfo, listener);
  }

  private boolean deleteProxy(FileProxy file) {
    if (file instanceof LocalFile) {
      return deleteLocal((LocalFile) file);
    } else if (file instanceof CloudFile) {
      return deleteCloud((CloudFile) file);
    } else {
      throw new NavigationException();
    }
  }

  /** If the plain delete fails, a root shell remove is tried. */
  private static boolean remove(LocalFile file) {
    boolean deleted = FileOperations.delete(file);
    if (!deleted && RootUtils.isDeviceRooted()) {
      deleted = ShellCommands.remove(file);
    }
    return deleted;
  }

  /** The length is read before deleting because it cannot be read afterwards. */
  private boolean deleteLocal(LocalFile file) {
    long length = file.length();
    boolean deleted = remove(file);
    if (!deleted) {
      return false;
    }
    OperationInfo operationInfo = getOperation();
    // Only files pass through here in a tree delete, since directories are removed with remove
    // directly, so byte progress counts file contents only.
    operationInfo.bytesDone += length;
    publishProgress();
    return deleted;
  }

  private boolean deleteCloud(CloudFile file) {
    long length = file.length();
    file.getStorage().delete(file.getPath());
    // Success is judged by asking the cloud again whether the file exists, not by any result from
    // the delete call.
    boolean deleted = !file.exists();
    if (!deleted) {
      return false;
    }
    OperationInfo operationInfo = getOperation();
    operationInfo.bytesDone += length;
    publishProgress();
    return deleted;
  }

  private boolean deleteRecursive(FileProxy file) {
    if (file instanceof LocalFile) {
      return deleteLocalTree((LocalFile) file);
    } else if (file instanceof CloudFile) {
      return deleteCloudTree((CloudFile) file);
    } else {
      throw new NavigationException();
    }
  }

  private boolean deleteLocalTree(LocalFile file) {
    LocalFile[] files = file.listFiles();
    if (files != null) {
      for (LocalFile child : files) {
        if (child.isDirectory()) {
          // The subdirectory's result is not checked; the later remove of this directory decides
          // what is returned.
          deleteLocalTree(child);
        } else {
          boolean deleted = deleteLocal(child);
          if (!deleted) {
            // The first file that stays ends this directory's walk, leaving its later entries and
            // the directory itself in place.
            return false;
          }
        }
      }
    }
    return remove(file);
  }

  private boolean deleteCloudTree(CloudFile file) {
    CloudFile[] files = file.listFiles();
    if (files != null) {
      for (CloudFile child : files) {
        if (child.isDirectory()) {
          deleteCloudTree(child);
        } else {
          boolean deleted = deleteCloud(child);
          if (!deleted) {
            return false;
          }
        }
      }
    }
    CloudStorage cloudStorage = file.getStorage();
    String path = file.getPath();
    cloudStorage.delete(path);
    // As with files, a cloud folder counts as deleted only once it no longer exists.
    return !file.exists();
  }

  private boolean exists(FileProxy file) {
    if (file instanceof LocalFile) {
      return ((LocalFile) file).exists();
    } else if (file instanceof CloudFile) {
      return ((CloudFile) file).exists();
    }
    throw new NavigationException();
  }

  @Override
  protected void execute() {
    final OperationInfo operationInfo = getOperation();
    for (int i = 0; i < operationInfo.fileCount; i++) {
      final FileProxy file = operationInfo.sources[i];
      boolean done = operationInfo.done[i];
      // An index already done is skipped only if its file is gone; one marked done whose file
      // still exists is tried again.
      if (done && !exists(file)) continue;
      try {
        boolean deleted;
        if (file.isDirectory()) {
          deleted = deleteRecursive(file);
        } else {
          deleted = deleteProxy(file);
        }
        // Done is set whether or not the delete worked, but an exception skips this line and
        // leaves the flag as it was.
        operationInfo.done[i] = true;
        if (deleted) {
          if (file instanceof LocalFile && !StorageUtils.requiresRoot((LocalFile) file)) {
            // Media records are removed only for local files in user storage.
            MediaStoreUtil.deleteMediaFiles((LocalFile) file);
          }
          EventBus.getDefault().post(FileOperationResult.fromOperationInfo(operationInfo, i));
        } else {
          Logger.warn("Error deleting " + file.getPath());
          // A delete that returns false gets its own exception so the index still carries an
          // error.
          operationInfo.errors[i] = new Exception("Error deleting " + file.getPath());
        }
      } catch (Exception e1) {
        Logger.error(e1, "Error deleting " + file.getPath());
        operationInfo.errors[i] = e1;
      }
    }
  }
}
