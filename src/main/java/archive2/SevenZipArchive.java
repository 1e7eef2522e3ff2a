/*
 * Lists the contents of archives through the 7-Zip-JBinding library, picking the archive format
 * from the file name's extension. readEntries() opens the file, or the first part of a split .7z
 * set, through OpenCallback. OpenCallback also hands the library further volume files and forwards
 * password requests. Encrypted archives get their password from PasswordProvider, which asks the
 * user with a blocking dialog. Each library item becomes a SevenZipEntry, and the streams and
 * files opened along the way are closed before returning.
 */
package archive2;

import android.app.Activity;
import android.text.TextUtils;

import com.jrummyapps.android.compress.entries.SevenZipEntry;
import com.jrummyapps.android.files.LocalFile;

import java.io.Closeable;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util.IoUtils;

import app.core.ActivityTracker;

import net.sf.sevenzipjbinding.ArchiveFormat;
import net.sf.sevenzipjbinding.IArchiveOpenCallback;
import net.sf.sevenzipjbinding.IArchiveOpenVolumeCallback;
import net.sf.sevenzipjbinding.ICryptoGetTextPassword;
import net.sf.sevenzipjbinding.IInArchive;
import net.sf.sevenzipjbinding.IInStream;
import net.sf.sevenzipjbinding.PropID;
import net.sf.sevenzipjbinding.SevenZip;
import net.sf.sevenzipjbinding.SevenZipException;
import net.sf.sevenzipjbinding.impl.RandomAccessFileInStream;
import net.sf.sevenzipjbinding.impl.VolumedArchiveInStream;
import net.sf.sevenzipjbinding.simple.ISimpleInArchiveItem;

import app.dialog.DialogResultManager;
import prompt.PasswordPrompt;
import archive.ArchiveException;

public class SevenZipArchive extends Archive<SevenZipArchive, SevenZipEntry> {

    public SevenZipArchive(LocalFile sevenZipFile) {
        super(sevenZipFile);
    }

    /**
     * Extension matching ignores case: "app.APK" and "x.z01" give ZIP, "a.7z" and "a.7z.001" give
     * SEVEN_ZIP, "a.tgz" and "a.gz" give GZIP, and a name matching none of the patterns gives
     * null.
     */
    public static ArchiveFormat formatFor(String path) {
        if (path.matches("^.*\\.(?i)(apk|jar|zip|z[\\d]+)$")) {
            return ArchiveFormat.ZIP;
        } else if (path.matches("^.*\\.(?i)(7z)(\\.[\\d]+)?")) {
            return ArchiveFormat.SEVEN_ZIP;
        } else if (path.matches("^.*\\.(?i)(tar)$")) {
            return ArchiveFormat.TAR;
        } else if (path.matches("^.*\\.(?i)(bz2)$")) {
            return ArchiveFormat.BZIP2;
        } else if (path.matches("^.*\\.(?i)t?(gz)$")) {
            return ArchiveFormat.GZIP;
        } else if (path.matches("^.*\\.(?i)(rar)$")) {
            return ArchiveFormat.RAR;
        } else {
            return null;
        }
    }

    @Override
    protected List<SevenZipEntry> readEntries() throws ArchiveException {
        List<SevenZipEntry> entries = new ArrayList<>();
        IInArchive inArchive = null;
        IInStream inStream = null;
        OpenCallback callback = null;

        try {
            callback = new OpenCallback(new PasswordProvider());
            // A name ending in .7z.001 is read as a volume set, which opens the following parts by
            // name through the callback.
            if (getFile().getName().endsWith(".7z.001")) {
                inStream = new VolumedArchiveInStream(getFile().getPath(), callback);
            } else {
                inStream = callback.getStream(getFile().getPath());
            }
            // The format comes from the plain file name; formatFor maps "x.7z.001" to SEVEN_ZIP,
            // so split sets use the same format as single files.
            inArchive = SevenZip.openInArchive(formatFor(getFile().name), inStream, callback);
            ISimpleInArchiveItem[] archiveItem = inArchive.getSimpleInterface().getArchiveItems();
            for (int i = 0, archiveItemLength = archiveItem.length; i < archiveItemLength; i++) {
                ISimpleInArchiveItem inArchiveItem = archiveItem[i];
                // Items with an empty path are built by fromArchiveItem from the archive file; all
                // others keep their index i in the library's item array.
                if (TextUtils.isEmpty(inArchiveItem.getPath())) {
                    entries.add(SevenZipEntry.fromArchiveItem(getFile(), inArchiveItem));
                } else {
                    entries.add(new SevenZipEntry(inArchiveItem).setArchivePath(getFile().path).setIndex(i));
                }
            }
        } catch (IOException ioe) {
            throw new ArchiveException(ioe);
        } finally {
            // Closing the callback closes every RandomAccessFile it opened, including volumes
            // requested by the library.
            IoUtils.closeQuietly(callback);
            IoUtils.closeQuietly(inStream);
            IoUtils.closeQuietly(inArchive);
        }
        return entries;
    }

    @Override
    protected SevenZipEntry newEntry(String path) {
        return new SevenZipEntry(path, getFile().lastModified()).setArchivePath(getFile().path);
    }

    @Override
    public SevenZipEntry rootEntry() {
        return newEntry("/");
    }

    /**
     * Serves files to the library by name and passes password requests on to the given source.
     */
    public static class OpenCallback implements IArchiveOpenCallback, IArchiveOpenVolumeCallback, ICryptoGetTextPassword, Closeable {

        /**
         * Each file name is opened at most once; later requests reuse the same handle, and close()
         * releases all of them.
         */
        private final Map<String, RandomAccessFile> openFiles = new HashMap<>();
        private final ICryptoGetTextPassword passwordSource;

        /**
         * Name of the file most recently handed out, reported back to the library as the NAME
         * property.
         */
        private String currentPath;

        public OpenCallback(ICryptoGetTextPassword passwordSource) {
            this.passwordSource = passwordSource;
        }

        @Override
        public void close() throws IOException {
            for (RandomAccessFile file : openFiles.values()) {
                file.close();
            }
        }

        @Override
        public String cryptoGetTextPassword() throws SevenZipException {
            return passwordSource.cryptoGetTextPassword();
        }

        @Override
        public Object getProperty(PropID propID) throws SevenZipException {
            switch (propID) {
                case NAME:
                    return currentPath;
                default:
                    return null;

            }
        }

        @Override
        public IInStream getStream(String filename) throws SevenZipException {
            try {
                RandomAccessFile randomAccessFile = openFiles.get(filename);
                // A reused handle is rewound to the start, since an earlier reader may have left
                // it at any position.
                if (randomAccessFile != null) {
                    randomAccessFile.seek(0);
                    currentPath = filename;
                    return new RandomAccessFileInStream(randomAccessFile);
                }
                randomAccessFile = new RandomAccessFile(filename, "r");
                openFiles.put(filename, randomAccessFile);
                currentPath = filename;
                return new RandomAccessFileInStream(randomAccessFile);
            } catch (FileNotFoundException fileNotFoundException) {
                return null;
            } catch (Exception e) {
                throw new SevenZipException(e);
            }
        }

        @Override
        public void setCompleted(Long files, Long bytes) throws SevenZipException {

        }

        @Override
        public void setTotal(Long files, Long bytes) throws SevenZipException {

        }
    }

    /**
     * Keeps the first non-null answer from the password prompt; until one is given, each request
     * asks again.
     */
    public static class PasswordProvider implements ICryptoGetTextPassword {

        String password;

        @Override
        public String cryptoGetTextPassword() throws SevenZipException {
            if (password == null) {
                ActivityTracker activityTracker = ActivityTracker.getInstance();
                // With no tracker or no current activity, no prompt is shown and null is returned.
                Activity activity = activityTracker != null ? activityTracker.getCurrentActivity() : null;
                if (activity != null) {
                    password = (String) DialogResultManager.getInstance().showBlocking(
                            activity,
                            new PasswordPrompt()
                    );
                }
            }
            return password;
        }
    }

}
