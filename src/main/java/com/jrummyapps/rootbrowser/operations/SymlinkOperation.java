/*
 * Creates a symbolic link for each source and target pair of a file operation, one index at a
 * time, and applies the conflict choice made for each item. Sources, targets and the parallel
 * exists, actions, errors and done arrays all come from the shared OperationInfo, so each array
 * must hold at least fileCount entries. Rooted devices link through a shell command and other
 * devices call Os.symlink. Each good link is refreshed and posted on the default EventBus, and
 * each failure is stored at its index.
 */
package com.jrummyapps.rootbrowser.operations;

import android.system.Os;

import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.rootbrowser.utils.FileInfoLoader;

import mg.FileBuilder;
import app.shell.ShellCommands;
import org.greenrobot.eventbus.EventBus;
import app.util.Logger;
import root.RootUtils;

public class SymlinkOperation extends FileOperation {

  public SymlinkOperation(OperationInfo operationInfo, OperationListener listener) {
    super(operationInfo, listener);
  }

  @Override
  protected void execute() {
    final OperationInfo info = getOperation();

    // The pause or cancel check runs before each item, so an item already begun always finishes,
    // and items after the break keep done false.
    for (int srcPos = 0; srcPos < info.fileCount; srcPos++) {
      // Abort job if its state changes to paused or cancelled
      if (info.status == OperationInfo.OperationStatus.PAUSED || info.status == OperationInfo.OperationStatus.CANCELLED) break;
      try {
        LocalFile source = (LocalFile) info.getSources()[srcPos];
        LocalFile dest = (LocalFile) info.getTargets()[srcPos];
        try {
          if (info.exists[srcPos]) {
            // a file with the same name already exists; apply the chosen conflict action
            if (info.actions[srcPos] != null) {
              switch (info.actions[srcPos]) {
                case SKIP:
                  // continue still runs the finally block, so a skipped item is marked done with
                  // no progress and no result event.
                  continue;
                case KEEP:
                  // KEEP builds a new target from the clashing one and writes it back into the
                  // targets array, so later readers of the info see the name actually used.
                  FileBuilder builder = FileBuilder.of(dest);
                  dest = new LocalFile(builder.build());
                  info.getTargets()[srcPos] = dest;
                  break;
              }
            }
          }
          boolean success;
          if (RootUtils.isDeviceRooted()) {
            success = ShellCommands.link(source, dest);
          } else {
            Os.symlink(source.path, dest.path);
            // Os.symlink throws when it fails, so this check only confirms that a symlink now
            // exists at the target.
            success = dest.exists() && dest.isSymlink();
          }
          info.bytesDone += source.length();
          publishProgress();
          if (success) {
            FileInfoLoader.populateInfo(dest);
            FileOperationResult linkResult = FileOperationResult.fromOperationInfo(info, srcPos);
            EventBus.getDefault().post(linkResult);
          } else {
            // A false result with no exception still gets an error entry, so every failed index
            // can be found in errors.
            info.errors[srcPos] = new Exception("Error symlinking " + source + " to " + dest);
          }
        } catch (Exception e) {
          Logger.error(e, "Error symlinking " + source + " to " + dest);
          info.errors[srcPos] = e;
        }
      } finally {
        // done is set in finally, so it becomes true after success, failure, exception and skip
        // alike.
        info.done[srcPos] = true;
      }
    }
  }
}
