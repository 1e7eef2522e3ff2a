/*
 * A single-method hook that takes a stack trace array and returns the array to use in its place.
 */
package app.errors;

/**
 * Processes the stack trace of each throwable that {@link ErrorInfo#fromThrowable} converts, for
 * example to trim it.
 */
public interface StackTraceConverter {

  StackTraceElement[] convert(StackTraceElement[] stackTrace);
}
