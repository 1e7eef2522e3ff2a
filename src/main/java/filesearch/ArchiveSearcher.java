/*
 * Recursively searches an archive's entry tree for entries whose names contain a query, listing
 * each directory's children through the Archive. Each match gets its display info from
 * FileInfoLoader, is reported to the optional listener at once, and is then collected. Results
 * come back depth-first, with a matching directory placed before its own descendants.
 */
package filesearch;

import androidx.annotation.NonNull;

import archive2.Archive;

import com.jrummyapps.android.compress.entries.ArchiveEntry;
import com.jrummyapps.rootbrowser.utils.FileInfoLoader;

import java.util.ArrayList;
import java.util.List;

public class ArchiveSearcher implements Searcher<ArchiveEntry> {

  private final Archive entryLister;
  private final SearchListener<ArchiveEntry> listener;

  public ArchiveSearcher(Archive entryLister, SearchListener<ArchiveEntry> listener) {
    this.entryLister = entryLister;
    this.listener = listener;
  }

  @Override
  public List<ArchiveEntry> search(@NonNull ArchiveEntry archiveEntry, @NonNull String string) {
    List<ArchiveEntry> result = new ArrayList<>();

    // A start entry that is not a directory yields an empty list, and a null child listing is
    // treated like an empty one.
    if (archiveEntry.isDirectory()) {
      List<ArchiveEntry> children = entryLister.listEntries(archiveEntry.getPath());
      if (children != null) {
        for (ArchiveEntry child : children) {
          if (child.isDirectory()) {
            // The match is a case-sensitive substring test, so "doc" matches "mydoc.txt" but not
            // "Docs".
            if (child.getName().contains(string)) {
              FileInfoLoader.populateInfo(child);
              if (listener != null) {
                listener.onFileFound(child);
              }
              result.add(child);
            }
            // Every directory is descended into whether or not its own name matched, so hits
            // nested under non-matching folders are still found.
            result.addAll(search(child, string));
          } else {
            if (child.getName().contains(string)) {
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
