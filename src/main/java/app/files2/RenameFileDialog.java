/*
 * Asks for a new file name in an alert with a prefilled text field. The result is published on the
 * default EventBus as a RenameRequest, and the dialog renames nothing itself. The file arrives
 * through fragment arguments: onCreateDialog builds the view and locks screen orientation, onStart
 * preselects the base name and raises the keyboard, and onDismiss unlocks orientation again.
 */
package app.files2;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;

import com.valdaza.root.browserfree.R;
import com.jrummyapps.android.files.FileProxy;

import theme.ThemeColors;
import app.util.ContextUtils;
import app.util.DisplayUtils;
import org.greenrobot.eventbus.EventBus;
import app.util.ScreenOrientation;

/**
 * Prompts the user for a new name for a file.
 */
public class RenameFileDialog extends DialogFragment {

  /**
   * Event posted when OK is pressed; it carries the original file and the text exactly as typed,
   * untrimmed.
   */
  public static class RenameRequest {

    public final FileProxy file;
    public final String newName;

    public RenameRequest(FileProxy file, String newName) {
      this.file = file;
      this.newName = newName;
    }
  }

  /**
   * Kept as a field because onStart and the OK click both read it after onCreateDialog has
   * returned.
   */
  EditText nameInput;

  public static void showRenameDialog(Activity activity, FileProxy file) {
    RenameFileDialog renameDialog = new RenameFileDialog();

    Bundle arguments = new Bundle();
    arguments.putParcelable("file", file);
    renameDialog.setArguments(arguments);

    renameDialog.show(activity.getFragmentManager(), "RenameFileDialog");
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // Orientation stays locked for the life of the dialog and is released again in onDismiss.
    ScreenOrientation.lockOrientation(getActivity());

    final FileProxy file = getArguments().getParcelable("file");

    ViewGroup frame = new FrameLayout(getActivity());

    nameInput = new EditText(getActivity());
    FrameLayout.LayoutParams inputLayoutParams
        = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    inputLayoutParams.leftMargin = inputLayoutParams.rightMargin = DisplayUtils.dpToPx(22f);
    inputLayoutParams.topMargin = inputLayoutParams.bottomMargin = DisplayUtils.dpToPx(16f);
    nameInput.setLayoutParams(inputLayoutParams);
    nameInput.setHint(file.getName());
    nameInput.setText(file.getName());
    frame.addView(nameInput);

    // Added after setText because getDialog() is still null while onCreateDialog runs. Later edits
    // keep OK disabled whenever the field is empty.
    nameInput.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE)
            .setEnabled(s.length() > 0);
      }
    });

    return new AlertDialog.Builder(getActivity())
        .setTitle(R.string.rename)
        .setView(frame)
        .setNegativeButton(android.R.string.cancel, null)
        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            String newName = nameInput.getText().toString();
            EventBus.getDefault().post(new RenameRequest(file, newName));
          }
        }).show();
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    super.onDismiss(dialog);
    ScreenOrientation.unlockOrientation(getActivity());
  }

  @Override
  public void onStart() {
    super.onStart();

    AlertDialog dialog = (AlertDialog) getDialog();

    ThemeColors helper = ContextUtils.getActivityHelper();

    dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
        .setTextColor(helper.getTextColor());

    // Preselects the name without its extension, so typing replaces only the base name. For
    // example, "report.txt" selects "report", "a.tar.gz" selects "a.tar", a name with no dot
    // selects everything, and a lone "." selects nothing.
    String name = nameInput.getText().toString();
    // a leading dot of a hidden file is not an extension separator
    int offset = 0;
    if (name.startsWith(".") && name.length() > 1) {
      name = name.substring(1);
      offset = 1;
    }
    // Once the leading dot is stripped, offset shifts the end back into the original string. For
    // ".bashrc" no dot is found, dotIndex becomes 6, and the selection 0..7 covers all of
    // ".bashrc"; ".config.old" selects ".config".
    int dotIndex = name.lastIndexOf(".");

    if (dotIndex == -1) {
      dotIndex = name.length();
    }

    nameInput.setSelection(0, dotIndex + offset);

    // Deferred with post so the request runs after onStart returns, when the dialog window is
    // showing and the field can take input.
    nameInput.post(new Runnable() {
      @Override
      public void run() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.showSoftInput(nameInput, InputMethodManager.SHOW_IMPLICIT);
      }
    });
  }
}
