/*
 * Adapts the commons-compress tar writer to the app's entry type. putEntry turns an app entry into
 * a tar header, the caller writes the data, and closeEntry finishes it before the next putEntry.
 */
package tar;

import com.jrummyapps.android.compress.entries.TarArchiveEntry;

import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a tar stream (commons-compress underneath): putEntry, the entry's data, closeEntry.
 */
public class TarOutputStream extends TarArchiveOutputStream {

  public TarOutputStream(OutputStream out) {
    super(out);
  }

  public void putEntry(TarArchiveEntry entry) throws IOException {
    // With a file, the header takes that file's metadata under the entry's path; without one, only
    // the path is set.
    org.apache.commons.compress.archivers.tar.TarArchiveEntry tarEntry = entry.getFile() != null
        ? new org.apache.commons.compress.archivers.tar.TarArchiveEntry(entry.getFile(), entry.getPath())
        : new org.apache.commons.compress.archivers.tar.TarArchiveEntry(entry.getPath());
    putArchiveEntry(tarEntry);
  }

  public void closeEntry() throws IOException {
    closeArchiveEntry();
  }
}
