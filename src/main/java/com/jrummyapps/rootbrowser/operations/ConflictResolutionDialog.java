/*
 * Shows one name conflict of an operation at a time: the existing target and the incoming source
 * side by side, with icons, dates, sizes and a background check of whether their content matches.
 * Tapping the new file resolves the conflict as OVERWRITE, tapping the old file resolves it as
 * SKIP, and Keep both resolves it as KEEP. applyResolution stores the choice in the operation's
 * actions array and then either opens a new dialog for the next pending index or posts an
 * OperationEntry on EventBus to continue. Cancel posts an OperationEntry flagged true instead. The
 * operation and index travel in the fragment arguments and are handed on to the next dialog.
 */
package com.jrummyapps.rootbrowser.operations;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.valdaza.root.browserfree.R;
import com.jrummyapps.android.files.FileProxy;
import com.jrummyapps.android.files.LocalFile;

import java.text.SimpleDateFormat;
import java.util.Locale;

import app.files2.OperationEntry;
import app.files.FileActions;
import fileicons.IconBinder;
import theme.ThemeColors;
import app.util.ContextUtils;
import org.greenrobot.eventbus.EventBus;
import app.util.FileHasher;

public class ConflictResolutionDialog extends DialogFragment implements View.OnClickListener {

    /**
     * KK hours run from 0 to 11, so noon is shown as 00 PM.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("MM/dd/yy KK:mm a", Locale.getDefault());

    /**
     * Stores the operation and index as arguments so they are restored with the fragment, then
     * shows the dialog under a fixed tag.
     */
    public static void show(Activity activity, OperationInfo operationInfo, int index) {
        ConflictResolutionDialog dialog = new ConflictResolutionDialog();
        Bundle args = new Bundle();
        args.putParcelable("operation", operationInfo);
        args.putInt("index", index);
        dialog.setArguments(args);
        dialog.show(activity.getFragmentManager(), "ConflictResolutionDialog");
    }

    View newFileView;
    View oldFileView;
    ImageView oldFileImage;
    ImageView newFileImage;
    TextView oldSizeText;
    TextView newSizeText;
    TextView oldDateText;
    TextView newDateText;
    TextView messageText;
    TextView fileCheckText;
    TextView conflictsRemainingText;
    CheckBox applyToAllCheckBox;

    OperationInfo operation;
    int index;

    public ConflictResolutionDialog() {
    }

    /**
     * With apply to all checked, the action goes to index and to each later index returned by
     * nextPending until it returns -1, and then one OperationEntry flagged false is posted.
     * Otherwise only index is set and the next pending conflict, if any, gets its own dialog. In
     * that case the event is posted only when no conflict remains, so the operation continues
     * after the last choice.
     */
    public void applyResolution(OperationInfo.ConflictAction action) {
        if (applyToAllCheckBox.isChecked()) {
            for (int i = index; i != -1; i = operation.nextPending(i)) {
                operation.actions[i] = action;
            }
            EventBus.getDefault().post(new OperationEntry(operation, index, false));
        } else {
            operation.actions[index] = action;
            int nextIndex = operation.nextPending(index);
            if (nextIndex == -1) {
                EventBus.getDefault().post(new OperationEntry(operation, index, false));
            } else {
                show(getActivity(), operation, nextIndex);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // applyResolution runs before dismiss, so any follow-up dialog is already shown when this
        // one closes.
        if (v == newFileView) {
            applyResolution(OperationInfo.ConflictAction.OVERWRITE);
            dismiss();
        } else if (v == oldFileView) {
            applyResolution(OperationInfo.ConflictAction.SKIP);
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The fields are read from the arguments here, so they are set before onStart and
        // ConflictCheckTask use them.
        operation = getArguments().getParcelable("operation");
        index = getArguments().getInt("index");

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.rb_dialog_file_exists, null, false);
        newFileView = view.findViewById(R.id.new_file);
        oldFileView = view.findViewById(R.id.old_file);
        messageText = view.findViewById(R.id.message);
        newSizeText = view.findViewById(R.id.new_size);
        newDateText = view.findViewById(R.id.new_date);
        oldSizeText = view.findViewById(R.id.old_size);
        oldDateText = view.findViewById(R.id.old_date);
        newFileImage = view.findViewById(R.id.new_file_image);
        oldFileImage = view.findViewById(R.id.old_file_image);
        fileCheckText = view.findViewById(R.id.tv_file_check);
        conflictsRemainingText = view.findViewById(R.id.tv_conflicts_remaining);
        applyToAllCheckBox = view.findViewById(R.id.checkbox_apply_to_all);

        newFileView.setOnClickListener(this);
        oldFileView.setOnClickListener(this);

        // The old side shows the target and the new side shows the source at the same index.
        IconBinder.bind(oldFileImage, operation.getTargets()[index]);
        IconBinder.bind(newFileImage, operation.getSources()[index]);

        messageText.setText(getString(R.string.file_exists_dialog_message, operation.getTargets()[index].getName()));

        // Sizes and the same or different verdict are filled in later, when ConflictCheckTask
        // finishes on the shared thread pool.
        new ConflictCheckTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        if (operation.nextPending(index) != -1) {
            int count = 0;
            // Counts later indexes whose target exists; for example, exists = [true, false, true,
            // true] at index 0 gives 2.
            for (int i = index + 1; i < operation.fileCount; i++) {
                if (operation.exists[i]) {
                    count++;
                }
            }
            conflictsRemainingText.setText(String.format(Locale.US, "%d conflicts remaining", count));
            conflictsRemainingText.setVisibility(View.VISIBLE);
        } else {
            // With no further pending conflict the box is hidden and disabled, so applyResolution
            // always takes the single-item path.
            applyToAllCheckBox.setEnabled(false);
            applyToAllCheckBox.setVisibility(View.GONE);
        }

        oldDateText.setText(DATE_FORMAT.format(operation.getTargets()[index].lastModified()));
        newDateText.setText(DATE_FORMAT.format(operation.getSources()[index].lastModified()));

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.file_name_conflict)
                .setView(view)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel sets no action and posts the entry flagged true.
                        EventBus.getDefault().post(new OperationEntry(operation, index, true));
                    }
                })
                .setPositiveButton(R.string.keep_both, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Keep both resolves as KEEP, which ArchiveOperation.execute handles by
                        // building a different target file.
                        applyResolution(OperationInfo.ConflictAction.KEEP);
                    }
                })
                .create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Dialog buttons exist only once the dialog is shown, so their colors are applied in
        // onStart rather than in onCreateDialog.
        AlertDialog dialog = (AlertDialog) getDialog();
        ThemeColors themeHelper = ContextUtils.getActivityHelper();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(themeHelper.getButtonColor());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(themeHelper.getAccentColor());
    }

    /**
     * Decides whether the source and target at index look identical. Two directories count as the
     * same when their total sizes are equal. Two regular files need equal sizes and, when both are
     * readable, equal MD5 hashes; matching files that cannot be read fall through and count as
     * different. Any other pairing, including non-local files or a file against a directory,
     * records plain lengths and reports different.
     */
    private final class ConflictCheckTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Written on the background thread and read in onPostExecute, which AsyncTask runs after
         * doInBackground returns.
         */
        long newSize;
        long oldSize;

        public ConflictCheckTask() {
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            FileProxy sourceFile = operation.getSources()[index];
            FileProxy targetFile = operation.getTargets()[index];

            if (sourceFile instanceof LocalFile && targetFile instanceof LocalFile) {
                boolean sourceIsDirectory = sourceFile.isDirectory();
                boolean targetIsDirectory = targetFile.isDirectory();
                if (sourceIsDirectory && targetIsDirectory) {
                    newSize = FileActions.getFileSize((LocalFile) sourceFile);
                    oldSize = FileActions.getFileSize((LocalFile) targetFile);
                    return newSize == oldSize;
                }

                if (!sourceIsDirectory && !targetIsDirectory) {
                    LocalFile local = (LocalFile) sourceFile;
                    newSize = FileActions.getFileSize(local);
                    LocalFile other = (LocalFile) targetFile;
                    oldSize = FileActions.getFileSize(other);
                    if (newSize != oldSize) return false;

                    if (local.canRead() && other.canRead()) {
                        return TextUtils.equals(
                                FileHasher.md5(local),
                                FileHasher.md5(other)
                        );
                    }
                }
            }

            newSize = sourceFile.length();
            oldSize = targetFile.length();
            return false;
        }

        @Override
        protected void onPostExecute(Boolean same) {
            // Skips the UI updates when the fragment was detached while sizes or hashes were being
            // computed.
            if (isDetached()) return;

            oldSizeText.setText(Formatter.formatFileSize(getActivity(), oldSize));
            newSizeText.setText(Formatter.formatFileSize(getActivity(), newSize));

            if (same) {
                fileCheckText.setText(R.string.files_are_the_same);
                fileCheckText.setTextColor(0xFF4caf50);
            } else {
                fileCheckText.setText(R.string.files_are_different);
                fileCheckText.setTextColor(0xFFf44336);
            }
        }
    }
}
