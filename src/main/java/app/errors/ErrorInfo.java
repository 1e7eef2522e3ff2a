package app.errors;

import androidx.annotation.Nullable;

import java.util.Stack;

public class ErrorInfo {

  public final String message;
  public final String className;
  public final StackTraceElement[] stackTrace;
  @Nullable public final ErrorInfo cause;

  private ErrorInfo(String message,
                    String className,
                    StackTraceElement[] stackTrace,
                    @Nullable ErrorInfo cause) {
    this.message = message;
    this.className = className;
    this.stackTrace = stackTrace;
    this.cause = cause;
  }

  /**
   * Converts a {@link Throwable} and its chain of causes into a new {@link ErrorInfo}.
   *
   * @param throwable The underlying {@link Throwable}.
   * @param converter Processes the array of {@link StackTraceElement}s of each throwable.
   */
  public static ErrorInfo fromThrowable(Throwable throwable, StackTraceConverter converter) {
    // Causes are pushed outermost first, so popping builds the innermost ErrorInfo first and each
    // outer one then links to it as its cause.
    Stack<Throwable> throwableStack = new Stack<>();
    while (throwable != null) {
      throwableStack.push(throwable);
      throwable = throwable.getCause();
    }
    // Stays null when the throwable is null, so a null input returns null.
    ErrorInfo cause = null;
    while (!throwableStack.isEmpty()) {
      Throwable t = throwableStack.pop();
      cause = new ErrorInfo(t.getLocalizedMessage(),
          t.getClass().getName(),
          converter.convert(t.getStackTrace()),
          cause);
    }
    return cause;
  }
}
