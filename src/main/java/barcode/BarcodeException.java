/*
 * Abstract checked base for barcode errors; the static flag and the empty trace array are shared
 * by every subclass.
 */
package barcode;

/**
 * Base of the barcode exceptions. isStackTrace, off unless set, tells whether thrown instances
 * carry their own stack trace; NO_TRACE is the empty trace of those that don't.
 */
public abstract class BarcodeException extends Exception {

  protected static boolean isStackTrace;
  protected static final StackTraceElement[] NO_TRACE = new StackTraceElement[0];
}
