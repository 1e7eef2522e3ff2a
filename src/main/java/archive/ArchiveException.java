/*
 * Checked wrapper carrying the underlying cause of a failed archive open or read.
 */
package archive;

/**
 * An archive could not be opened or read.
 */
public class ArchiveException extends Exception {

  public ArchiveException(Throwable cause) {
    super(cause);
  }
}
