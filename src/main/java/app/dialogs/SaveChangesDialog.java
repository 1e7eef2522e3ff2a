/*
 * Asks whether to save changes to the file, with Yes, No and Cancel buttons. Yes and No report
 * true or false to the hosting activity through SaveChoiceListener, while Cancel only closes the
 * dialog and sends nothing. onStart tints the buttons after the dialog is shown.
 */
package app.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.valdaza.root.browserfree.R;

import theme.ThemeColors;

public class SaveChangesDialog extends DialogFragment {

  public interface SaveChoiceListener {
    void onSaveChoice(boolean save);
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    return new AlertDialog.Builder(getActivity())
        .setTitle(R.string.save_changes)
        .setMessage(R.string.do_you_want_to_save_the_changes_to_this_file)
        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialogInterface, int i) {
            // No is reported as false; the activity decides what discarding means.
            if (getActivity() instanceof SaveChoiceListener) {
              ((SaveChoiceListener) getActivity()).onSaveChoice(false);
            }
          }
        })
        .setNeutralButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialogInterface,
              int i) {
            // Cancel calls no listener, so the activity is not told of this choice.
            dialogInterface.dismiss();
          }
        })
        .setPositiveButton(R.string.yes,
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialogInterface,
                  int i) {
                if (getActivity() instanceof SaveChoiceListener) {
                  ((SaveChoiceListener) getActivity()).onSaveChoice(true);
                }
              }
            })
        .create();
  }

  @Override
  public void onStart() {
    super.onStart();
    // No and Cancel share the plain button color; Yes gets the accent color.
    if (getDialog() instanceof AlertDialog) {
      AlertDialog dialog = (AlertDialog) getDialog();
      ThemeColors accent = ThemeColors.from(getActivity());
      dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(accent.getButtonColor());
      dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(accent.getButtonColor());
      dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(accent.getAccentColor());
    }
  }
}
