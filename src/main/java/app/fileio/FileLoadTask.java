/*
 * Reads a local file into memory on a background thread and reports the outcome over the default
 * EventBus. start() runs the task on the shared thread pool. onPreExecute posts a
 * FileLoadStartedEvent, and the percentages readStream publishes become FileLoadProgressEvents.
 * onPostExecute wraps the bytes together with the charset, size and error fields into a
 * FileLoadedEvent. If the file is unreadable, or the direct read throws an IOException,
 * doInBackground falls back to readWithRoot, which widens the permissions or cats the file through
 * a root shell.
 */
package app.fileio;

import android.os.AsyncTask;

import androidx.annotation.NonNull;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jrummyapps.android.files.FilePermission;
import com.jrummyapps.android.files.LocalFile;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import app.files.DebugFlags;
import app.shell.ShellCommands;
import app.util.FileHasher;
import app.util.IoUtils;
import root.RootUtils;

import org.greenrobot.eventbus.EventBus;
import org.mozilla.universalchardet.UniversalDetector;

public class FileLoadTask extends AsyncTask<Void, Integer, ByteArrayOutputStream> {
    /**
     * Charset name found by detectCharset; it stays null on the cat path and is then set to UTF-8
     * in onPostExecute.
     */
    String charset;
    /**
     * Last failure from a read attempt; it is cleared when the root fallback returns data.
     */
    Throwable error;
    /**
     * Byte length from file.length(), or the character count of the cat output, and used as the
     * progress denominator.
     */
    long fileSize;
    final LocalFile file;

    public static final class FileLoadedEvent {
        public final ByteArrayOutputStream data;
        public final LocalFile file;
        public final String charset;
        public final long size;
        public final Throwable error;

        /**
         * Copies the task's fields when constructed, so it must be built after doInBackground has
         * set them, as onPostExecute does.
         */
        public FileLoadedEvent(FileLoadTask task, ByteArrayOutputStream data) {
            this.data = data;
            this.file = task.file;
            this.charset = task.charset;
            this.size = task.fileSize;
            this.error = task.error;
        }

        /**
         * Decodes with the detected charset and falls back to the platform default if the name is
         * unsupported; data must be non-null, so check isSuccess first.
         */
        public String getText() {
            try {
                return new String(this.data.toByteArray(), charset);
            } catch (UnsupportedEncodingException unused) {
                return new String(this.data.toByteArray());
            }
        }

        /**
         * Both checks are needed, because readWithRoot returns null with no error when su or the
         * permission info is unavailable.
         */
        public boolean isSuccess() {
            return this.error == null && this.data != null;
        }
    }

    public static final class FileLoadStartedEvent {
        public final LocalFile file;

        public FileLoadStartedEvent(LocalFile file) {
            this.file = file;
        }
    }

    public static final class FileLoadProgressEvent {
        public final int progress;

        public FileLoadProgressEvent(int progress) {
            this.progress = progress;
        }
    }

    /**
     * Feeds the file to the detector in 4 KB chunks until it is done or the stream ends, and
     * returns the platform default name when nothing was detected or reading failed, so the result
     * is never null.
     */
    @NonNull
    public static String detectCharset(File file) {
        FileInputStream stream = null;
        String charset;
        try {
            stream = new FileInputStream(file);
            UniversalDetector detector = new UniversalDetector(null);
            byte[] buf = new byte[4096];
            int length;
            while ((length = stream.read(buf)) > 0 && !detector.isDone()) {
                detector.handleData(buf, 0, length);
            }
            detector.dataEnd();
            charset = detector.getDetectedCharset();
        } catch (IOException unused) {
            charset = null;
        } finally {
            IoUtils.closeQuietly(stream);
        }
        if (charset == null) {
            return Charset.defaultCharset().name();
        }
        return charset;
    }

    /**
     * Flags bytes in the first 10 KB that are not tab, newline, form feed, carriage return or
     * printable ASCII and that fall outside the other accepted ranges, then calls the data binary
     * when more than 5% of the sample is flagged.
     */
    public static boolean isBinary(byte[] file) {
        int size = Math.min(10240, file.length);
        // A 10240-byte sample gives a threshold of 512 and 100 bytes give 5; an empty array gives
        // 0 with nothing flagged, so it is not binary.
        long threshold = size * 5 / 100;
        int n = 0;
        int previous = 0;
        for (int i = 0; i < size; i++) {
            int byteData = file[i] & 255;
            // previous byte in the high half, current byte in the low half
            int pair = previous + byteData;
            previous = byteData << 8;
            if (byteData != 9 && byteData != 10 && byteData != 12 && byteData != 13 && ((byteData < 32 || byteData > 126) && ((byteData < 160 || byteData > 238) && (pair < 11822 || pair > 50111)))) {
                n++;
            }
        }
        if (n > threshold) {
            return true;
        }
        return false;
    }

    /**
     * Sets the read and write slots of each permission triple, leaving index 0 and the execute
     * slots alone, so -rwx------ becomes -rwxrw-rw-; it returns whether the chmod succeeded.
     */
    public static boolean checkReadWrite(LocalFile file, FilePermission originalPermission) {
        StringBuilder sb = new StringBuilder(originalPermission.symbolic);
        for (int i : new int[]{1, 4, 7}) {
            sb.setCharAt(i, 'r');
        }
        for (int i2 : new int[]{2, 5, 8}) {
            sb.setCharAt(i2, 'w');
        }
        return ShellCommands.chmod(FilePermission.toOctal(sb.toString()), file);
    }

    /**
     * Uses the thread pool executor, so several loads can run at once instead of queueing on
     * AsyncTask's serial default.
     */
    public static void start(@NonNull LocalFile file) {
        new FileLoadTask(file).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    private FileLoadTask(@NonNull LocalFile file) {
        this.file = file;
    }

    /**
     * Detects the charset in a separate pass, then copies the stream in 32 KB chunks and publishes
     * the read percentage after each chunk; an OutOfMemoryError reaches doInBackground.
     */
    private ByteArrayOutputStream readStream() throws IOException, OutOfMemoryError {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        BufferedInputStream bufferedInputStream = null;
        try {
            int bytesRead;
            this.charset = FileLoadTask.detectCharset(this.file);
            bufferedInputStream = new BufferedInputStream(FileHasher.openInputStream(this.file));
            long totalRead = 0;
            this.fileSize = this.file.length();
            byte[] buffer = new byte[32768];
            do {
                bytesRead = bufferedInputStream.read(buffer);
                if (bytesRead > 0) {
                    outputStream.write(buffer, 0, bytesRead);
                }
                // The final read returns -1, and clamping keeps that from lowering the total.
                totalRead += Math.max(bytesRead, 0);
                long size = this.fileSize;
                // Skipped for empty files to avoid division by zero; for example, 32768 of 100000
                // bytes publishes 32.
                if (size > 0) {
                    this.publishProgress((int) ((totalRead * 100) / size));
                }
            } while (bytesRead >= 0);
        } finally {
            IoUtils.closeQuietly(bufferedInputStream);
        }
        return outputStream;
    }

    // Makes the file readable via root if needed, reads it and restores the original permission
    private ByteArrayOutputStream readWithRoot() throws IOException, OutOfMemoryError {
        ByteArrayOutputStream outputStream;
        if (!RootUtils.isSuAvailable()) {
            return null;
        }
        FilePermission originalPermission = this.file.getPermission();
        if (originalPermission == null) {
            return null;
        }
        boolean changedPermission = false;
        try {
            changedPermission = FileLoadTask.checkReadWrite(this.file, originalPermission);
            // Reads normally only if widening the permission worked and took effect; otherwise it
            // uses the shell cat output, whose length counts characters rather than bytes.
            if (changedPermission && this.file.canRead()) {
                outputStream = this.readStream();
                this.fileSize = this.file.length();
            } else {
                String contents = ShellCommands.cat(this.file);

                if (contents == null) {
                    outputStream = null;
                } else {
                    this.fileSize = contents.length();
                    outputStream = new ByteArrayOutputStream();
                    try {
                        outputStream.write(contents.getBytes());
                    } catch (IOException e) {
                        if (DebugFlags.isDebug()) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                        outputStream = null;
                    }
                }
            }
        } catch (Throwable th) {
            // Restores the original mode before rethrowing, so a failed read does not leave the
            // widened mode in place.
            if (changedPermission) {
                ShellCommands.chmod(originalPermission.mode, this.file);
            }
            throw th;
        }
        if (changedPermission) {
            ShellCommands.chmod(originalPermission.mode, this.file);
        }
        return outputStream;
    }

    @Override
    protected ByteArrayOutputStream doInBackground(Void... unused) {
        // An IOException from the direct read is recorded and falls through to the root attempt,
        // while an OutOfMemoryError returns at once without trying root.
        if (this.file.canRead()) {
            try {
                return this.readStream();
            } catch (OutOfMemoryError e) {
                this.error = e;
                if (DebugFlags.isDebug()) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
                return null;
            } catch (IOException e2) {
                this.error = e2;
                if (DebugFlags.isDebug()) {
                    FirebaseCrashlytics.getInstance().recordException(e2);
                }
            }
        }
        try {
            ByteArrayOutputStream rootData = this.readWithRoot();
            // Root data clears the error left by the failed direct read, so the event reports
            // success.
            if (rootData != null) {
                this.error = null;
            }
            return rootData;
        } catch (OutOfMemoryError e4) {
            this.error = e4;
            if (DebugFlags.isDebug()) {
                FirebaseCrashlytics.getInstance().recordException(e4);
            }
            return null;
        } catch (IOException e3) {
            this.error = e3;
            if (DebugFlags.isDebug()) {
                FirebaseCrashlytics.getInstance().recordException(e3);
            }
            return null;
        }
    }

    @Override
    protected void onPostExecute(ByteArrayOutputStream data) {
        String str = this.charset;
        // Falls back to UTF-8 when no charset was set, before the event copies it.
        this.charset = str == null ? "UTF-8" : str;
        EventBus.getDefault().post(new FileLoadedEvent(this, data));
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        EventBus.getDefault().post(new FileLoadProgressEvent(progress[0]));
    }

    @Override
    protected void onPreExecute() {
        EventBus.getDefault().post(new FileLoadStartedEvent(this.file));
    }
}
