package com.jrummyapps.android.compress.entries;

import com.jrummyapps.android.files.FileProxy;

/**
 * An entry within an archive.
 */
public interface ArchiveEntry extends FileProxy {

    /**
     * May be null, as SevenZipEntry returns before setCrc is called.
     */
    String getCrc();
}
