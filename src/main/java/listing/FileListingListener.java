/*
 * Callbacks a file listing sends its host: refresh and progress, directory load start or failure,
 * search start and results, and sorted files with their options.
 */
package listing;

import com.jrummyapps.android.files.FileProxy;

import java.util.List;

public interface FileListingListener {

    void onRefresh();

    void showProgress();

    void onSearchStarted(String query);

    void onLoadFailed(FileProxy directory);

    void onSearchResults(String query, List<FileProxy> files);

    void onLoadStarted(FileProxy directory);

    void onFilesSorted(List<FileProxy> filesToList, FileListingOptions options);
}
