/*
 * Changes a file's owner and group through a shell chown, optionally recursive, and posts the
 * outcome as a FileTaskResult on the default EventBus.
 */
package app.fileinfo;

import com.jrummyapps.android.files.LocalFile;

import app.shell.ShellCommands;
import org.greenrobot.eventbus.EventBus;

public class PairedFileTask extends BaseFileTask {

  private final LocalFile file;

  private final boolean recursive;
  private final String owner;
  private final String group;

  public PairedFileTask(LocalFile file, boolean recursive, String owner, String group) {
    this.file = file;
    this.recursive = recursive;
    this.owner = owner;
    this.group = group;
  }

  @Override
  protected FileTaskResult doInBackground(Void... voids) {
    boolean success = ShellCommands.chownFull(owner, group, recursive, false, file);
    return new FileTaskResult(file, success);
  }

  @Override
  protected void onPostExecute(FileTaskResult result) {
    // Runs on the main thread once the background chown has returned.
    EventBus.getDefault().post(result);
  }

}
