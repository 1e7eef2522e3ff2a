/*
 * Lists the entries of a tar file, plain or compressed, by reading it once from start to end. The
 * decompression layer is chosen by exact, case-sensitive suffix: ".gz" gets gzip and ".bz2" gets
 * bzip2. Any other name is read as a plain tar.
 */
package archive2;

import com.jrummyapps.android.compress.entries.TarArchiveEntry;
import com.jrummyapps.android.files.LocalFile;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import app.util.IoUtils;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;

import tar.TarInputStream;
import archive.ArchiveException;

public class TarArchive extends Archive<TarArchive, TarArchiveEntry> {

    public TarArchive(LocalFile tarFile) {
        super(tarFile);
    }

    @Override
    protected List<TarArchiveEntry> readEntries() throws ArchiveException {
        List<TarArchiveEntry> entries = new ArrayList<>();
        InputStream in = null;
        TarInputStream tarIn = null;
        FileInputStream fileIn = null;

        try {
            LocalFile tarFile = getFile();
            fileIn = new FileInputStream(tarFile.path);
            in = new BufferedInputStream(fileIn);
            if (tarFile.path.endsWith(".gz")) {
                tarIn = new TarInputStream(new GZIPInputStream(in));
            } else if (tarFile.path.endsWith(".bz2")) {
                tarIn = new TarInputStream(new BZip2CompressorInputStream(in));
            } else {
                tarIn = new TarInputStream(in);
            }

            TarArchiveEntry cursor;
            while ((cursor = tarIn.getNextEntry()) != null) {
                // Each entry records the archive's path, the same value newEntry() sets on
                // synthesized directory entries.
                entries.add(cursor.setArchivePath(tarFile.path));
            }
        } catch (Exception e) {
            throw new ArchiveException(e);
        } finally {
            IoUtils.closeQuietly(fileIn);
            IoUtils.closeQuietly(in);
            IoUtils.closeQuietly(tarIn);
        }

        return entries;
    }

    @Override
    protected TarArchiveEntry newEntry(String path) {
        return new TarArchiveEntry(path).setArchivePath(getFile().path);
    }

    @Override
    public TarArchiveEntry rootEntry() {
        return newEntry("/");
    }
}
