package files.callback;

import com.jrummyapps.android.files.FileProxy;

import java.util.List;

/**
 * Receives the files loaded for one parent.
 */
public interface OnFilesLoadedListener {

    /**
     * Called when files are loaded
     * @param parent the parent
     * @param files the list of files
     */
    void onFilesLoaded(FileProxy parent, List<FileProxy> files);
}
