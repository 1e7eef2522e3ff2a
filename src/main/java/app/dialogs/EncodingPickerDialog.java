/*
 * Lists the names of all installed charsets that can encode and returns the chosen name to the
 * hosting activity through EncodingSelectedListener. showEncodingPicker stores the current
 * encoding as an argument, and onCreateDialog builds the list and finds its row. Taps only update
 * selectedIndex; the activity hears nothing until OK. selectedIndex is saved in
 * onSaveInstanceState and read back on re-creation, so a choice survives a configuration change.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.valdaza.root.browserfree.R;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import theme.ThemeColors;

public class EncodingPickerDialog extends DialogFragment {

  public interface EncodingSelectedListener {
    void onEncodingSelected(String encoding);
  }

  /**
   * -1 means nothing is checked, and the OK handler then sends nothing.
   */
  private int selectedIndex = -1;

  public static void showEncodingPicker(Activity activity,
      String initial) {
    EncodingPickerDialog dialog = new EncodingPickerDialog();
    Bundle args = new Bundle();
    args.putString("encoding", initial);
    dialog.setArguments(args);
    dialog.show(activity.getFragmentManager(), "EncodingPickerDialog");
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    final String initial = getArguments().getString("encoding");
    int i = 0;
    // availableCharsets() is sorted by canonical name, case-insensitively. Matching compares with
    // that canonical name ignoring case, so "WINDOWS-1252" marks "windows-1252"; an alias never
    // preselects an entry.
    Set<Map.Entry<String, Charset>> charsets = Charset.availableCharsets().entrySet();
    List<String> encodingsList = new ArrayList<>();
    for (Map.Entry<String, Charset> charsetEntry : charsets) {
      // Only charsets that can encode are offered; i tracks the position in that list
      if (!charsetEntry.getValue().canEncode()) {
        continue;
      }
      String encoding = charsetEntry.getKey();
      encodingsList.add(encoding);
      // A null initial never matches, because equalsIgnoreCase returns false for null.
      if (encoding.equalsIgnoreCase(initial)) {
        selectedIndex = i;
      }
      i++;
    }
    // AlertDialog takes a String array; the final copy is also what the OK handler indexes into.
    final String[] encodings = encodingsList.toArray(new String[encodingsList.size()]);
    // A saved index overrides the one matched from the argument, so a row picked before rotation
    // stays checked; without a saved value the matched index is kept.
    if (savedInstanceState != null) {
      selectedIndex = savedInstanceState.getInt("index", selectedIndex);
    }
    return new AlertDialog.Builder(getActivity())
        .setTitle(R.string.encoding)
        .setSingleChoiceItems(encodings, selectedIndex, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialogInterface, int which) {
            // Only remembered here; the listener is called from OK.
            selectedIndex = which;
          }
        })
        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialogInterface, int i) {
            dialogInterface.dismiss();
          }
        })
        .setPositiveButton(android.R.string.ok,
            new DialogInterface.OnClickListener() {

              @Override
              public void onClick(DialogInterface dialogInterface,
                  int i) {
                // The -1 check keeps OK from indexing the array when the initial encoding was not
                // found and nothing was tapped.
                if (selectedIndex >= 0 && getActivity() instanceof EncodingSelectedListener) {
                  ((EncodingSelectedListener) getActivity()).onEncodingSelected(encodings[selectedIndex]);
                }
                dialogInterface.dismiss();
              }
            })
        .create();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Read back under the same "index" key in onCreateDialog.
    outState.putInt("index", selectedIndex);
  }

  @Override
  public void onStart() {
    super.onStart();
    // Cancel gets the plain button color and OK the accent color.
    if (getDialog() instanceof AlertDialog) {
      ThemeColors accent = ThemeColors.from(getActivity());
      AlertDialog dialog = (AlertDialog) getDialog();
      dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(accent.getButtonColor());
      dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(accent.getAccentColor());
    }
  }
}
