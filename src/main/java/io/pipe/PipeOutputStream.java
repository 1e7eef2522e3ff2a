/*
 * Writes a file through a root shell by way of a named FIFO. The constructor creates the FIFO and
 * starts a daemon thread that runs dd from the FIFO into the target file. It then opens the FIFO
 * for writing, which blocks until dd opens it, and every write goes straight to that stream. close
 * closes the writer so dd reaches end of input, joins the thread, and removes the FIFO. It then
 * either rethrows a dd failure or applies the chosen permission, falling back to 644.
 */
package io.pipe;

import android.system.ErrnoException;
import android.system.Os;

import androidx.annotation.NonNull;

import com.jrummyapps.android.files.FilePermission;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.storage.MountPoint;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Locale;

import app.core.AppContext;

import app.report.Shell;

import app.shell.ShellCommands;

import app.util.IoUtils;
import app.util.Logger;

public class PipeOutputStream extends OutputStream {

    FileOutputStream out;
    LocalFile target;
    LocalFile pipeFile;
    Shell.ShellSession shell;
    Thread readerThread;
    Exception error;
    /**
     * Applied to the target in close, after the copy succeeds.
     */
    FilePermission permission;

    PipeOutputStream(final LocalFile file) throws IOException {
        target = file;
        pipeFile = new LocalFile(AppContext.getContext().getFilesDir(), String.valueOf(System.nanoTime()));
        shell = new Shell.ShellSession.Builder().asRoot().build();

        try {
            // Mode 0600 is octal, giving read and write for the app owner only.
            Os.mkfifo(pipeFile.path, 0600);
        } catch (ErrnoException | NoClassDefFoundError e) {
            int uid = AppContext.getContext().getApplicationInfo().uid;
            // Fallback for an error or a missing class: root creates the FIFO and then chowns it
            // to the app's uid so the app can open it.
            shell.execute(String.format(Locale.US, "mkfifo -m 777 \"%s\"", pipeFile.path));
            shell.execute(String.format(Locale.US, "chown %d:%d \"%s\"", uid, uid, pipeFile.path));
        }

        readerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Logger.info("Started reading from pipe");
                    boolean unmounted = false;
                    MountPoint mp = MountPoint.findMountPointOrNull(file.path);
                    if (mp != null && mp.isReadOnly()) {
                        mp.remount("rw");
                        unmounted = true;
                        Logger.info("Mounted read/write");
                    }
                    shell.execute(String.format("dd if=%s of=%s", shellQuote(pipeFile.path), shellQuote(file.path)));
                    if (unmounted) mp.remount("ro");
                    Logger.info("Finished reading from pipe");
                } catch (Exception e) {
                    PipeOutputStream.this.error = e;
                    Logger.warn(e);
                    shell.close();
                    // make sure the output stream can still open the file
                    if (out == null) {
                        try {
                            // Opening the FIFO read-write here lets the constructor's blocked open
                            // for writing return.
                            new RandomAccessFile(pipeFile, "rw").close();
                        } catch (IOException e1) {
                            Logger.warn(e1);
                        }
                    } else {
                        // Closing out makes further writes fail instead of blocking on a FIFO with
                        // no reader.
                        IoUtils.closeQuietly(out);
                    }
                }
            }
        });
        // As a daemon, this thread does not keep the process alive.
        readerThread.setDaemon(true);
        readerThread.start();

        try {
            // Opening a FIFO for writing blocks until dd, or the error path above, opens it.
            out = new FileOutputStream(pipeFile);
        } catch (IOException e) {
            pipeFile.delete();
            this.error = e;
            throw e;
        }
    }

    /** Wraps a path in single quotes so the shell takes it literally. */
    private static String shellQuote(String path) {
        return "'" + path.replace("'", "'\\''") + "'";
    }

    public static PipeOutputStream open(LocalFile file) throws IOException {
        return new PipeOutputStream(file);
    }

    public PipeOutputStream setPermission(FilePermission permission) {
        this.permission = permission;
        return this;
    }

    @Override
    public void close() throws IOException {
        super.close();
        if (out != null) {
            // Closing the writer gives dd end of input, so the join below can finish.
            out.close();
        }
        try {
            readerThread.join();
        } catch (InterruptedException e) {
            Logger.warn(e);
        }
        if (!pipeFile.delete()) {
            ShellCommands.remove(pipeFile);
        }

        if (error != null) {
            // A dd failure is thrown before any permission change, leaving the target's mode
            // untouched.
            throw new IOException(error);
        }

        if (permission != null) {
            ShellCommands.chmod(permission.mode, target);
            ShellCommands.chownIds(permission.uid, permission.gid, target);
        } else {
            ShellCommands.chmod("644", target);
        }
    }

    @Override
    public void write(int oneByte) throws IOException {
        out.write(oneByte);
    }

    @Override
    public void write(@NonNull byte[] buffer) throws IOException {
        out.write(buffer);
    }

    @Override
    public void write(@NonNull byte[] buffer, int offset, int count) throws IOException {
        out.write(buffer, offset, count);
    }
}
