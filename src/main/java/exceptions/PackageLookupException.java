/*
 * Checked exception that carries only a message, so callers must handle a failed lookup.
 */
package exceptions;

/**
 * Thrown when the package of an APK file can't be read.
 */
public class PackageLookupException extends Exception {

  public PackageLookupException(String message) {
    super(message);
  }
}
