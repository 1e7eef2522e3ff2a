/*
 * Builds one archive at the operation's first target from the operation's sources, either as a zip
 * or as a tar that may be gzip, bzip2 or xz compressed. execute settles a name conflict on that
 * target first, then hands the file to writeZipArchive or writeArchive, which walk each source
 * recursively through addZipEntry or addTarEntry. All writers share one copy buffer and report
 * through the operation's bytesDone, errors and done arrays, and they check the PAUSED and
 * CANCELLED status before each source and entry. Afterwards the result is media-scanned when it
 * needs no root, its info is loaded and a result event is posted.
 */
package com.jrummyapps.rootbrowser.operations;

import com.jrummyapps.android.compress.entries.TarArchiveEntry;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.rootbrowser.utils.FileInfoLoader;

import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipOutputStream;

import app.files.MediaStoreUtil;
import mg.FileBuilder;
import storage.StorageUtils;
import tar.TarOutputStream;
import app.util.ArrayUtils;
import org.greenrobot.eventbus.EventBus;
import app.util.IoUtils;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorOutputStream;
import org.tukaani.xz.LZMA2Options;
import org.tukaani.xz.XZOutputStream;

/**
 * <p>Represents an archive operations.</p>
 * <p/>
 * <p>Archiving refers to creating a new archive and adding files to that archive.<p/>
 */
public class ArchiveOperation extends FileOperation {

    /**
     * Copy buffer of 32768 bytes (8192 * 4), reused by every entry copy and by the xz pass; as a
     * single field it is shared state, so the write methods must not run concurrently on one
     * instance.
     */
    private final byte[] buffer;

    public ArchiveOperation(OperationInfo operation, OperationListener listener) {
        super(operation, listener);
        buffer = new byte[8192 * 4];
    }

    /**
     * Writes a tar to targetArchive, wrapping the file stream according to the value of
     * getConflictListener(). GZIP and BZIP2 compress while streaming. XZ writes a plain tar to a
     * sibling temporary file and compresses it in a second pass. Any other value writes an
     * uncompressed tar. A failure on one source records that source's IOException and moves on,
     * while a failure outside the per-source try marks every source done with that exception.
     */
    private void writeArchive(LocalFile targetArchive) {
        OperationInfo operation = getOperation();

        OutputStream fos = null;
        TarOutputStream tarOut = null;
        try {
            switch (operation.getConflictListener()) {
                case XZ:
                    // the tar is written to a temporary file first and compressed with xz afterwards
                    LocalFile tmpArchive = new LocalFile(targetArchive.path + ".tmp.tar");
                    // For a target /sdcard/a.tar.xz the temporary tar is /sdcard/a.tar.xz.tmp.tar,
                    // and the xz pass below rebuilds the same path to read it back.
                    fos = new FileOutputStream(tmpArchive);
                    break;
                default:
                    fos = new FileOutputStream(targetArchive);
                    break;
            }
            switch (operation.getConflictListener()) {
                case GZIP:
                    tarOut = new TarOutputStream(new GZIPOutputStream(new BufferedOutputStream(fos)));
                    break;
                case BZIP2:
                    tarOut = new TarOutputStream(new BZip2CompressorOutputStream(new BufferedOutputStream(fos)));
                    break;
                case XZ:
                    tarOut = new TarOutputStream(new BufferedOutputStream(fos));
                    break;
                default:
                    // An uncompressed tar writes straight to the file stream, with no extra
                    // buffering layer.
                    tarOut = new TarOutputStream(fos);
                    break;
            }
            for (int sourceIndex = 0; sourceIndex < operation.fileCount; sourceIndex++) {
                OperationInfo.OperationStatus status = operation.status;
                // Pause or cancel stops before the next source, and sources not yet reached keep
                // done as false.
                if (status == OperationInfo.OperationStatus.PAUSED || status == OperationInfo.OperationStatus.CANCELLED) {
                    break;
                }
                try {
                    LocalFile sourceFile = (LocalFile) operation.getSources()[sourceIndex];
                    addTarEntry(tarOut, sourceFile, "");
                } catch (IOException e) {
                    // Only this source's slot gets the error, and the loop goes on, so one
                    // unreadable file does not abort the whole archive.
                    operation.errors[sourceIndex] = e;
                } finally {
                    // Set in finally so the source is marked done on success and on failure alike.
                    operation.done[sourceIndex] = true;
                }
            }
            switch (operation.getConflictListener()) {
                case XZ: {
                    // The tar is finished before it is read back.
                    tarOut.close();
                    LocalFile inputFile = new LocalFile(targetArchive.path + ".tmp.tar");
                    FileInputStream fis = null;
                    FileOutputStream xzFileOut = null;
                    XZOutputStream xzOut = null;
                    try {
                        fis = new FileInputStream(inputFile);
                        xzFileOut = new FileOutputStream(targetArchive);
                        xzOut = new XZOutputStream(xzFileOut, new LZMA2Options());
                        // The counters are reset because this second pass reports progress against
                        // the temporary tar's length rather than against the source bytes.
                        operation.percent = 0;
                        operation.bytesDone = 0;
                        operation.totalBytes = inputFile.length();
                        publishProgress();
                        int read;
                        while ((read = fis.read(buffer)) != -1) {
                            xzOut.write(buffer, 0, read);
                            operation.bytesDone += read;
                            publishProgress();
                        }
                        // finish completes the xz stream before the finally block closes the
                        // streams.
                        xzOut.finish();
                    } catch (Exception e) {
                        // An xz failure is stored only in the first source's slot, since this pass
                        // covers the archive as a whole.
                        operation.errors[0] = e;
                    } finally {
                        IoUtils.closeQuietly(xzOut);
                        IoUtils.closeQuietly(xzFileOut);
                        IoUtils.closeQuietly(fis);
                        // The temporary tar is deleted whether compression succeeded or failed.
                        inputFile.delete();
                    }
                    break;
                }
            }
        } catch (Exception e) {
            // Any exception escaping the per-source handling, such as failing to open the target,
            // is recorded against every source and marks all of them done.
            for (int j = 0; j < operation.fileCount; j++) {
                operation.errors[j] = e;
                operation.done[j] = true;
            }
        } finally {
            IoUtils.closeQuietly(tarOut);
            IoUtils.closeQuietly(fos);
        }
    }

    /**
     * Adds fileToTar under parentPath plus its name and recurses into directories, so a source
     * directory photos holding a.jpg yields the entries photos and photos/a.jpg. It returns early
     * without writing when the operation is paused or cancelled, which also stops recursion
     * partway through a tree.
     */
    private void addTarEntry(TarOutputStream taos, LocalFile fileToTar, String parentPath) throws IOException {
        OperationInfo archiveOp = getOperation();
        OperationInfo.OperationStatus status = archiveOp.status;
        if (status == OperationInfo.OperationStatus.PAUSED || status == OperationInfo.OperationStatus.CANCELLED) {
            return;
        }

        String entryName = parentPath + fileToTar.name;
        TarArchiveEntry tae = new TarArchiveEntry(fileToTar, entryName);
        taos.setLongFileMode(2);
        taos.putEntry(tae);

        if (fileToTar.isDirectory()) {
            // A directory entry carries no data, so it is closed before its children are added as
            // separate entries.
            taos.closeEntry();
            LocalFile[] files = fileToTar.listFiles();
            // A null listing writes the directory entry alone, with no children.
            if (files != null) {
                for (LocalFile childFile : files) {
                    addTarEntry(taos, childFile, entryName + "/");
                }
            }
        } else {
            FileInputStream inputStream = new FileInputStream(fileToTar);
            for (int bytesRead; (bytesRead = inputStream.read(buffer)) != -1; ) {
                taos.write(buffer, 0, bytesRead);
                // bytesDone accumulates across every file, so progress spans the whole operation
                // rather than a single entry.
                archiveOp.bytesDone += bytesRead;
                publishProgress();
            }
            taos.closeEntry();
            IoUtils.closeQuietly(inputStream);
        }

    }

    /**
     * Writes all sources into one zip at targetArchive through a 32768-byte buffered stream. When
     * getCompletionListener() is non-null its value becomes the deflate level; otherwise
     * ZipOutputStream's default level applies. A false result from addZipEntry becomes a
     * ZipException naming that source. An exception outside it sets such a ZipException for every
     * source and marks all of them done.
     */
    private void writeZipArchive(LocalFile targetArchive) {
        OperationInfo operation = getOperation();
        ZipOutputStream outputStream = null;
        try {
            outputStream = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(targetArchive), 8192 * 4));
            if (operation.getCompletionListener() != null) {
                outputStream.setLevel(operation.getCompletionListener().value);
            }

            for (int sourceIndex = 0; sourceIndex < operation.fileCount; sourceIndex++) {
                OperationInfo.OperationStatus status = operation.status;
                if (status == OperationInfo.OperationStatus.PAUSED || status == OperationInfo.OperationStatus.CANCELLED) {
                    break;
                }
                LocalFile file = (LocalFile) operation.getSources()[sourceIndex];
                if (!addZipEntry(file, outputStream, "")) {
                    operation.errors[sourceIndex] = new ZipException("Error archiving " + file);
                }
                // Marked done even when the source failed, but not when the loop broke on pause or
                // cancel.
                operation.done[sourceIndex] = true;
            }
        } catch (Exception e) {
            for (int i = 0; i < operation.fileCount; i++) {
                operation.errors[i] = new ZipException("Error archiving " + operation.getSources()[i]);
                operation.done[i] = true;
            }
        } finally {
            IoUtils.closeQuietly(outputStream);
        }
    }

    /**
     * Adds sourceFile under parentPath and returns false on failure instead of throwing. A
     * directory with children recurses into all of them even after one fails, and it is true only
     * when every child succeeded; such a directory gets no entry of its own. A directory with no
     * children gets a single entry ending in a slash, so an empty docs at the top level becomes
     * docs/. Pause or cancel returns false, which the caller records as an error for that source.
     */
    private boolean addZipEntry(LocalFile sourceFile, ZipOutputStream outputStream, String parentPath) {
        OperationInfo operationInfo = getOperation();
        OperationInfo.OperationStatus status = operationInfo.status;
        if (status == OperationInfo.OperationStatus.PAUSED || status == OperationInfo.OperationStatus.CANCELLED) {
            return false;
        }

        if (sourceFile.isDirectory()) {
            LocalFile[] files = sourceFile.listFiles();
            if (ArrayUtils.isEmpty(files)) {
                try {
                    outputStream.putNextEntry(new ZipEntry(parentPath + sourceFile.name + '/'));
                    outputStream.closeEntry();
                } catch (Exception e) {
                    return false;
                }
            } else {
                boolean[] results = new boolean[files.length];
                for (int i = 0; i < files.length; i++) {
                    results[i] = addZipEntry(files[i], outputStream,
                            parentPath + sourceFile.name + '/');
                }
                return !ArrayUtils.contains(results, false);
            }
        } else {
            FileInputStream inputStream = null;
            boolean hasError = false;
            try {
                inputStream = new FileInputStream(sourceFile);
                outputStream.putNextEntry(new ZipEntry(parentPath + sourceFile.name));
                int length;
                // The loop stops once read returns 0 or -1; an empty file still has its entry,
                // opened before the loop.
                while ((length = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, length);
                    operationInfo.bytesDone += length;
                    publishProgress();
                }
                outputStream.closeEntry();
            } catch (Exception e) {
                hasError = true;
            } finally {
                IoUtils.closeQuietly(inputStream);
            }
            return !hasError;
        }
        return true;
    }

    /**
     * Settles the conflict on the first target using only actions[0]. KEEP builds a different file
     * with FileBuilder and writes it back into the targets array, so later readers see the file
     * actually written. SKIP ends the operation without writing or posting a result. Any other
     * action, or none, reuses the existing path, which FileOutputStream truncates.
     */
    @Override
    protected void execute() {

        OperationInfo operation = getOperation();

        LocalFile file = (LocalFile) operation.getTargets()[0];
        if (operation.exists[0] && operation.actions[0] != null) {
            switch (operation.actions[0]) {
                case KEEP:
                    file = new LocalFile(FileBuilder.of(file).build());
                    operation.getTargets()[0] = file;
                    break;
                case SKIP:
                    return;
            }
        }

        // A value other than ZIP or TAR writes nothing, yet the scan, info load and result event
        // below still run.
        switch (operation.listener) {
            case ZIP:
                writeZipArchive(file);
                break;
            case TAR:
                writeArchive(file);
                break;
        }

        // Only files that need no root access are handed to the media scanner.
        if (!StorageUtils.requiresRoot(file)) {
            MediaStoreUtil.scanFile(file);
        }

        FileInfoLoader.populateInfo(file);
        // Posted on the default EventBus whether or not any source failed.
        EventBus.getDefault().post(FileOperationResult.fromOperationInfo(operation, 0));
    }
}
