/*
 * Shows a confirmation dialog before deleting files and hands the confirmed list back to the
 * hosting activity. showConfirmDialog packs the files into the fragment arguments, onCreateDialog
 * reads them back and builds the alert, and onStart colours its buttons once it is showing.
 * Because the list travels through a Bundle, the dialog can rebuild it if the fragment is
 * recreated. The activity must implement ConfirmDeleteListener; this is checked when the dialog is
 * built and used when Delete is pressed.
 */
package app.files2;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.appcompat.app.AlertDialog;

import com.valdaza.root.browserfree.R;
import com.jrummyapps.android.files.FileProxy;

import java.util.ArrayList;
import java.util.List;

import app.util.ContextUtils;
import theme.ThemeColors;

/**
 * Confirms if the user wants to delete the selected files.
 */
public class ConfirmDeleteDialog extends DialogFragment {

  /**
   * Implemented by the hosting activity. The dialog looks it up through getActivity() at click
   * time rather than storing a reference.
   */
  public interface ConfirmDeleteListener {

    /**
     * Indicates that the user has confirmed to delete the files.
     *
     * @param files The files to delete.
     */
    void confirmDelete(List<FileProxy> files);
  }

  public static void showConfirmDialog(Activity activity, List<FileProxy> files) {
    ConfirmDeleteDialog dialog = new ConfirmDeleteDialog();
    Bundle arguments = new Bundle();
    // The cast requires the caller's list to be an ArrayList; any other List type fails here with
    // a ClassCastException.
    arguments.putParcelableArrayList("files", (ArrayList<? extends Parcelable>) files);
    dialog.setArguments(arguments);
    dialog.show(activity.getFragmentManager(), "ConfirmDeleteDialog");
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    final List<FileProxy> files = getArguments().getParcelableArrayList("files");
    // Checked before the dialog is built, so a missing callback fails at once rather than on the
    // Delete click.
    if (!(getActivity() instanceof ConfirmDeleteListener)) {
      throw new RuntimeException("Activity must implement callback");
    }

    String message;
    // Exactly one file is named in the message; zero files, or two or more, get the generic
    // multi-file text.
    if (files.size() == 1) {
      message = getString(R.string.file_s_will_be_deleted, files.get(0).getName());
    } else {
      message = getString(R.string.you_are_about_to_delete_multiple_files_continue);
    }

    return new AlertDialog.Builder(getActivity())
        .setTitle(R.string.confirm_before_deleting)
        .setMessage(message)
        .setNegativeButton(android.R.string.cancel, null)
        .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
          // Cancel passes a null listener, so only Delete reports back to the activity.
          @Override
          public void onClick(DialogInterface dialog, int which) {
            ((ConfirmDeleteListener) getActivity()).confirmDelete(files);
          }
        }).create();
  }

  @Override
  public void onStart() {
    // super.onStart shows the dialog, and AlertDialog only creates its buttons when shown, so
    // getButton would return null before this call.
    super.onStart();
    ThemeColors theme = ContextUtils.getActivityHelper();
    AlertDialog dialog = (AlertDialog) getDialog();
    dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
        .setTextColor(theme.getTextColor());
    dialog.getButton(DialogInterface.BUTTON_POSITIVE)
        .setTextColor(theme.getAccentColor());
  }
}
