package barcode;

/** Exception with one shared stackless instance, unless stack traces are enabled. **/
public final class PreallocatedException extends BarcodeException {
  private static final PreallocatedException cached;
    
  static {
    cached = new PreallocatedException();
    // The shared instance carries NO_TRACE instead of the trace from where it was created.
    cached.setStackTrace(NO_TRACE);
  }
  
  private PreallocatedException() {}
  
  public static PreallocatedException getInstance() {
    // A fresh instance with its own trace is made only when isStackTrace is set.
    return isStackTrace ? new PreallocatedException() : cached;
  }
}
