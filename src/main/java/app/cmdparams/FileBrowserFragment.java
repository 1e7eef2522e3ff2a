/*
 * Shows a dialog with one single-line text field filled with the string passed to show, and on OK
 * hands the edited text to the hosting activity if it implements OnPathSelectedListener. The
 * string travels in the fragment arguments under the "params" key, so a recreated dialog reads it
 * back from there. onCreateDialog builds the field and the dialog. onStart runs once the dialog
 * exists, colors its buttons, opens the keyboard and selects all the text.
 */
package app.cmdparams;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;

import com.valdaza.root.browserfree.R;

import app.util.DisplayUtils;
import app.util.SoftKeyboard;

import theme.ThemeColors;

public class FileBrowserFragment extends DialogFragment {

  /**
   * Static entry point that wraps the string in arguments and shows the dialog under the
   * "EditParamsDialog" tag.
   */
  public static void show(Activity activity, String pathText) {

    FileBrowserFragment fragment = new FileBrowserFragment();
    Bundle data = new Bundle();
    data.putString("params", pathText);
    fragment.setArguments(data);
    fragment.show(activity.getFragmentManager(), "EditParamsDialog");
  }

  /**
   * Set in onCreateDialog and read in onStart and the OK listener, so both rely on onCreateDialog
   * having run first.
   */
  private EditText paramsInput;

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    final String currentParams = getArguments().getString("params");
    FrameLayout frameLayout = new FrameLayout(getActivity());
    paramsInput = new EditText(getActivity());
    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    params.leftMargin = params.rightMargin = DisplayUtils.dpToPx(16f);
    params.topMargin = DisplayUtils.dpToPx(22f);
    params.bottomMargin = DisplayUtils.dpToPx(8f);
    // The same string is used as text and hint, so if the user clears the field the old value
    // still shows greyed out.
    paramsInput.setText(currentParams);
    paramsInput.setHint(currentParams);
    paramsInput.setSingleLine();
    frameLayout.addView(paramsInput, params);

    return new AlertDialog.Builder(getActivity())
        .setTitle(getString(R.string.command_line_parameters))
        .setView(frameLayout)
        .setNegativeButton(android.R.string.cancel, null)
        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            // The activity is checked when OK is clicked; if it does not implement the listener,
            // the edited text is dropped.
            if (getActivity() instanceof OnPathSelectedListener) {
              ((OnPathSelectedListener) getActivity()).setParams(paramsInput.getText().toString());
            }
          }
        })
        .create();
  }

  @Override
  public void onStart() {
    super.onStart();
    // The dialog's buttons are looked up here, after the dialog has been shown, and tinted with
    // the theme colors.
    if (getDialog() instanceof AlertDialog) {
      AlertDialog dialog = (AlertDialog) getDialog();
      ThemeColors colors = ThemeColors.from(getActivity());
      dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(colors.getButtonColor());
      dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(colors.getAccentColor());
      SoftKeyboard.show(paramsInput, true);
      // Selecting from 0 to the text length means typing replaces the old value, e.g. a
      // 10-character string gets selection 0 to 10.
      paramsInput.setSelection(0, paramsInput.getText().length());
    }
  }

  public interface OnPathSelectedListener {

    void setParams(String path);
  }
}
