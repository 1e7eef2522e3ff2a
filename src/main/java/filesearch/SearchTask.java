/*
 * Runs a file-name search off the main thread and streams each hit out as progress. doInBackground
 * picks a Searcher by the start item's type. Local archive files and archive entries use
 * ArchiveSearcher with the archive set through withArchive, other local files use LocalSearcher,
 * and cloud files use CloudSearcher. Every listener forwards hits through publishProgress, and the
 * final list is sorted before it is returned. Any exception, including a missing archive, is
 * logged and makes the result null.
 */
package filesearch;

import android.os.AsyncTask;

import archive2.Archive;

import com.jrummyapps.android.compress.entries.ArchiveEntry;
import com.jrummyapps.android.files.FileProxy;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.rootbrowser.cloud.CloudFile;

import java.util.List;

import app.util.Logger;

import sorting.FileSortComparator;

public class SearchTask extends AsyncTask<FileProxy, FileProxy, List<FileProxy>> {

  private final String query;
  /**
   * Not final: it stays null until withArchive is called, which must happen before execute for
   * archive searches.
   */
  private Archive archive;

  public SearchTask(String query) {
    this.query = query;
  }

  @Override
  protected List<FileProxy> doInBackground(FileProxy... fileProxies) {
    try {
      // Only the first argument is used; calling with none throws, and the catch below turns that
      // into a null result.
      FileProxy startDir = fileProxies[0];
      // Raw type, because each branch builds a searcher for a different element type; this is why
      // the call below is unchecked.
      Searcher searcher;
      if (startDir instanceof LocalFile) {
        switch (startDir.getFileType()) {
          case ZIP:
          case JAR:
          case APK:
          case RAR:
          case TAR:
          case SEVENZIP: {
            // archive files are searched from the archive's root entry
            startDir = this.archive.rootEntry();
            final Archive archive = this.archive;
            searcher = new ArchiveSearcher(archive, new SearchListener<ArchiveEntry>() {

              @Override
              public void onFileFound(ArchiveEntry file) {
                publishProgress(file);
              }
            });
            break;
          }
          default: {
            searcher = new LocalSearcher(new SearchListener<LocalFile>() {

              @Override
              public void onFileFound(LocalFile file) {
                publishProgress(file);
              }
            });
          }
        }
      } else if (startDir instanceof CloudFile) {
        searcher = new CloudSearcher(new SearchListener<CloudFile>() {

          @Override
          public void onFileFound(CloudFile file) {
            publishProgress(file);
          }
        });
      } else if (startDir instanceof ArchiveEntry) {
        final Archive archive = this.archive;
        searcher = new ArchiveSearcher(archive, new SearchListener<ArchiveEntry>() {

          @Override
          public void onFileFound(ArchiveEntry file) {
            publishProgress(file);
          }
        });
      } else {
        throw new UnsupportedOperationException("cannot search " + startDir);
      }

      //noinspection unchecked
      List<FileProxy> files = searcher.search(startDir, query);
      // Sorting happens in place after all progress updates, so the returned order can differ from
      // the order in which hits were published.
      FileSortComparator.sort(files, 3, true);
      return files;
    } catch (Exception e) {
      Logger.error(e);
    }
    return null;
  }

  /**
   * Returns this so the call can be chained, e.g. new SearchTask(q).withArchive(a).execute(file).
   */
  public SearchTask withArchive(Archive archive) {
    this.archive = archive;
    return this;
  }
}
