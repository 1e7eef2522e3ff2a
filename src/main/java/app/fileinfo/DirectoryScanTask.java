/*
 * Recursively walks a directory tree on a background thread, counting files and directories and
 * summing the sizes of visited files. Each visited file schedules a progress snapshot on the
 * handler at most once per poll delay, so the progress rate does not depend on the file count.
 * Progress snapshots and the final ScanResult are posted on the default EventBus.
 */
package app.fileinfo;

import android.os.AsyncTask;
import android.os.Handler;

import com.jrummyapps.android.files.LocalFile;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import storage.StorageUtils;
import org.greenrobot.eventbus.EventBus;

public class DirectoryScanTask extends AsyncTask<Void, DirectoryScanTask.ProgressUpdate, DirectoryScanTask.ScanResult> {

  public static final class ScanResult {

    public final LocalFile root;
    public final List<LocalFile> files;
    public final long totalSize;
    public final int fileCount;
    public final int dirCount;

    /**
     * Holds the same list instance the scanner filled, not a copy.
     */
    ScanResult(DirectoryScanTask scanner) {
      this.root = scanner.root;
      this.files = scanner.files;
      this.totalSize = scanner.totalSize;
      this.dirCount = scanner.dirCount;
      this.fileCount = scanner.fileCount;
    }
  }

  public static final class ProgressUpdate {

    public final LocalFile root;
    public final long size;
    public final int fileCount;
    public final int dirCount;

    private ProgressUpdate(DirectoryScanTask scanner) {
      this.root = scanner.root;
      this.size = scanner.totalSize;
      this.dirCount = scanner.dirCount;
      this.fileCount = scanner.fileCount;
    }
  }

  /**
   * A directory whose path exactly matches an entry here is neither descended into nor counted.
   */
  private static final Set<String> SKIPPED_PATHS = new HashSet<String>();

  static {
    SKIPPED_PATHS.add("/data/media");
  }

  private interface FileVisitor {
    void visit(LocalFile file);
  }


  final LocalFile root;
  final long pollDelayMs;
  /**
   * Created at construction, so progress runs on the constructing thread's Looper.
   */
  final Handler handler = new Handler();
  final List<LocalFile> files = new ArrayList<LocalFile>();

  /**
   * When true, files whose canonical path differs from their own path are counted in fileCount but
   * not added to files or totalSize.
   */
  final boolean canonicalOnly;

  int fileCount;
  int dirCount;
  long totalSize;
  /**
   * Set while one progress post is queued so that visits in between do not queue more.
   */
  boolean progressPending;

  final Runnable progressRunnable = new Runnable() {
    @Override
    public void run() {
      if (isCancelled()) {
        return;
      }
      // Calls onProgressUpdate directly on the handler's thread instead of going through
      // publishProgress.
      onProgressUpdate(new ProgressUpdate(DirectoryScanTask.this));
      progressPending = false;
    }
  };

  public DirectoryScanTask(LocalFile file) {
    // Default poll delay of 400 ms between progress snapshots.
    this(file, 400L);
  }

  public DirectoryScanTask(LocalFile root, long pollDelayMs) {
    this.canonicalOnly = StorageUtils.isEmulated(root);
    this.root = root;
    this.pollDelayMs = pollDelayMs;
  }

  @Override
  protected ScanResult doInBackground(Void... params) {
    scanDirectory(root, new FileVisitor() {
      @Override
      public void visit(LocalFile file) {
        totalSize += file.length();
        files.add(file);
        if (!progressPending) {
          progressPending = true;
          handler.postDelayed(progressRunnable, pollDelayMs);
        }
      }
    });
    // Dropping a queued snapshot means no progress event arrives after the final result.
    handler.removeCallbacks(progressRunnable);
    return new ScanResult(this);
  }

  @Override
  protected void onPostExecute(ScanResult result) {
    EventBus.getDefault().post(result);
  }

  @Override
  protected void onProgressUpdate(ProgressUpdate... values) {
    EventBus.getDefault().post(values[0]);
  }

  private void scanDirectory(LocalFile directory, FileVisitor visitor) {
    LocalFile[] files = directory.listFiles();
    // A directory that cannot be listed is skipped, and cancellation stops the walk at the next
    // directory.
    if (!isCancelled() && files != null) {
      for (LocalFile file : files) {
        if (file.isDirectory()) {
          if (!SKIPPED_PATHS.contains(file.path)) {
            scanDirectory(file, visitor);
            // Counted only after its subtree has been scanned.
            dirCount++;
          }
        } else {
          fileCount++;
          // fileCount includes every non-directory, even one the canonical-path check keeps out of
          // files.
          if (!canonicalOnly || file.path.equals(file.getCanonicalPath())) {
            visitor.visit(file);
          }
        }
      }
    }
  }

}
