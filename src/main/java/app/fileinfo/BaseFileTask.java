/*
 * Base for one-shot background file tasks whose result pairs the file with a success flag.
 */
package app.fileinfo;

import android.os.AsyncTask;

import com.jrummyapps.android.files.LocalFile;

public abstract class BaseFileTask extends AsyncTask<Void, Void, BaseFileTask.FileTaskResult> {

  public static class FileTaskResult {

    public final LocalFile file;
    public final boolean success;

    public FileTaskResult(LocalFile file, boolean success) {
      this.file = file;
      this.success = success;
    }

  }

}
