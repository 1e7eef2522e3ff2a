/*
 * Unchecked exception with an optional message; the constructors only pass it to RuntimeException.
 */
package errors;

/** Thrown or logged when the browser cannot navigate to a location. */
public class NavigationException extends RuntimeException {

  public NavigationException() {
  }

  public NavigationException(String message) {
    super(message);
  }

}
