/*
 * Walks the local file system depth-first for entries whose names contain a query. Each hit is
 * reported to the optional listener as soon as it is found and also collected into the returned
 * list. Matching directories get their display extras from addFileInfo, while matching plain files
 * use FileInfoLoader.
 */
package filesearch;

import android.os.Environment;

import androidx.annotation.NonNull;

import com.valdaza.root.browserfree.R;
import com.jrummyapps.android.files.FilePermission;
import com.jrummyapps.android.files.LocalFile;

import java.text.Format;
import java.util.ArrayList;
import java.util.List;

import util.DateFormats;

import app.core.AppContext;

import app.files.FileActions;

import storage.StorageUtils;

import com.jrummyapps.rootbrowser.utils.FileInfoLoader;

public class LocalSearcher implements Searcher<LocalFile> {

  private final SearchListener<LocalFile> listener;

  public LocalSearcher(SearchListener<LocalFile> listener) {
    this.listener = listener;
  }

  /**
   * Fills the "primary_info" and "secondary_info" extras shown for a matching directory; primary
   * starts as the localized "directory" label and may be overwritten below.
   */
  private void addFileInfo(LocalFile file) {

    file.getExtras().putString("primary_info", AppContext.getContext().getString(R.string.directory));

    // Paths needing root show symbolic permissions instead of a date; if the permission is null,
    // secondary info stays unset.
    if (StorageUtils.requiresRoot(file)) {

      FilePermission permission = file.getPermission();
      if (permission != null) {
        file.getExtras().putString("secondary_info", permission.symbolic);
      }

      // For a symlink, the target path replaces the "directory" label as primary info.
      if (file.isSymlink()) {
        file.getExtras().putString("primary_info", file.getSymlinkTarget());
      }

    } else {

      final long lastModified = file.lastModified();
      // A directory modified today shows only its time, while an older one shows its date.
      Format format = FileActions.isToday(lastModified) ? DateFormats.getTimeFormat() : DateFormats.getDateFormat();
      file.getExtras().putString("secondary_info", format.format(lastModified));
    }
  }

  @Override
  public List<LocalFile> search(@NonNull LocalFile startDir, @NonNull String name) {
    List<LocalFile> result = new ArrayList<>();

    // A search started at "/" is redirected to external storage, so the root itself is never
    // scanned; children never have path "/", so recursion cannot trigger this again.
    if (startDir.path.equals("/")) {
      startDir = new LocalFile(Environment.getExternalStorageDirectory());
    }

    if (startDir.isDirectory()) {
      LocalFile[] children = startDir.listFiles();
      if (children != null) {
        for (LocalFile child : children) {
          if (child.isDirectory()) {
            // This directory is skipped entirely: it is neither matched nor descended into.
            if (child.path.equals("/data/media")) {
              continue;
            }
            if (child.name.contains(name)) {
              addFileInfo(child);
              if (listener != null) {
                listener.onFileFound(child);
              }
              result.add(child);
            }
            // Recursion happens for every directory, matched or not, so results list a matching
            // directory before its descendants.
            result.addAll(search(child, name));
          } else {
            if (child.name.contains(name)) {
              FileInfoLoader.populateInfo(child);
              if (listener != null) {
                listener.onFileFound(child);
              }
              result.add(child);
            }
          }
        }
      }
    }
    return result;
  }
}
