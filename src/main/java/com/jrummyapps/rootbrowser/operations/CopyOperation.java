/*
 * Copies each source of an operation to its target, where either side may be a local file or a
 * cloud file, by picking one of four recursive routines from the pair's types. In each routine
 * directories are made on the target side and walked child by child, and files are streamed. Every
 * byte stream passes through one shared progress listener that adds to the operation's byte count
 * and publishes progress. execute walks the operation's index list, stops on pause or cancel, and
 * applies any conflict action before the copy. After the copy it refreshes the target's display
 * extras and posts a result event, recording any error per index and always marking the index
 * done.
 */
package com.jrummyapps.rootbrowser.operations;

import android.content.Context;
import android.text.format.Formatter;

import com.cloudrail.si.interfaces.CloudStorage;
import com.cloudrail.si.types.CloudMetaData;
import com.valdaza.root.browserfree.R;
import com.jrummyapps.android.files.FilePermission;
import com.jrummyapps.android.files.FileProxy;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.rootbrowser.cloud.CloudFile;
import com.jrummyapps.rootbrowser.utils.DirectorySize;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.Format;

import app.core.AppContext;
import mg.FileBuilder;
import mg.FileOperations;
import app.files.MediaStoreUtil;
import app.files.FileActions;
import app.files2.ProgressInputStream;
import app.files2.ProgressListener;
import errors.NavigationException;
import app.shell.ShellCommands;
import storage.StorageUtils;
import util.DateFormats;
import org.greenrobot.eventbus.EventBus;
import app.util.FileHasher;
import app.util.IoUtils;
import app.util.Logger;

import cloud.CloudFileNaming;

import io.pipe.PipeInputStream;
import io.pipe.PipeOutputStream;

import root.RootUtils;

public class CopyOperation extends FileOperation {

  /**
   * One listener serves every stream of this operation, so its state lasts across files. A nonzero
   * index is taken as the increment itself; a zero index means the step must be worked out from
   * the stream's running total.
   */
  private final ProgressListener progressListener = new ProgressListener() {
    private long previousBytes;

    @Override
    public void onProgress(int index, long totalBytes, long totalTotalBytes) {
      if (index == 0) {
        // No increment given: derive it from the running total
        index = (int) (totalBytes - previousBytes);
        // Saving the total makes the next step count only the bytes read since this call; with
        // index 0, totals of 100 then 250 give steps of 100 and 150.
        previousBytes = totalBytes;
      }
      // The step is added to the operation's shared byte count before progress is published.
      getOperation().bytesDone += index;
      publishProgress();
    }
  };

  protected CopyOperation(OperationInfo operationInfo, OperationListener listener) {
    super(operationInfo, listener);
  }

  /**
   * Files are read directly when readable, otherwise through a pipe on a rooted device, and
   * written directly, otherwise through a pipe.
   */
  private void copyLocalToLocal(LocalFile source, LocalFile target) throws IOException {
    if (source.isDirectory()) {
      if (!target.exists()) {
        FileOperations.mkdirs(target);
        // Attributes are copied only onto a directory made here, so an existing target keeps its
        // own and its contents are merged into.
        copyAttributes(source, target);
      }
      LocalFile[] files = source.listFiles();
      // A null listing skips the children, and the directory still counts as copied.
      if (files != null) {
        for (LocalFile child : files) {
          LocalFile childTarget = new LocalFile(target, child.name);
          copyLocalToLocal(child, childTarget);
        }
      }
    } else {
      ProgressInputStream in;
      if (source.canRead()) {
        in = new ProgressInputStream(FileHasher.openInputStream(source), progressListener, source.length());
      } else if (RootUtils.isDeviceRooted()) {
        in = new ProgressInputStream(PipeInputStream.open(source), progressListener, source.length());
      } else {
        // Without read access and without root there is no way to open the source, so this file
        // fails and execute records the error for the whole index.
        throw new IOException("permissions denied");
      }

      OutputStream out;
      try {
        out = FileHasher.openOutputStream(target);
      } catch (IOException e) {
        // A target that cannot be opened directly is written through a pipe, which is given the
        // source's permission.
        out = PipeOutputStream.open(target).setPermission(source.getPermission());
      }
      try {
        IoUtils.copy(in, out);
      } finally {
        IoUtils.closeQuietly(in);
        IoUtils.closeQuietly(out);
      }
    }
  }

  /**
   * The cloud side has no listing for targets that do not exist yet, so each child target is made
   * from the local child's own metadata.
   */
  private void uploadToCloud(LocalFile source, CloudFile target) throws IOException {
    if (source.isDirectory()) {
      if (!target.exists()) {
        target.createFolder();
      }
      LocalFile[] files = source.listFiles();
      if (files != null) {
        for (LocalFile child : files) {
          String childPath = target.getPath() + "/" + child.name;
          String name = child.name;
          boolean isDirectory = child.isDirectory();
          int size = (int) child.length();
          long lastModified = child.lastModified();
          // The metadata is built locally from the child's path, name, type, time and size, with
          // no request to the cloud.
          CloudMetaData metaData = CloudFile.createMetaData(childPath, name, isDirectory, lastModified, size);
          CloudFile childTarget = new CloudFile(metaData, target.getAccountKey());
          uploadToCloud(child, childTarget);
        }
      }
    } else {
      ProgressInputStream in;
      if (source.canRead()) {
        in = new ProgressInputStream(FileHasher.openInputStream(source), progressListener, source.length());
      } else if (RootUtils.isDeviceRooted()) {
        in = new ProgressInputStream(PipeInputStream.open(source), progressListener, source.length());
      } else {
        throw new IOException("permissions denied");
      }
      long size = source.length();
      CloudStorage cloudStorage = target.getStorage();
      try {
        // The final argument to the CloudRail upload lets it replace a file already at that path.
        cloudStorage.upload(target.getPath(), in, size, true);
      } finally {
        IoUtils.closeQuietly(in);
      }
    }
  }

  /**
   * Unlike the local copy, no modified time or permission is set on what is written.
   */
  private void downloadToLocal(CloudFile source, LocalFile target) throws IOException {
    if (source.isDirectory()) {
      if (!target.exists()) {
        FileOperations.mkdirs(target);
      }
      CloudFile[] files = source.listFiles();
      if (files != null) {
        for (CloudFile child : files) {
          LocalFile childTarget = new LocalFile(target, child.getName());
          downloadToLocal(child, childTarget);
        }
      }
    } else {
      InputStream in;
      in = source.getStorage().download(source.getPath());
      in = new ProgressInputStream(in, progressListener, source.length());
      OutputStream out = null;
      try {
        out = FileHasher.openOutputStream(target);
      } catch (IOException e) {
        // The pipe fallback here sets no permission, since a cloud source has none to pass on.
        out = PipeOutputStream.open(target);
      }

      try {
        IoUtils.copy(in, out);
      } finally {
        IoUtils.closeQuietly(in);
        IoUtils.closeQuietly(out);
      }
    }
  }

  /**
   * The target may be under a different account, so each side uses its own storage; the download
   * stream is fed straight into the upload, with no local copy.
   */
  private void copyCloudToCloud(CloudFile source, CloudFile target) throws IOException {
    if (source.isDirectory()) {
      if (!target.exists()) {
        target.getStorage().createFolder(target.getPath());
      }
      CloudFile[] files = source.listFiles();
      if (files != null) {
        for (CloudFile cloudFile : files) {
          String childPath = target.getPath() + "/" + cloudFile.getName();
          String name = cloudFile.getName();
          boolean isDirectory = cloudFile.isDirectory();
          int size = (int) cloudFile.length();
          long lastModified = cloudFile.lastModified();
          CloudMetaData metaData = CloudFile.createMetaData(childPath, name, isDirectory, lastModified, size);
          CloudFile childTarget = new CloudFile(metaData, target.getAccountKey());
          copyCloudToCloud(cloudFile, childTarget);
        }
      }
    } else {
      CloudStorage sourceStorage = source.getStorage();
      final long sourceSize = source.length();
      ProgressInputStream in = new ProgressInputStream(sourceStorage.download(source.getPath()), progressListener, sourceSize);
      try {
        CloudStorage targetStorage = target.getStorage();
        targetStorage.upload(target.getPath(), in, sourceSize, true);
      } finally {
        IoUtils.closeQuietly(in);
      }
    }
  }

  /**
   * The modified time is always copied. Mode and owner are copied only with su available and both
   * paths outside user storage, and are skipped when the permission is null.
   */
  private void copyAttributes(LocalFile from, LocalFile to) {
    to.setLastModified(from.lastModified());
    // Modes and owners are kept from the source only where both paths need root, so files placed
    // in user storage take that storage's defaults.
    if (RootUtils.isSuAvailable() && StorageUtils.requiresRoot(from) && StorageUtils.requiresRoot(to)) {
      FilePermission permission = from.getPermission();
      if (permission != null) {
        ShellCommands.chmod(permission.mode, to);
        ShellCommands.chownIds(permission.uid, permission.gid, to);
      }
    }
  }

  /**
   * Fills the extras that hold the primary and secondary display text for the copied target.
   */
  private void updateLocalInfo(LocalFile file) {
    try {
      if (file.isDirectory() && file.canRead() && !file.isSymlink()) {
        String[] children = file.list();
        // Only the directory's direct entries are counted, with zero bytes: a folder holding 3
        // files and 1 subfolder gives a count of 4.
        DirectorySize size = new DirectorySize(children == null ? 0 : children.length, 0L);
        file.getExtras().putParcelable("directory_size", size);
        file.getExtras().putString("primary_info", size.toString());
      }
      if (!file.isDirectory()) {
        String formatted = Formatter.formatShortFileSize(AppContext.getContext(), file.length());
        file.getExtras().putString("primary_info", formatted);
      }
      if (StorageUtils.requiresRoot(file)) {
        // A null permission throws here and is swallowed below, leaving the symlink text and any
        // later extras unset.
        file.getExtras().putString("secondary_info", file.getPermission().symbolic);
        if (file.isSymlink()) {
          // Outside user storage a symlink shows its target path in place of the size.
          file.getExtras().putString("primary_info", file.getSymlinkTarget());
        }
      } else {
        long lastModified = file.lastModified();
        // Times from today show the time of day and older ones the date.
        Format formatter = FileActions.isToday(lastModified) ? DateFormats.getTimeFormat() : DateFormats.getDateFormat();
        String formatted = formatter.format(lastModified);
        file.getExtras().putString("secondary_info", formatted);
      }
    } catch (Exception e) {
      // Fail silently
    }
  }

  /**
   * Fresh metadata is read from storage because a target's metadata may have been built locally
   * before it was uploaded.
   */
  private void updateCloudInfo(CloudFile file) {
    try {
      CloudStorage storage = file.getStorage();
      CloudMetaData metadata = storage.getMetadata(file.getPath());
      file.setMetadata(metadata);
      if (file.isDirectory()) {
        Context context = AppContext.getContext();
        String formatted = context.getString(R.string.directory);
        file.getExtras().putString("primary_info", formatted);
      } else {
        String formatted = Formatter.formatShortFileSize(AppContext.getContext(), file.length());
        file.getExtras().putString("primary_info", formatted);
      }
      long lastModified = file.lastModified();
      // A zero time is treated as unknown, so no secondary text is set.
      if (lastModified != 0) {
        Format f = FileActions.isToday(lastModified) ? DateFormats.getTimeFormat() : DateFormats.getDateFormat();
        String formatted = f.format(lastModified);
        file.getExtras().putString("secondary_info", formatted);
      }
    } catch (Exception e) {
      // Fail silently
    }
  }

  @Override
  protected void execute() {
    OperationInfo operation = getOperation();
    for (int i = 0; i < operation.fileCount; i++) {
      OperationInfo.OperationStatus status = operation.status;
      // Stopping here leaves the remaining indexes not done, so they are still pending for a later
      // run.
      if (status == OperationInfo.OperationStatus.PAUSED || status == OperationInfo.OperationStatus.CANCELLED) break;
      try {
        final FileProxy source = operation.getSources()[i];
        FileProxy target = operation.getTargets()[i];
        try {
          // A conflict action applies only where the target was found to exist; a null action
          // falls through and the copy overwrites.
          if (operation.exists[i]) {
            OperationInfo.ConflictAction a = operation.actions[i];
            if (a != null) {
              switch (a) {
                case KEEP:
                  // Keep both: copy under a new target name
                  if (target instanceof LocalFile) {
                    target = new LocalFile(FileBuilder.of((LocalFile) target).build());
                  } else if (target instanceof CloudFile) {
                    target = CloudFileNaming.findAvailableName((CloudFile) target);
                  }
                  // The new target is stored back so the result event and later readers see the
                  // renamed path.
                  operation.targets[i] = target;
                  break;
                case SKIP:
                  // Skipping still passes through the finally below, so the index is marked done
                  // with no error.
                  continue;
              }
            }
          }

          copyFile(source, target);
          if (target instanceof LocalFile) {
            // The media scan runs only for targets in user storage.
            if (!StorageUtils.requiresRoot((LocalFile) target)) {
              // Targets outside user storage get no media scan.
              MediaStoreUtil.scanFile((LocalFile) target);
            }
          }
          updateInfo(target);
          EventBus.getDefault().post(FileOperationResult.fromOperationInfo(operation, i));
        } catch (Exception e) {
          Logger.error(e, "Error copying " + source + " to " + target);
          // The error is kept for this index and the loop goes on with the next one.
          operation.errors[i] = e;
        }
      } finally {
        operation.done[i] = true;
      }
    }
  }

  /**
   * Mixed pairs of local and cloud files pick their routine by type; any other pair throws, which
   * execute records as that index's error.
   */
  protected void copyFile(FileProxy fromFile, FileProxy toFile) throws IOException {
    if (fromFile instanceof LocalFile && toFile instanceof LocalFile) {
      copyLocalToLocal((LocalFile) fromFile, (LocalFile) toFile);
    } else if (fromFile instanceof LocalFile && toFile instanceof CloudFile) {
      uploadToCloud((LocalFile) fromFile, (CloudFile) toFile);
    } else if (fromFile instanceof CloudFile && toFile instanceof LocalFile) {
      downloadToLocal((CloudFile) fromFile, (LocalFile) toFile);
    } else if (fromFile instanceof CloudFile && toFile instanceof CloudFile) {
      copyCloudToCloud((CloudFile) fromFile, (CloudFile) toFile);
    } else {
      throw new UnsupportedOperationException("Cannot copy " + fromFile + " to " + toFile);
    }
  }

  protected void updateInfo(FileProxy file) {
    if (file instanceof LocalFile) {
      updateLocalInfo((LocalFile) file);
    } else if (file instanceof CloudFile) {
      updateCloudInfo((CloudFile) file);
    } else {
      // Reached after the copy has finished, so the index is reported as an error even though the
      // data was written.
      throw new NavigationException();
    }
  }
}
