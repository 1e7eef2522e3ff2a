package app.dialog;

/**
 * A callback for {@link DialogResultManager#showBlockingWithCallback(android.app.Activity, ResultDialogFragment, ResultCallback)}
 *
 */

public interface ResultCallback<Result> {
}
