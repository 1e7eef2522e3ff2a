/*
 * Lists a directory on a background thread, sorts it, and hands the result to the attached
 * FileListingListener on the UI thread. It also runs searches and holds the navigation history and
 * the saved scroll state. currentFile works as the key of the latest request: a finished listing
 * for any other directory is thrown away. The cached files and options outlive the view, which
 * reuses them when it is recreated.
 */
package com.jrummyapps.rootbrowser.filelisting;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.jrummyapps.android.files.FileProxy;

import java.util.List;
import java.util.concurrent.Callable;

import app.util.Logger;

import filesearch.SearchTask;

import bolts.Continuation;
import bolts.Task;

import lister.FileLister;

import listing.FileListingListener;
import listing.FileListingOptions;

import presenter.Presenter;

import sorting.FileSortComparator;

public class FileListingPresenter extends Presenter<FileListingListener> {

  FileProxy currentFile;
  FileListingOptions listingState;
  /**
   * The last successful listing. Its order matches the listing state's sort order, and the view
   * adds and removes entries in place.
   */
  List<FileProxy> files;
  private Parcelable listState;
  boolean listing;

  /**
   * The progress indicator only appears if a listing takes longer than 750 ms. A result for the
   * current directory cancels the pending runnable.
   */
  final Handler handler = new Handler(Looper.getMainLooper());
  final Runnable showProgressTask = new Runnable() {
    @Override public void run() {
      if (isAttached()) {
        getView().showProgress();
      }
    }
  };

  FileLister fileLister = new FileLister();

  FileListingHistory history = new FileListingHistory();

  public List<FileProxy> getFiles() {
    return files;
  }

  public Parcelable getListState() {
    return listState;
  }

  public FileListingHistory getHistory() {
    return history;
  }

  public FileListingOptions getListingState() {
    return listingState;
  }

  public FileProxy getCurrentFile() {
    return currentFile;
  }

  public boolean isListing() {
    return listing;
  }

  public void loadDirectory(@NonNull final FileProxy directory) {
    currentFile = directory;
    // Each directory gets fresh options. The local copy makes the background sort use this call's
    // options, even if another load replaces listingState in the meantime.
    listingState = new FileListingOptions(directory);
    final FileListingOptions options = listingState;

    if (isAttached()) {
      getView().onLoadStarted(directory);
    }

    handler.postDelayed(showProgressTask, 750);

    Task.callInBackground(new Callable<List<FileProxy>>() {
      @Override
      public List<FileProxy> call() throws Exception {
        // The flag is set on the worker thread and cleared on the UI thread once the result for
        // the current directory arrives.
        listing = true;
        long start = System.currentTimeMillis();
        List<FileProxy> fileList = fileLister.listFiles(directory);
        if (fileList != null) {
          FileSortComparator.sort(fileList, options.getSortOrder(), FileListingOptions.isFoldersFirst());
        }
        // Pad the listing so it takes at least 120 ms
        long pause = 100 - (System.currentTimeMillis() - start) + 20;
        if (pause > 0) {
          try {
            Thread.sleep(pause);
          } catch (InterruptedException ignored) {
          }
        }
        return fileList;
      }
    }).continueWith(new Continuation<List<FileProxy>, Void>() {
      @Override
      public Void then(Task<List<FileProxy>> task) throws Exception {
        // A newer loadDirectory changed currentFile. This result is dropped, and the newer
        // request's own callbacks run later.
        if (!directory.equals(currentFile)) {
          Logger.debug("Listing " + directory + " cancelled. Current listing: " + currentFile);
          return null;
        }

        handler.removeCallbacks(showProgressTask);
        files = task.getResult();
        listing = false;

        // A null list or a faulted task is reported as a failure. A cancelled task reports
        // nothing.
        if (files == null || task.isFaulted()) {
          if (isAttached()) {
            getView().onLoadFailed(currentFile);
          }
        } else {
          if (!task.isCancelled()) {
            if (isAttached()) {
              getView().onFilesSorted(files, listingState);
            }
          }
        }

        return null;
      }
    }, Task.UI_THREAD_EXECUTOR).continueWith(new Continuation<Void, Void>() {
      @Override
      public Void then(Task<Void> task) throws Exception {
        if (task.isFaulted()) {
          Logger.error(task.getError());
        }
        return null;
      }
    });
  }

  /**
   * Searches from the current directory, using the lister's archive. Both callbacks reach the view
   * only while it is attached.
   */
  public void search(final String query) {
    new SearchTask(query) {
      @Override protected void onPreExecute() {
        if (isAttached()) {
          getView().onSearchStarted(query);
        }
      }

      @Override protected void onPostExecute(List<FileProxy> files) {
        if (isAttached()) {
          getView().onSearchResults(query, files);
        }
      }
    }.withArchive(fileLister.getArchive())
        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, currentFile);
  }

  public void setListState(Parcelable listState) {
    this.listState = listState;
  }
}
