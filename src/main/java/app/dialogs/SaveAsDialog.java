/*
 * Lets the user type a file name inside a given folder and returns the resulting File to the
 * hosting activity through FileSelectedListener. showSaveAs stores the folder path and the
 * proposed name as arguments. As the name changes, a watcher enables OK only for a valid name and
 * relabels it Overwrite or Save depending on whether that file already exists. The dialog has only
 * an OK button, so the back key or a tap outside is the way to leave without saving.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.valdaza.root.browserfree.R;

import java.io.File;

import app.util.SoftKeyboard;

public class SaveAsDialog extends DialogFragment {

  public interface FileSelectedListener {
    void onFileSelected(File file);
  }

  /**
   * Kept as a field so the OK handler and onStart can read and select its text.
   */
  EditText fileNameEdit;

  public static void showSaveAs(Activity activity,
      File currentFolder, String name) {
    SaveAsDialog dialog = new SaveAsDialog();
    Bundle args = new Bundle();
    args.putString("path", currentFolder.getAbsolutePath());
    args.putString("filename", name);
    dialog.setArguments(args);
    dialog.show(activity.getFragmentManager(), "SaveAsDialog");
  }

  /**
   * Rejects null or empty names and any name containing a path separator, a tab, line break, form
   * feed or NUL, or one of the characters reserved on common file systems; for example "notes.txt"
   * passes and "a:b.txt" fails.
   */
  boolean isValidFileName(String name) {
    if (TextUtils.isEmpty(name)) return false;
    for (char c : name.toCharArray()) {
      if (c == '/'
          || c == '\n'
          || c == '\r'
          || c == '\t'
          || c == '\0'
          || c == '\f'
          || c == '`'
          || c == '?'
          || c == '*'
          || c == '\\'
          || c == '<'
          || c == '>'
          || c == '|'
          || c == '\"'
          || c == ':') {
        return false;
      }
    }
    return true;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    LayoutInflater inflater = getActivity().getLayoutInflater();
    View layout = inflater.inflate(R.layout.editor__dialog_save_as, null, false);
    fileNameEdit = (EditText) layout.findViewById(R.id.edittext);
    final String path = getArguments().getString("path");
    // "unknown.txt" is used when no name argument was given.
    String name = getArguments().getString("filename", "unknown.txt");
    // Chooses the OK button label, not the title; the title shows the folder path.
    int title = new File(path, name).exists()
        ? R.string.overwrite
        : R.string.save;
    // The name doubles as the hint, which is what shows if the user clears the field.
    fileNameEdit.setHint(name);
    fileNameEdit.setText(name);
    fileNameEdit.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
      }

      @Override
      public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
      }

      @Override
      public void afterTextChanged(Editable editable) {
        if (getDialog() instanceof AlertDialog) {
          AlertDialog dialog = (AlertDialog) getDialog();
          Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
          // Trimmed first, so " notes.txt " is checked and looked up as "notes.txt", the same name
          // the OK handler uses.
          String name = editable.toString().trim();
          if (!isValidFileName(name) || name.length() <= 0) {
            positiveButton.setEnabled(false);
          } else {
            if (!positiveButton.isEnabled()) {
              positiveButton.setEnabled(true);
            }
            // Checked on every edit, so the label follows the typed name; for example typing the
            // name of an existing file switches OK to Overwrite.
            boolean overwrite = new File(path, name).exists();
            if (overwrite) {
              positiveButton.setText(R.string.overwrite);
            } else {
              positiveButton.setText(R.string.save);
            }
          }
        }
      }
    });
    return new AlertDialog.Builder(getActivity())
        .setTitle(path)
        .setView(layout)
        .setPositiveButton(title,
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialogInterface,
                  int i) {
                // The keyboard is hidden and the dialog dismissed before the callback runs; the
                // trimmed text is joined to the folder path, as the watcher checked it.
                SoftKeyboard.hide(fileNameEdit);
                dialogInterface.dismiss();
                String name = fileNameEdit.getText().toString().trim();
                File file = new File(path, name);
                if (getActivity() instanceof FileSelectedListener) {
                  ((FileSelectedListener) getActivity()).onFileSelected(file);
                }
              }
            })
        .create();
  }

  @Override
  public void onStart() {
    super.onStart();
    // Selecting the whole name lets the first keystroke replace it.
    fileNameEdit.setSelection(0, fileNameEdit.getText().length());
    SoftKeyboard.show(fileNameEdit, true);
  }
}
