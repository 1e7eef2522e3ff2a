/*
 * Wraps another stream and calls the listener after every read with that read's result, a running
 * byte total and the total passed to the constructor. A copy loop that reads through it therefore
 * reports progress without extra code. close goes straight to the wrapped stream.
 */
package app.files2;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.io.InputStream;

/**
 * Used to report file copy progress.
 */
public class ProgressInputStream extends InputStream {

  private final InputStream source;
  private final ProgressListener listener;
  private long totalBytes;
  private long bytesRead;

  public ProgressInputStream(InputStream source, ProgressListener listener, long totalBytes) {
    this.source = source;
    this.listener = listener;
    this.totalBytes = totalBytes;
  }

  @Override
  public void close() throws IOException {
    source.close();
  }

  @Override
  public int read() throws IOException {
    int read = source.read();
    bytesRead++;
    listener.onProgress(read, bytesRead, totalBytes);
    return read;
  }

  @Override
  public int read(@NonNull byte[] buffer, int offset, int length) throws IOException {
    int read = source.read(buffer, offset, length);
    bytesRead += read;
    listener.onProgress(read, bytesRead, totalBytes);
    return read;
  }
}
