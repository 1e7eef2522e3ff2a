/*
 * Callbacks the drawer's host activity implements to receive the chosen storage file, cloud
 * provider or bookmark.
 */
package drawer;

import com.jrummyapps.android.files.FileProxy;
import com.jrummyapps.rootbrowser.bookmarks.Bookmark;

import cloud.CloudProvider;

public interface  NavigationListener {
    void onFileSelected(FileProxy file);
    void onCloudSelected(CloudProvider cloudProvider);
    void onBookmarkSelected(Bookmark bookmark);
}
