/*
 * Wraps a raw stream in the commons-compress tar reader and converts each tar header into the
 * app's TarArchiveEntry. Call getNextEntry first. read then returns that entry's data until it
 * ends, and the next getNextEntry moves past whatever is left.
 */
package tar;

import androidx.annotation.Nullable;

import com.jrummyapps.android.compress.entries.TarArchiveEntry;

import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a tar stream entry by entry (commons-compress underneath); read() gives the data of the
 * current entry.
 */
public class TarInputStream extends FilterInputStream {

  public TarInputStream(InputStream in) {
    // The wrapper becomes FilterInputStream's in field, which getNextEntry casts back.
    super(new TarArchiveInputStream(in));
  }

  /**
   * @return the next entry, or null at the end of the archive
   */
  @Nullable
  public TarArchiveEntry getNextEntry() throws IOException {
    org.apache.commons.compress.archivers.tar.TarArchiveEntry entry = ((TarArchiveInputStream) in).getNextTarEntry();
    if (entry == null) {
      return null;
    }
    // Keeps only the name, directory flag, size and modification time, the time in milliseconds.
    return new TarArchiveEntry(entry.getName(), entry.isDirectory(), entry.getSize(), entry.getModTime().getTime());
  }
}
