/*
 * Wraps a FileProxy list in a final field; the constructor stores the list reference it is given.
 */
package app.model;

import com.jrummyapps.android.files.FileProxy;

import java.util.List;

public class FileListHolder {

    public final List<FileProxy> files;

    public FileListHolder(List<FileProxy> files) {
        this.files = files;
    }
}
