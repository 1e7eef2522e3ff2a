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

import tasks.TaskContinuation;
import tasks.TaskRunner;

import lister.FileLister;

import listing.FileListingListener;
import listing.FileListingOptions;

import presenter.Presenter;

/**
 * Loads directory listings off the main thread and reports to the attached view on the main
 * thread. It keeps the last result across view re-creation.
 */
public class FileListingPresenter extends Presenter<FileListingListener> {

  FileProxy currentFile;
  FileListingOptions listingState;
  List<FileProxy> files;
  private Parcelable listState;
  boolean listing;

  final Handler handler = new Handler(Looper.getMainLooper());
  /**
   * Progress only appears if a listing is still running 750 ms after it started. A finished
   * listing removes this callback.
   */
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
    // The target is recorded before loading starts, so a result for an older request can be
    // recognised and dropped.
    currentFile = directory;
    listingState = new FileListingOptions(directory);

    if (isAttached()) {
      getView().onFileLongClick(directory);
    }

    handler.postDelayed(showProgressTask, 750);

    TaskRunner.run(new Callable<List<FileProxy>>() {
      @Override
      public List<FileProxy> call() throws Exception {
        // Set on the worker thread, so isListing() may still read false right after this call
        // returns.
        listing = true;
        long start = System.currentTimeMillis();
        List<FileProxy> fileList = fileLister.listFiles(directory);
        // Pad the listing so it takes at least 120 ms
        long pause = 100 - (System.currentTimeMillis() - start) + 20;
        // With a 30 ms listing, pause is 90 ms. At 120 ms or more, nothing is added.
        if (pause > 0) {
          try {
            Thread.sleep(pause);
          } catch (InterruptedException ignored) {
          }
        }
        return fileList;
      }
    }).thenOn(new TaskContinuation<List<FileProxy>, Void>() {
      @Override
      public Void apply(TaskRunner<List<FileProxy>> task) throws Exception {
        // Results for a directory that is no longer current are discarded. The newer load handles
        // its own result.
        if (!directory.equals(currentFile)) {
          Logger.log("Listing " + directory + " cancelled. Current listing: " + currentFile);
          return null;
        }

        handler.removeCallbacks(showProgressTask);
        files = task.getResult();
        listing = false;

        // A null or faulted result is reported to the view as an error.
        if (files == null || task.isFaulted()) {
          if (isAttached()) {
            getView().onFileClick(currentFile);
          }
        } else {
          if (task.isCancelled()) {
            if (isAttached()) {
              getView().onFilesSorted(files, listingState);
            }
          }
        }

        return null;
      }
    }, TaskRunner.MAIN_EXECUTOR).then(new TaskContinuation<Void, Void>() {
      @Override
      public Void apply(TaskRunner<Void> task) throws Exception {
        if (task.isFaulted()) {
          Logger.logError(task.getError());
        }
        return null;
      }
    });
  }

  /**
   * Searches from the current directory, including its archive, on the thread pool. The view is
   * told before the search starts and again with the results.
   */
  public void search(final String query) {
    new SearchTask(query) {
      @Override protected void onPreExecute() {
        if (isAttached()) {
          getView().onPathChanged(query);
        }
      }

      @Override protected void onPostExecute(List<FileProxy> files) {
        if (isAttached()) {
          getView().onFilesLoaded(query, files);
        }
      }
    }.withArchive(fileLister.getArchive())
        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, currentFile);
  }

  public void setListState(Parcelable listState) {
    this.listState = listState;
  }
}
