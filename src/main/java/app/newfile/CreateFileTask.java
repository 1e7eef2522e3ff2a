/*
 * Creates a folder, an empty file or an Office document from a bundled template inside a given
 * directory, on a background thread. It handles a CloudFile or a LocalFile directory.
 * doInBackground dispatches on the type to one of three helpers, each of which returns the new
 * FileProxy or null, and any exception is logged and also yields null. onPreExecute shows a
 * progress dialog that onPostExecute dismisses. onPostExecute then either posts a CreatedResult
 * with the parent and the new item or shows an error toast. For local targets, failed normal IO
 * falls back to root shell commands when the device is rooted.
 */
package app.newfile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.cloudrail.si.interfaces.CloudStorage;
import com.cloudrail.si.types.CloudMetaData;
import com.valdaza.root.browserfree.R;
import com.jrummyapps.android.files.FileProxy;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.rootbrowser.cloud.CloudFile;
import com.jrummyapps.rootbrowser.utils.FileInfoLoader;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Locale;

import app.shell.ShellCommands;
import app.util.AssetUtils;
import org.greenrobot.eventbus.EventBus;
import app.util.FileHasher;
import app.util.IoUtils;
import app.util.Logger;
import app.util.ToastUtils;

import app.core.AppContext;

import mg.FileOperations;

import root.RootUtils;

public class CreateFileTask extends AsyncTask<Void, Void, FileProxy> {

  /**
   * Held weakly so the running task does not keep the Activity reachable.
   */
  private final WeakReference<Activity> activityRef;
  private final FileProxy directory;
  private final String name;
  private final NewFileType type;
  /**
   * Created in onPreExecute on the main thread and dismissed in onPostExecute.
   */
  private ProgressDialog progressDialog;

  public CreateFileTask(Activity activity, FileProxy directory, String name, NewFileType type) {
    this.activityRef = new WeakReference<>(activity);
    this.directory = directory;
    this.name = name;
    this.type = type;
  }

  private FileProxy createFolder() {
    // For cloud storage, the folder is created and then its metadata is fetched from the same path
    // to build the returned CloudFile under the same account key.
    if (directory instanceof CloudFile) {
      CloudStorage cs = ((CloudFile) directory).getStorage();
      String path = newPath();
      cs.createFolder(path);
      CloudMetaData dir = cs.getMetadata(path);
      return new CloudFile(dir, ((CloudFile) directory).getAccountKey());
    }
    // A local folder counts as created only if mkdirs reports success; any other directory type
    // falls through to null.
    if (directory instanceof LocalFile) {
      LocalFile dest = new LocalFile(newPath());
      if (FileOperations.mkdirs(dest)) {
        return dest;
      }
    }
    return null;
  }

  private FileProxy createFromTemplate(String assetName) throws IOException {
    // The template is cached in the app's files directory and copied out of the assets only on
    // first use.
    LocalFile source = new LocalFile(AppContext.getContext().getFilesDir(), assetName);
    if (!source.exists()) {
      AssetUtils.copyAsset(assetName);
    }
    String name = this.name;
    String suffix = FileHasher.getExtension(source);
    // Appends the template's extension when the name lacks it, compared case-insensitively. With
    // suffix "docx", "Notes" becomes "Notes.docx" and "NOTES.DOCX" is left as is.
    if (!name.toLowerCase(Locale.US).endsWith(suffix)) {
      name += "." + suffix;
    }
    String path;
    // Avoids a double slash at the root: "/" plus "a.docx" gives "/a.docx", not "//a.docx".
    if ("/".equals(directory.getPath())) {
      path = "/" + name;
    } else {
      path = directory.getPath() + "/" + name;
    }
    if (directory instanceof CloudFile) {
      CloudStorage cs = ((CloudFile) directory).getStorage();
      InputStream is = FileHasher.openInputStream(source);
      try {
        // The final true allows an existing cloud file at the path to be overwritten.
        cs.upload(path, is, source.length(), true);
      } finally {
        IoUtils.closeQuietly(is);
      }
      CloudMetaData file = cs.getMetadata(path);
      return new CloudFile(file, ((CloudFile) directory).getAccountKey());
    }
    if (directory instanceof LocalFile) {
      LocalFile dest = new LocalFile(path);
      if (FileOperations.copy(source, dest)) {
        return dest;
      }
      // The root fallback runs only when the normal copy failed and the destination is still
      // unreadable; chmod 666 then makes the root-written file readable and writable by all.
      if (!dest.canRead() && RootUtils.isDeviceRooted()) {
        if (ShellCommands.copy(source, dest)) {
          ShellCommands.chmod("666", dest);
          return dest;
        }
      }
    }
    return null;
  }

  private FileProxy createFile() throws IOException {
    if (directory instanceof CloudFile) {
      CloudStorage cs = ((CloudFile) directory).getStorage();
      // A cloud file is made by creating an empty local temp file named by nanoTime, uploading it,
      // and deleting it in the finally block even if the upload throws.
      LocalFile source = new LocalFile(AppContext.getContext().getFilesDir(), String.valueOf(System.nanoTime()));
      if (source.createNewFile()) {
        InputStream is = FileHasher.openInputStream(source);
        String path = newPath();
        try {
          cs.upload(path, is, source.length(), true);
        } finally {
          IoUtils.closeQuietly(is);
          source.delete();
        }
        CloudMetaData file = cs.getMetadata(path);
        return new CloudFile(file, ((CloudFile) directory).getAccountKey());
      }
    } else {
      LocalFile file = new LocalFile(newPath());
      try {
        // The return value of createNewFile is ignored, so a file that already existed is returned
        // just like a new one.
        file.createNewFile();
        return file;
      } catch (IOException e) {
        // Only a read-only failure on a rooted device retries with touch; other IOExceptions fall
        // through to null.
        if (e.getMessage().contains("Read-only") && RootUtils.isDeviceRooted()) {
          if (ShellCommands.touch(file)) {
            ShellCommands.chmod("666", file);
            return file;
          }
        }
      }
    }
    return null;
  }

  /**
   * Joins the directory and name, e.g. "/sdcard" and "a" give "/sdcard/a", while "/" and "a" give
   * "/a".
   */
  private String newPath() {
    String dirPath = directory.getPath();
    return dirPath + ("/".equals(dirPath) ? "" : "/") + name;
  }

  @Override
  protected FileProxy doInBackground(Void... voids) {
    FileProxy result = null;
    try {
      switch (type) {
        case FOLDER:
          result = createFolder();
          break;
        case FILE:
          result = createFile();
          break;
        case WORD:
          result = createFromTemplate("doc_template/Blank.docx");
          break;
        case EXCEL:
          result = createFromTemplate("doc_template/Blank.xlsx");
          break;
        case POWERPOINT:
          result = createFromTemplate("doc_template/Blank.pptx");
          break;
      }
    } catch (Exception e) {
      Logger.error(e);
    }
    if (result != null) {
      // Info is loaded here, off the main thread, before subscribers receive the item.
      FileInfoLoader.populateInfo(result);
    }
    return result;
  }

  @Override
  protected void onPostExecute(FileProxy result) {
    try {
      // Dismissing can throw IllegalArgumentException when the dialog's window is no longer
      // attached, e.g. after the Activity went away; that is logged and the result is still
      // delivered.
      progressDialog.dismiss();
    } catch (IllegalArgumentException e) {
      Logger.error(e);
    }
    if (result != null) {
      EventBus.getDefault().post(new CreatedResult(directory, result));
    } else {
      ToastUtils.show(R.string.new_file_error);
    }
  }

  @Override
  protected void onPreExecute() {
    Activity activity = activityRef.get();
    progressDialog = new ProgressDialog(activity);
    progressDialog.setMessage(activity.getString(R.string.please_wait));
    progressDialog.show();
  }

  public static final class CreatedResult {

    public final FileProxy parent;
    public final FileProxy created;

    public CreatedResult(FileProxy parent, FileProxy created) {
      this.parent = parent;
      this.created = created;
    }
  }
}
