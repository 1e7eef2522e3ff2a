/*
 * Runs a shell chmod on a file with the given argument and append flag, then posts the outcome as
 * a FileTaskResult on the default EventBus.
 */
package app.fileinfo;

import com.jrummyapps.android.files.LocalFile;

import app.shell.ShellCommands;
import org.greenrobot.eventbus.EventBus;

public class SimpleFileTask extends BaseFileTask {

  private final LocalFile file;

  private final String arg;
  private final boolean append;

  public SimpleFileTask(LocalFile file, String arg, boolean append) {
    this.file = file;
    this.arg = arg;
    this.append = append;
  }

  @Override
  protected FileTaskResult doInBackground(Void... voids) {
    boolean success = ShellCommands.chmodWithOption(arg, append, file);
    return new FileTaskResult(file, success);
  }

  @Override
  protected void onPostExecute(FileTaskResult result) {
    // Runs on the main thread; the result only reports success, not the file's new mode.
    EventBus.getDefault().post(result);
  }

}
