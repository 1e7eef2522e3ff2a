/*
 * A dialog fragment that reports one result per request code to the shared DialogResultManager,
 * which then releases the caller blocked on that code. The request code is stored here after the
 * dialog is shown. The code and the delivered flag are saved and restored across recreation, so a
 * rebuilt dialog still answers the same request. Closing without a configuration change delivers a
 * null, canceled result.
 */
package app.dialog;

import android.app.DialogFragment;
import android.os.Bundle;

/**
 * <p>A {@link android.app.DialogFragment} which delivers its result to a caller via the {@link DialogResultManager}.</p>
 */

public class ResultDialogFragment<T> extends DialogFragment {

    private boolean resultSet;
    private int requestCode;

    void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    protected void deliverResult(T result, boolean canceled) {
        // The flag keeps a second call from delivering again, including the cancel sent from
        // onDestroyView after a real result.
        if (!resultSet) {
            DialogResultManager.getInstance().deliverResult(requestCode, result, canceled);
            resultSet = true;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restoring the code after recreation keeps the rebuilt dialog pointed at the slot the
            // caller is still waiting on.
            requestCode = savedInstanceState.getInt("requestCode");
            resultSet = savedInstanceState.getBoolean("setResult");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The dialog wasn't changing configurations, so it was canceled
        if (!getActivity().isChangingConfigurations()) deliverResult(null, true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("requestCode", requestCode);
        outState.putBoolean("setResult", resultSet);
    }
}
