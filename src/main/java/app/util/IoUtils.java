/*
 * Stream helpers used around the file code, such as FileHasher closing its input in a finally
 * block: quiet closing and a buffered copy.
 */
package app.util;

import androidx.annotation.Nullable;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream helpers: closing without a fuss and copying one stream into another.
 */
public final class IoUtils {

  private IoUtils() {
  }

  /**
   * Closes the stream, reader, cursor or archive; null and any failure to close are ignored.
   */
  public static void closeQuietly(@Nullable AutoCloseable closeable) {
    if (closeable != null) {
      try {
        // Any exception is swallowed, not only IOException, since AutoCloseable.close may throw
        // any kind.
        closeable.close();
      } catch (Exception ignored) {
      }
    }
  }

  /**
   * Copies everything left in {@code in} to {@code out}. Neither stream is closed.
   *
   * @return the number of bytes copied
   */
  public static long copy(InputStream in, OutputStream out) throws IOException {
    byte[] buffer = new byte[8192];
    long count = 0;
    int n;
    while ((n = in.read(buffer)) != -1) {
      out.write(buffer, 0, n);
      count += n;
    }
    // Flushed so buffered output reaches its target before the count returns, even though out
    // stays open.
    out.flush();
    return count;
  }
}
