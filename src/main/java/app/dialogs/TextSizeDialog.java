/*
 * Lets the user choose an editor text size on a slider from 6 to 32 pt, applying each value live
 * to the hosting activity through TextSizeSelectedListener. showTextSize stores the current size
 * as an argument, which both onCreateDialog and revert read. OK re-sends the slider's final value;
 * the Cancel button, the back key or a tap outside send the opening size back if the slider moved,
 * so the live preview is undone.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.valdaza.root.browserfree.R;
import com.jrummyapps.android.widget.discreteseekbar.DiscreteSeekBar;

import java.util.Locale;

import theme.ThemeColors;

public class TextSizeDialog extends DialogFragment {

  public interface TextSizeSelectedListener {
    void onTextSizeChanged(int textSize);
  }

  public static void showTextSize(Activity activity, int currentSize) {
    TextSizeDialog dialog = new TextSizeDialog();
    Bundle args = new Bundle();
    args.putInt("textsize", currentSize);
    dialog.setArguments(args);
    dialog.show(activity.getFragmentManager(), "TextSizeDialog");
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    LayoutInflater inflater = getActivity().getLayoutInflater();
    View layout = inflater.inflate(R.layout.editor__dialog_text_size, null);
    final DiscreteSeekBar bar = (DiscreteSeekBar) layout.findViewById(R.id.seekbar);
    final TextView text = (TextView) layout.findViewById(R.id.text);
    // Falls back to 16 pt when no size argument was given, the same default revert uses.
    final int initial = getArguments().getInt("textsize", 16);
    bar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
      @Override
      public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean b) {
        // Apply the size live while the slider moves
        if (getActivity() instanceof TextSizeSelectedListener) {
          ((TextSizeSelectedListener) getActivity()).onTextSizeChanged(value);
        }
        // Locale.ENGLISH keeps the digits Western so the label matches the "%d pt" layout on every
        // device locale.
        text.setText(String.format(Locale.ENGLISH, "%d pt", value));
      }

      @Override
      public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
      }

      @Override
      public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
      }
    });
    // The label is set directly because the listener only reports slider changes; the slider is
    // then limited to 6 to 32 pt.
    text.setText(String.format(Locale.ENGLISH, "%d pt", initial));
    bar.setProgress(initial);
    bar.setMin(6);
    bar.setMax(32);
    new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        int textSize = bar.getProgress();
        if (getActivity() instanceof TextSizeSelectedListener) {
          ((TextSizeSelectedListener) getActivity()).onTextSizeChanged(textSize);
        }
      }
    };
    return new AlertDialog.Builder(getActivity())
        .setTitle(R.string.font_size)
        .setView(layout)
        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

          @Override
          public void onClick(DialogInterface dialogInterface, int i) {
            dialogInterface.dismiss();
            // Runs after dismiss; revert still reads the slider, which keeps its value.
            revert(bar);
          }
        })
        .setPositiveButton(android.R.string.ok,
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialogInterface,
                  int i) {
                dialogInterface.dismiss();
                // Sends the final slider value, the one the live updates already applied.
                int textSize = bar.getProgress();
                if (getActivity() instanceof TextSizeSelectedListener) {
                  ((TextSizeSelectedListener) getActivity()).onTextSizeChanged(textSize);
                }
              }
            })
        .create();
  }

  /**
   * Reverts to the size the dialog was opened with. Compares against the slider value. When it is
   * unchanged, nothing is sent, because the live updates already left the opening size in place.
   */
  private void revert(DiscreteSeekBar bar) {
    // For example, opened at 16 and moved to 20, the live updates sent 20, so 16 is sent again;
    // left at 16, nothing is sent.
    int initial = getArguments().getInt("textsize", 16);
    if (initial != bar.getProgress()) {
      if (getActivity() instanceof TextSizeSelectedListener) {
        ((TextSizeSelectedListener) getActivity()).onTextSizeChanged(initial);
      }
    }
  }

  @Override
  public void onCancel(DialogInterface dialogInterface) {
    super.onCancel(dialogInterface);
    // The back key and a tap outside revert as the cancel button does.
    DiscreteSeekBar bar = (DiscreteSeekBar) getDialog().findViewById(R.id.seekbar);
    // Skips reverting if the slider is not found in the dialog.
    if (bar != null) {
      revert(bar);
    }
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
