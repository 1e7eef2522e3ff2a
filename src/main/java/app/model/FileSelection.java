/*
 * Bundles one FileProxy, a FileProxy list and an int position into final fields, with nothing
 * checking that the three agree.
 */
package app.model;

import com.jrummyapps.android.files.FileProxy;

import java.util.List;

public class FileSelection {

    public final FileProxy file;
    public final List<FileProxy> files;
    public final int position;

    public FileSelection(FileProxy file, List<FileProxy> files, int position) {
        this.file = file;
        this.files = files;
        this.position = position;
    }
}
