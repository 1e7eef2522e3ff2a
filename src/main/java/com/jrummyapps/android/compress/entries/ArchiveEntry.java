package com.jrummyapps.android.compress.entries;

import com.jrummyapps.android.files.FileProxy;

/**
 * An entry within an archive.
 */
public interface ArchiveEntry extends FileProxy {

    /**
     * @return the path of the archive holding this entry
     */
    String getArchivePath();
}
