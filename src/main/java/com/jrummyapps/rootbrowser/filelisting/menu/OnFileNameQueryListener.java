/*
 * Filters the current directory listing by file name as the user types into a SearchView, and
 * stops filtering once another directory is listed. The constructor copies the adapter's files and
 * registers a listing callback. Each query change rebuilds the adapter's list from that copy. When
 * the fragment next reports a listed directory, the callback unregisters itself, detaches this
 * listener and collapses the search item.
 */
package com.jrummyapps.rootbrowser.filelisting.menu;

import android.view.MenuItem;

import androidx.appcompat.widget.SearchView;

import com.jrummyapps.android.files.FileProxy;
import com.jrummyapps.rootbrowser.filelisting.FileListingFragment;
import com.jrummyapps.rootbrowser.filelisting.callbacks.DirectoryListingCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class OnFileNameQueryListener implements SearchView.OnQueryTextListener {

    /**
     * Snapshot taken at construction; filtering always reads from this copy and never from the
     * adapter list it rewrites, so a wider query brings entries back.
     */
    final List<FileProxy> files;
    final FileListingFragment listing;
    final MenuItem item;

    private final DirectoryListingCallback callback = new DirectoryListingCallback() {
        @Override
        public void onDirectoryListed(FileProxy directory, List<FileProxy> files) {
            listing.removeDirectoryListingCallback(this);
            SearchView searchView = (SearchView) item.getActionView();
            // Detached before collapsing, so a query change during the collapse cannot overwrite
            // the new listing with the old snapshot.
            searchView.setOnQueryTextListener(null);
            item.collapseActionView();
        }
    };

    public OnFileNameQueryListener(FileListingFragment listing, MenuItem item) {
        this.files = new ArrayList<>(listing.getAdapter().getFiles());
        this.listing = listing;
        this.item = item;
        listing.addDirectoryListingCallback(callback);
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // An empty query matches every name and restores the full snapshot; "Doc" becomes "doc"
        // and matches "MyDocs.txt".
        s = s.toLowerCase(Locale.getDefault());
        List<FileProxy> items = new ArrayList<>();
        for (FileProxy file : files) {
            if (file.getName().toLowerCase().contains(s)) {
                items.add(file);
            }
        }
        listing.getAdapter().getFiles().clear();
        listing.getAdapter().getFiles().addAll(items);
        listing.getAdapter().notifyDataSetChanged();
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        return false;
    }
}
