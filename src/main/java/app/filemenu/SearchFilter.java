/*
 * Filters the listing in place as the user types. The constructor copies the adapter's current
 * items, and each query change rebuilds the adapter list from that copy, keeping names that
 * contain the lowercased query. A files-loaded listener, on the next load, removes itself,
 * detaches this filter and collapses the search item.
 */
package app.filemenu;

import android.view.MenuItem;

import androidx.appcompat.widget.SearchView;

import files.callback.OnFilesLoadedListener;

import com.jrummyapps.android.files.FileProxy;
import com.jrummyapps.rootbrowser.filelisting.FileListingFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SearchFilter implements SearchView.OnQueryTextListener {

  final List<FileProxy> originalFiles;
  final FileListingFragment listing;
  final MenuItem searchItem;

  private final OnFilesLoadedListener operationListener = new OnFilesLoadedListener() {
    @Override
    public void onFilesLoaded(FileProxy file, List<FileProxy> files) {
      listing.removeListener(this);
      SearchView mSearchView = (SearchView) searchItem.getActionView();
      mSearchView.setOnQueryTextListener(null);
      searchItem.collapseActionView();
    }
  };

  public SearchFilter(FileListingFragment listing, MenuItem searchItem) {
    // The copy is taken before any filtering, so an empty query brings back every item.
    this.originalFiles = new ArrayList<>(listing.getAdapter().getItems());
    this.listing = listing;
    this.searchItem = searchItem;
    listing.addListener(operationListener);
  }

  @Override
  public boolean onQueryTextChange(String s) {
    String filterText = s.toLowerCase(Locale.getDefault());
    List<FileProxy> filteredFiles = new ArrayList<>();
    for (FileProxy file : originalFiles) {
      String filename = file.getName().toLowerCase();
      if (filename.contains(filterText)) {
        filteredFiles.add(file);
      }
    }
    // The adapter's own list is replaced in place, followed by a full refresh.
    listing.getAdapter().getItems().clear();
    listing.getAdapter().getItems().addAll(filteredFiles);
    listing.getAdapter().notifyDataSetChanged();
    return true;
  }

  @Override
  public boolean onQueryTextSubmit(String s) {
    return false;
  }

}
