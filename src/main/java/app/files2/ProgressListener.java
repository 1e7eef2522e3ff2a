/*
 * Callback that receives each read's result along with the running and expected byte totals.
 */
package app.files2;

public interface ProgressListener {

  void onProgress(int read, long bytesRead, long totalBytes);
}
