/*
 * Shows a single-choice list of every theme in ColorThemes.themes and previews each tapped theme
 * at once by calling the hosting activity, if it implements ThemeSelectedListener. showThemePicker
 * passes the current theme id as a fragment argument, and onCreateDialog turns that id into the
 * preselected row. The Cancel button sends the opening theme back if the selection moved, OK only
 * closes, and onStart tints the buttons once they exist.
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

import themes.ColorTheme;
import themes.ColorThemes;
import theme.ThemeColors;

public class ColorThemePickerDialog extends DialogFragment {

  public interface ThemeSelectedListener {
    void onThemeSelected(ColorTheme theme);
  }

  /**
   * Stays -1 when no theme id matches, which AlertDialog shows as no row checked; afterwards it
   * follows each tap.
   */
  int selectedIndex = -1;

  public static void showThemePicker(Activity activity, String themeId) {
    ColorThemePickerDialog dialog = new ColorThemePickerDialog();
    Bundle args = new Bundle();
    args.putString("theme_id", themeId);
    dialog.setArguments(args);
    dialog.show(activity.getFragmentManager(), "ColorThemePickerDialog");
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    String themeId = getArguments().getString("theme_id");
    final int initialIndex;
    int size = ColorThemes.themes.size();
    String[] themeNames = new String[size];
    // The loop does not stop at a match, so if two themes share the id the later index wins;
    // TextUtils.equals also treats a null argument and a null theme id as equal.
    for (int i = 0; i < size; i++) {
      ColorTheme theme = ColorThemes.themes.get(i);
      themeNames[i] = theme.getName();
      if (!TextUtils.equals(theme.getId(), themeId)) {
        continue;
      }
      selectedIndex = i;
    }
    // Snapshot of the opening row, which the Cancel handler compares against to decide whether to
    // restore anything.
    initialIndex = selectedIndex;
    System.out.println(initialIndex);
    return new AlertDialog.Builder(getActivity())
        .setTitle(R.string.themes)
        .setSingleChoiceItems(themeNames, selectedIndex, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialogInterface, int which) {
            // Recorded so Cancel can tell whether the user moved away from the opening theme.
            selectedIndex = which;
            // Apply the picked theme right away as a preview
            if (getActivity() instanceof ThemeSelectedListener) {
              ((ThemeSelectedListener) getActivity()).onThemeSelected(ColorThemes.themes.get(selectedIndex));
            }
          }
        })
        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialogInterface, int which) {
            dialogInterface.dismiss();
            // Revert to the theme that was active when the dialog opened
            if (selectedIndex != initialIndex) {
              if (getActivity() instanceof ThemeSelectedListener) {
                ((ThemeSelectedListener) getActivity()).onThemeSelected(ColorThemes.themes.get(initialIndex));
              }
            }
          }
        })
        .setPositiveButton(android.R.string.ok,
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialogInterface,
                  int i) {
                // OK needs no callback because every tap already applied its theme.
                dialogInterface.dismiss();
              }
            })
        .create();
  }

  @Override
  public void onStart() {
    super.onStart();
    // Buttons can only be fetched after super.onStart has shown the dialog; Cancel takes the plain
    // button color and OK the accent.
    if (getDialog() instanceof AlertDialog) {
      ThemeColors accent = ThemeColors.from(getActivity());
      AlertDialog dialog = (AlertDialog) getDialog();
      dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(accent.getButtonColor());
      dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(accent.getAccentColor());
    }
  }
}
