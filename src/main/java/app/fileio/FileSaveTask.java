/*
 * Saves a string to a LocalFile on a background thread and then posts the task itself to the
 * default EventBus, where a subscriber reads success, error and finishAfterSave. doInBackground
 * writes directly when the file, or for a new file its parent, is writable. When that is not
 * possible or the write throws, it tries the su path in writeWithRoot. The last IOException is
 * kept in error. onPostExecute runs on the main thread and sets success before posting, so
 * subscribers see the outcome.
 */
package app.fileio;

import android.os.AsyncTask;

import androidx.annotation.NonNull;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jrummyapps.android.files.FilePermission;
import com.jrummyapps.android.files.LocalFile;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import app.core.AppContext;
import app.files.DebugFlags;
import app.shell.ShellCommands;
import app.util.FileHasher;
import root.RootUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * Writes text to a file in the given encoding off the main thread, then posts itself on the event
 * bus with the outcome. Like {@link FileLoadTask}, a file that can't be written falls back to su:
 * it is made writable for the write and given back its mode afterwards, or the text is written to
 * a cache file that su copies over it.
 */
public class FileSaveTask extends AsyncTask<Void, Void, Boolean> {

  public final LocalFile file;
  public final String content;
  public final String encoding;
  public boolean finishAfterSave;
  public boolean success;
  public Throwable error;

  public FileSaveTask(@NonNull LocalFile file, String content, String encoding) {
    this.file = file;
    this.content = content;
    // A null encoding falls back to UTF-8, so getBytes in write always gets a charset name.
    this.encoding = encoding == null ? "UTF-8" : encoding;
  }

  /**
   * Whether the activity should close once the file is saved.
   */
  public FileSaveTask setFinishAfterSave(boolean finishAfterSave) {
    this.finishAfterSave = finishAfterSave;
    return this;
  }

  private void write(File target) throws IOException {
    OutputStream out = FileHasher.openOutputStream(target);
    try {
      out.write(content.getBytes(encoding));
    } finally {
      // Closed in finally, so the stream is released even when encoding or writing throws.
      out.close();
    }
  }

  // Makes the file writable via root if needed, writes it and restores the original permission
  private boolean writeWithRoot() throws IOException {
    if (!RootUtils.isSuAvailable()) {
      return false;
    }
    // The mode is read before any change so the finally block can restore it; a file that doesn't
    // exist has no mode, so nothing is changed or restored.
    FilePermission originalPermission = file.exists() ? file.getPermission() : null;
    boolean changedPermission = false;
    try {
      if (originalPermission != null) {
        changedPermission = FileLoadTask.checkReadWrite(file, originalPermission);
      }
      // A direct write is tried only when the permission was changed and the file now reports
      // writable; otherwise the text goes to a cache file that su copies into place.
      if (changedPermission && file.canWrite()) {
        write(file);
        return true;
      }
      File temp = File.createTempFile("save", ".tmp", AppContext.getContext().getCacheDir());
      try {
        write(temp);
        return ShellCommands.copy(temp, file);
      } finally {
        // The temp file is deleted whether the copy succeeded, returned false or threw.
        temp.delete();
      }
    } finally {
      // Restored even when the write or copy throws, so the file does not keep the mode set by
      // checkReadWrite.
      if (changedPermission) {
        ShellCommands.chmod(originalPermission.mode, file);
      }
    }
  }

  @Override
  protected Boolean doInBackground(Void... unused) {
    File parent = file.getParentFile();
    // An existing file must itself be writable; a new file needs a writable parent directory.
    if (file.exists() ? file.canWrite() : parent != null && parent.canWrite()) {
      try {
        write(file);
        return true;
      } catch (IOException e) {
        // Kept even though the su path runs next, so a caller still sees this error when
        // writeWithRoot returns false without throwing.
        this.error = e;
        if (DebugFlags.isDebug()) {
          FirebaseCrashlytics.getInstance().recordException(e);
        }
      }
    }
    try {
      return writeWithRoot();
    } catch (IOException e) {
      this.error = e;
      if (DebugFlags.isDebug()) {
        FirebaseCrashlytics.getInstance().recordException(e);
      }
      return false;
    }
  }

  @Override
  protected void onPostExecute(Boolean saved) {
    this.success = saved;
    EventBus.getDefault().post(this);
  }
}
