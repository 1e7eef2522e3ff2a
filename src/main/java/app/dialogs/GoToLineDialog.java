/*
 * Asks for a line number between the dialog's limit and below, checks it as the user types, and
 * hands it to the hosting activity through LineSelectedListener. showGoToLine stores the last line
 * number as an argument; onCreateDialog caps the input length and attaches a watcher that shows an
 * error and enables or disables OK. onStart starts OK disabled and opens the soft keyboard, so the
 * first valid keystroke is what enables OK.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;

import com.google.android.material.textfield.TextInputLayout;
import com.valdaza.root.browserfree.R;

import java.text.NumberFormat;

import theme.ThemeColors;
import app.util.SoftKeyboard;

public class GoToLineDialog extends DialogFragment {

  public interface LineSelectedListener {
    void onLineSelected(int line);
  }

  /**
   * Kept as fields so the watcher, the OK handler and onStart can all reach the views.
   */
  AppCompatEditText lineEditText;
  TextInputLayout lineInputLayout;

  public static void showGoToLine(Activity activity, int lastLineNumber) {
    GoToLineDialog dialog = new GoToLineDialog();
    Bundle args = new Bundle();
    args.putInt("last_line", lastLineNumber);
    dialog.setArguments(args);
    dialog.show(activity.getFragmentManager(), "GoToLineDialog");
  }

  @NonNull
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // Falls back to 100000 when no argument was given, which also allows six digits of input.
    final int lastLineNumber = getArguments().getInt("last_line", 100000);

    LayoutInflater inflater = getActivity().getLayoutInflater();
    View layout = inflater.inflate(R.layout.editor__dialog_line_number, null);

    lineInputLayout = (TextInputLayout) layout.findViewById(R.id.textinputlayout);
    lineEditText = (AppCompatEditText) layout.findViewById(R.id.edittext);
    // Allow no more digits than the last line number has
    lineEditText.setFilters(new InputFilter[]{
        new InputFilter.LengthFilter(Integer.toString(lastLineNumber).length())
    });
    // The length filter and this check work together: with a last line of 250 the field accepts up
    // to three digits, so 251 to 999 can be typed and are rejected here. Empty text fails parseInt
    // and shows the please-enter-a-number error; any parsable value not above the limit enables
    // OK, and a null error clears the message.
    lineEditText.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

      }

      @Override
      public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

      }

      @Override
      public void afterTextChanged(Editable editable) {
        String error = null;
        boolean valid = false;
        try {
          if (Integer.parseInt(editable.toString()) > lastLineNumber) {
            error = getString(R.string.last_line_number_is_s,
                NumberFormat.getNumberInstance().format(lastLineNumber));
          } else {
            valid = true;
          }
        } catch (NumberFormatException e) {
          error = getString(R.string.please_enter_a_number);
        }
        lineInputLayout.setError(error);
        if (getDialog() instanceof AlertDialog) {
          ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(valid);
        }
      }
    });
    return new AlertDialog.Builder(getActivity())
        .setTitle(R.string.go_to_line)
        .setView(layout)
        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialogInterface, int which) {
            dialogInterface.dismiss();
          }
        })
        .setPositiveButton(android.R.string.ok,
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialogInterface,
                  int i) {
                // The keyboard is hidden before the dialog goes away.
                SoftKeyboard.hide(lineEditText);
                // Parsing again relies on OK being enabled only after the watcher accepted the
                // current text.
                if (getActivity() instanceof LineSelectedListener) {
                  ((LineSelectedListener) getActivity()).onLineSelected(Integer.parseInt(lineEditText.getText().toString()));
                }
                dialogInterface.dismiss();
              }
            })
        .create();
  }

  @Override
  public void onStart() {
    super.onStart();
    if (getDialog() instanceof AlertDialog) {
      AlertDialog dialog = (AlertDialog) getDialog();
      // The watcher only runs on edits, so OK starts disabled to keep the empty field from being
      // submitted.
      dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
      ThemeColors accent = ThemeColors.from(getActivity());
      dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(accent.getButtonColor());
      dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(accent.getAccentColor());
    }
    // Shown after the dialog is up so the field can receive focus and input at once.
    SoftKeyboard.show(lineEditText, true);
  }
}
