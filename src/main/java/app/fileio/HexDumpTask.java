/*
 * Renders a byte array as hex-dump lines on a background thread and posts them in a
 * HexDumpResultEvent. doInBackground reads 16 bytes per row and joins the rows with a random
 * separator token. It masks unprintable characters across the whole text, and only then swaps each
 * token for a line break and splits the text into the list. Progress is sent as
 * FileLoadTask.FileLoadProgressEvent, so listeners of file loading also receive hex-dump progress.
 */
package app.fileio;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jrummyapps.android.files.LocalFile;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import app.files.DebugFlags;
import app.hexview.HexUtils;
import app.util.ColorUtils;
import app.util.ContextUtils;
import app.util.IoUtils;
import app.util.Logger;
import app.util.ToastUtils;

/**
 * Turns a byte array into display lines of HTML: a colored offset, colored hex and the raw
 * text.
 */
public class HexDumpTask extends AsyncTask<byte[], Integer, ArrayList<String>> {

    public static final class HexDumpResultEvent {
        public final LocalFile file;
        public final ArrayList<String> lines;

        HexDumpResultEvent(LocalFile file, ArrayList<String> lines) {
            this.file = file;
            this.lines = lines;
        }
    }

    private final LocalFile file;

    public HexDumpTask(LocalFile f) {
        this.file = f;
    }

    @Override
    protected ArrayList<String> doInBackground(byte[]... params) {
        ArrayList<String> list = new ArrayList<>();
        try {
            byte[] array = params[0];
            // Two random UUIDs form a token the file text is unlikely to contain; a plain newline
            // would be turned into a dot by the masking below, merging all rows.
            String separator = UUID.randomUUID().toString() + UUID.randomUUID().toString();
            int arrayLength = array.length;
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(array);

            int lineLength = 16;
            byte[] b = new byte[lineLength];
            final String accentColor = ColorUtils.toHexString(
                    ContextUtils.getActivityHelper().getAccentColor());
            final String textColor = ColorUtils.toHexString(
                    ContextUtils.getActivityHelper().getTextColor());

            int i;

            int position = 0;
            StringBuilder data = new StringBuilder();
            while ((i = byteArrayInputStream.read(b, 0, lineLength)) != -1) {
                // Decoded with the platform charset and HTML-escaped, so bytes such as < are not
                // read as markup.
                String lineText = TextUtils.htmlEncode(new String(b, 0, i));
                String lineBytes = HexUtils.toHex(b, 0, i);
                // pad short lines so the text column stays aligned
                if (lineBytes.length() != 32) {
                    // For example, a 5-byte final row gives 10 hex characters and gets 22 spaces.
                    char[] padding = new char[32 - lineBytes.length()];
                    Arrays.fill(padding, ' ');
                    lineBytes = lineBytes + new String(padding);
                }

                data.append("<font color='").append(accentColor).append("'>")
                    .append(HexUtils.formatOffset(position))
                    .append("</font>");

                data.append(" ")
                    .append("<font color='").append(textColor).append("'>")
                    .append(lineBytes)
                    .append("</font>");

                data.append(" ")
                    .append(lineText)
                    .append(separator);
                position += lineLength;
                // position grows by 16, so it is a multiple of 5 only every 80 bytes; with 800
                // bytes, position 80 publishes 10. An empty array never enters the loop, so
                // arrayLength is never zero here.
                if (position % 5 == 0) {
                    this.publishProgress(position * 100 / arrayLength);
                }
            }

            IoUtils.closeQuietly(byteArrayInputStream);

            // Without UNICODE_CHARACTER_CLASS, \p{Print} covers only ASCII, so the masking below
            // also turns every non-ASCII character into a dot.
            String separatorReplacement = System.getProperty("line.separator", "\n");
            // Mask control and non-printable characters, then turn separators into line breaks
            String sourceText = data.toString()
                    .replaceAll("\\p{Cntrl}", ".")
                    .replaceAll("[^\\p{Print}]", ".")
                    .replaceAll("\\p{C}", ".")
                    .replaceAll(separator, separatorReplacement);

            BufferedReader bufferedReader = null;
            try {
                bufferedReader = new BufferedReader(new StringReader(sourceText));
                String line;
                // readLine treats \n, \r and \r\n as breaks, so each token yields one row, and the
                // trailing token adds no empty row.
                while ((line = bufferedReader.readLine()) != null) {
                    list.add(line);
                }

            } catch (IOException e) {
                if (DebugFlags.isDebug())
                    FirebaseCrashlytics.getInstance().recordException(e);
            } finally {
                IoUtils.closeQuietly(bufferedReader);
            }
        } catch (OutOfMemoryError oom) {
            // The user sees a toast, and the list is returned with whatever rows were added,
            // usually none.
            System.gc();
            ToastUtils.show("File is too large");
            Logger.error(oom);
        }
        return list;
    }

    @Override
    protected void onPostExecute(ArrayList<String> result) {
        EventBus.getDefault().post(new HexDumpResultEvent(this.file, result));
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        EventBus.getDefault().post(new FileLoadTask.FileLoadProgressEvent(values[0]));
    }

}
