/*
 * Builds an alert dialog with one masked text field. Each button hands its outcome to the
 * inherited deliverResult.
 */
package prompt;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import com.valdaza.root.browserfree.R;

import app.dialog.ResultDialogFragment;

/**
 * Asks for a password and delivers it to the thread waiting in DialogResultManager; cancel
 * delivers null.
 */
public class PasswordPrompt extends ResultDialogFragment<String> {

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    final EditText input = new EditText(getActivity());
    // The password variation masks the typed characters.
    input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    return new AlertDialog.Builder(getActivity())
        .setTitle(R.string.enter_password)
        .setView(input)
        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // Cancel passes null with the flag true, so the waiting side can tell it apart from an
            // empty entry.
            deliverResult(null, true);
          }
        })
        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // OK passes the text as typed, possibly empty, with the flag false.
            deliverResult(input.getText().toString(), false);
          }
        })
        .create();
  }
}
