/*
 * Reads a file through a root shell by way of a named FIFO. The constructor makes the FIFO with
 * mkfifo and starts a thread that runs dd from the file into it. It then opens the FIFO for
 * reading, which blocks until the writer side opens. Reads stop once bytesRead reaches the length
 * taken from the file size. close shuts the shell and reader, deletes the FIFO, joins the writer,
 * and rethrows any writer error as an IOException.
 */
package io.pipe;

import androidx.annotation.NonNull;

import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.storage.MountPoint;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import app.core.AppContext;

import app.report.Shell;

import app.files.FileActions;

import app.shell.ShellCommands;

import app.util.IoUtils;
import app.util.Logger;

public class PipeInputStream extends InputStream {

    /**
     * Expected size, taken from FileActions.getFileSize, that bounds reads through available().
     */
    long length;
    long bytesRead;
    RandomAccessFile pipeReader;
    LocalFile pipeFile;
    Shell.ShellSession shell;
    Thread writerThread;
    Exception error;

    private PipeInputStream(final LocalFile file, long length) throws IOException {
        this.length = length;
        // With no bytes to read, pipeFile and pipeReader stay null, so available returns 0 and
        // reads return -1.
        if (length <= 0) {
            return;
        }
        pipeFile = new LocalFile(AppContext.getContext().getFilesDir(), String.valueOf(System.nanoTime()));
        shell = new Shell.ShellSession.Builder().asRoot().build();
        // Mode 666 lets the app process open a FIFO created by root.
        shell.execute("mkfifo -m 666 \"" +  pipeFile.getAbsolutePath() + "\"");

        writerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean copied = false;
                try {
                    Logger.info("Started writing to pipe");
                    boolean unmounted = false;
                    MountPoint mp = MountPoint.findMountPointOrNull(file.path);
                    if (mp != null && mp.isReadOnly()) {
                        mp.remount("rw");
                        unmounted = true;
                        Logger.info("Mounted read/write");
                    }
                    // dd blocks on opening the FIFO until the reader below opens it.
                    shell.execute(String.format("dd if=%s of=%s", shellQuote(file.path), shellQuote(pipeFile.path)));
                    copied = true;
                    if (unmounted) mp.remount("ro");
                    Logger.info("Finished writing to pipe");
                } catch (Exception e) {
                    IoUtils.closeQuietly(pipeReader);
                    if (!copied) {
                        try {
                            // If dd never opened the FIFO, opening it for writing here lets a
                            // reader still blocked in open return.
                            new FileOutputStream(pipeFile).close();
                        } catch (IOException ignored) {
                        }
                    }
                    Logger.error(e);
                    PipeInputStream.this.error = e;
                }
            }
        });
        writerThread.start();
        // Opening a FIFO for reading blocks until a writer opens it.
        pipeReader = new RandomAccessFile(pipeFile, "r");
    }

    /** Wraps a path in single quotes so the shell takes it literally. */
    private static String shellQuote(String path) {
        // For example, a'b becomes 'a'\''b'.
        return "'" + path.replace("'", "'\\''") + "'";
    }

    public static PipeInputStream open(LocalFile file) throws IOException {
        return new PipeInputStream(file, FileActions.getFileSize(file));
    }

    @Override
    public int available() throws IOException {
        if (pipeFile == null) {
            return 0;
        }
        // Remaining bytes, clamped to the range 0 to Integer.MAX_VALUE.
        return (int) Math.min(Math.max(length - bytesRead, 0), Integer.MAX_VALUE);
    }

    @Override
    public void close() throws IOException {
        super.close();
        if (shell != null) {
            shell.close();
        }
        if (pipeReader != null) {
            pipeReader.close();
            // Falls back to a shell removal when the app cannot delete the FIFO itself.
            if (!pipeFile.delete()) {
                ShellCommands.remove(pipeFile);
            }
            try {
                // The writer is joined only after the reader is closed and the FIFO removed.
                writerThread.join();
            } catch (Throwable t) {
                Logger.warn(t);
            }
        }
        if (error != null) {
            throw new IOException(error);
        }
    }

    @Override
    public int read() throws IOException {
        if (pipeReader == null) {
            return -1;
        }
        int c = pipeReader.read();
        bytesRead++;
        return c;
    }

    @Override
    public int read(@NonNull byte[] buffer) throws IOException {
        return read(buffer, 0, buffer.length);
    }

    @Override
    public int read(@NonNull byte[] buffer, int offset, int count) throws IOException {
        // Reports end of stream once length bytes have been counted, whatever the FIFO still
        // holds.
        if (pipeReader == null || available() <= 0) {
            return -1;
        }
        int c = pipeReader.read(buffer, offset, count);
        bytesRead += c;
        return c;
    }
}
