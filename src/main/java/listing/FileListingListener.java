package listing;

import com.jrummyapps.android.files.FileProxy;

import java.util.List;

public interface FileListingListener {

    void onRefresh();

    void onPathChanged(String path);

    void onFileClick(FileProxy file);

    void onFilesLoaded(String directory, List<FileProxy> files);

    void onFileLongClick(FileProxy file);

    /**
     * Receives the sorted list together with the options that determined its order.
     */
    void onFilesSorted(List<FileProxy> filesToList, FileListingOptions options);
}
