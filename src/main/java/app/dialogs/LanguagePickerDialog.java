/*
 * Offers the names in the programming_languages resource array as a single-choice list and reports
 * the chosen name together with its extension to the hosting activity through
 * LanguageSelectedListener. The names and programming_languages_extensions arrays are read as
 * parallel lists, the same index naming and describing one language. The row for the passed
 * extension is preselected on first creation, and the row is saved and restored across
 * re-creation.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.valdaza.root.browserfree.R;

import theme.ThemeColors;

public class LanguagePickerDialog extends DialogFragment {

  public interface LanguageSelectedListener {
    void onLanguageSelected(String languageName, String languageExtension);
  }

  /**
   * Defaults to 0, so the first language is checked when the extension matches nothing.
   */
  int selectedIndex;

  public static void showLanguagePicker(Activity activity, String extension) {
    LanguagePickerDialog dialog = new LanguagePickerDialog();
    Bundle args = new Bundle();
    args.putString("extension", extension);
    dialog.setArguments(args);
    dialog.show(activity.getFragmentManager(), "LanguagePickerDialog");
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    final String[] languageNames = getResources().getStringArray(R.array.programming_languages);
    final String[] languageExtensions = getResources().getStringArray(R.array.programming_languages_extensions);
    String extension = getArguments().getString("extension");
    // Only on first creation is the extension searched; the break makes the first equal entry win,
    // and TextUtils.equals lets a null extension match a null entry.
    if (savedInstanceState == null) {
      for (int i = 0; i < languageExtensions.length; i++) {
        if (!TextUtils.equals(extension, languageExtensions[i])) {
          continue;
        }
        selectedIndex = i;
        break;
      }
    } else {
      // On re-creation the saved row replaces the search, keeping the user's last tap.
      selectedIndex = savedInstanceState.getInt("which", selectedIndex);
    }
    return new AlertDialog.Builder(getActivity())
        .setTitle(R.string.language)
        .setSingleChoiceItems(languageNames, selectedIndex, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // The tap is only stored; OK reports it.
            selectedIndex = which;
          }
        })
        .setNegativeButton(android.R.string.cancel, null)
        .setPositiveButton(android.R.string.ok,
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                // Both arrays are read at the same index, which relies on them having matching
                // order and length; AlertDialog closes itself after the click.
                if (getActivity() instanceof LanguageSelectedListener) {
                  ((LanguageSelectedListener) getActivity()).onLanguageSelected(languageNames[selectedIndex], languageExtensions[selectedIndex]);
                }
              }
            })
        .create();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Saved under "which", the key onCreateDialog reads back.
    outState.putInt("which", selectedIndex);
  }

  @Override
  public void onStart() {
    super.onStart();
    // Cancel gets the plain button color and OK the accent color.
    if (getDialog() instanceof AlertDialog) {
      AlertDialog dialog = (AlertDialog) getDialog();
      ThemeColors accent = ThemeColors.from(getActivity());
      dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(accent.getButtonColor());
      dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(accent.getAccentColor());
    }
  }
}
