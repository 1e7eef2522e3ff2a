package com.jrummyapps.syrara.operations;

import android.system.Os;

import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.syrara.utils.FileInfoLoader;

import mg.FileBuilder;
import app.shell.ShellCommands;
import app.util.EventBus;
import app.util.Logger;
import root.RootUtils;

public class SymlinkOperation extends FileOperation {

  public SymlinkOperation(OperationInfo operationInfo, OperationListener listener) {
    super(operationInfo, listener);
  }

  @Override
  protected void execute() {
    final OperationInfo info = getOperation();

    for (int srcPos = 0; srcPos < info.fileCount; srcPos++) {
      // Abort job if its state changes to paused or cancelled
      if (info.status == OperationInfo.Status.PAUSED || info.status == OperationInfo.Status.CANCELLED) break;
      try {
        LocalFile source = (LocalFile) info.getSources()[srcPos];
        LocalFile dest = (LocalFile) info.getTargets()[srcPos];
        try {
          if (info.exists[srcPos]) {
            // a file with the same name already exists; apply the chosen conflict action
            if (info.actions[srcPos] != null) {
              switch (info.actions[srcPos]) {
                case SKIP:
                  continue;
                case KEEP:
                  FileBuilder builder = FileBuilder.forFile(dest);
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
            Os.link(source.path, dest.path);
            success = dest.exists() && dest.isSymlink();
          }
          info.bytesDone += source.length();
          publishProgress();
          if (success) {
            FileInfoLoader.populateInfo(dest);
            FileOperationResult linkResult = FileOperationResult.fromOperationInfo(info, srcPos);
            EventBus.post(linkResult);
          } else {
            info.errors[srcPos] = new Exception("Error symlinking " + source + " to " + dest);
          }
        } catch (Exception e) {
          Logger.error(e, "Error symlinking " + source + " to " + dest);
          info.errors[srcPos] = e;
        }
      } finally {
        info.done[srcPos] = true;
      }
    }
  }
}
