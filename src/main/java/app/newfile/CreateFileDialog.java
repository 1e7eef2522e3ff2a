/*
 * Asks the user for a name for a new item of a given NewFileType and posts a NewFileRequest with
 * that type and the typed name when Save is pressed. show stores the type in the arguments, and
 * onCreateDialog reads it back, locks screen orientation and builds an EditText inside a padded
 * FrameLayout. Save is enabled only while the field has text. onStart sets its first state once
 * the buttons exist, and a text watcher updates it after each edit. onDismiss releases the
 * orientation lock taken when the dialog was built.
 */
package app.newfile;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;

import com.valdaza.root.browserfree.R;

import app.util.ContextUtils;
import app.util.DisplayUtils;
import org.greenrobot.eventbus.EventBus;
import app.util.ScreenOrientation;

public class CreateFileDialog extends DialogFragment {

  /**
   * Both fields are set in onCreateDialog and read later by the listeners and onStart.
   */
  NewFileType fileType;
  EditText nameField;

  public static void show(Activity activity, NewFileType fileType) {
    CreateFileDialog dialog = new CreateFileDialog();
    Bundle args = new Bundle();
    args.putSerializable("newFileType", fileType);
    dialog.setArguments(args);
    dialog.show(activity.getFragmentManager(), "CreateFileDialog");
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // Paired with the unlock in onDismiss, so the dialog keeps its orientation while it is open.
    ScreenOrientation.lockOrientation(getActivity());

    fileType = (NewFileType) getArguments().getSerializable("newFileType");
    FrameLayout frameLayout = new FrameLayout(getActivity());
    nameField = new EditText(getActivity());
    // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-1, -2);
    // Margins of 22dp on the sides and 16dp above and below, converted to pixels.
    lp.leftMargin = lp.rightMargin = DisplayUtils.dpToPx(22f);
    lp.topMargin = lp.bottomMargin = DisplayUtils.dpToPx(16f);
    nameField.setLayoutParams(lp);
    nameField.setHint(R.string.file_name);
    frameLayout.addView(nameField);

    nameField.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      // Runs after every edit; deleting the last character gives length 0 and disables Save, and
      // typing one character enables it again.
      @Override
      public void afterTextChanged(Editable s) {
        ((AlertDialog) getDialog()).getButton(Dialog.BUTTON_POSITIVE).setEnabled(s.length() > 0);
      }
    });

    return new AlertDialog.Builder(getActivity())
        .setTitle(fileType.getLabel())
        .setView(frameLayout)
        .setNegativeButton(android.R.string.cancel, null)
        .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // The name is posted exactly as typed, with no trimming; a single space counts as
            // non-empty and is sent.
            String name = nameField.getText().toString();
            EventBus.getDefault().post(new NewFileRequest(fileType, name));
          }
        })
        .create();
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    super.onDismiss(dialog);
    ScreenOrientation.unlockOrientation(getActivity());
  }

  @Override
  public void onStart() {
    super.onStart();
    // After super.onStart the dialog is showing, so getButton returns real buttons here rather
    // than null.
    int accentColor = ContextUtils.getActivityHelper().getAccentColor();
    ((AlertDialog) getDialog()).getButton(Dialog.BUTTON_NEGATIVE).setTextColor(accentColor);
    ((AlertDialog) getDialog()).getButton(Dialog.BUTTON_POSITIVE).setEnabled(nameField.length() > 0);

    // Posted to the field so the keyboard request runs after the view is attached and can take
    // input.
    nameField.post(new Runnable() {
      @Override
      public void run() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(nameField, InputMethodManager.SHOW_IMPLICIT);
      }
    });
  }

  public static class NewFileRequest {

    public final NewFileType type;
    public final String name;

    public NewFileRequest(NewFileType type, String name) {
      this.type = type;
      this.name = name;
    }
  }
}
