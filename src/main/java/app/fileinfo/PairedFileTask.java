package app.fileinfo;

import com.jrummyapps.android.files.LocalFile;

import app.shell.ShellCommands;
import org.greenrobot.eventbus.EventBus;

/**
 * Runs chown with both arguments off the main thread and posts the file with its success flag.
 */
public class PairedFileTask extends BaseFileTask {

  private final LocalFile file;

  private final boolean append;
  private final String arg1;
  private final String arg2;

  public PairedFileTask(LocalFile file, boolean append, String arg1, String arg2) {
    this.file = file;
    this.append = append;
    this.arg1 = arg1;
    this.arg2 = arg2;
  }

  @Override
  protected FileTaskResult doInBackground(Void... voids) {
    boolean success = ShellCommands.chownFull(arg1, arg2, append, false, file);
    return new FileTaskResult(file, success);
  }

  @Override
  protected void onPostExecute(FileTaskResult result) {
    // Runs on the main thread, so subscribers receive the result there.
    EventBus.getDefault().post(result);
  }

}
