/*
 * Shows a sliding sheet where the user browses folders and picks one, then reports the outcome to
 * the host activity. The static show methods put the start folder and an event id into the
 * fragment arguments. onCreateDialog builds a FileBrowserView inside a SlidingSheetDialog and
 * registers the view with EventBus so it hears new-folder names. The view calls back through
 * Callback2. A pick is posted as a SelectionEvent and also passed to an activity that implements
 * FileSelectListener. A close without a pick is reported to an activity that implements
 * DismissListener.
 */
package app.filepicker;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;

import androidx.core.content.ContextCompat;

import com.valdaza.root.browserfree.R;
import com.jrummyapps.android.files.FileProxy;
import com.jrummyapps.android.files.LocalFile;

import org.greenrobot.eventbus.EventBus;

import theme.ThemeColors;

public class DirectoryPickerDialog extends DialogFragment implements FileBrowserView.Callback2 {

    /**
     * Set once a folder is picked, so onDismiss can tell a pick from a plain close and skip the
     * DismissListener call.
     */
    private boolean selected;
    private FileBrowserView pickerView;
    private FileIconProvider iconProvider;


    public static void showOnExternalStorage(Activity activity) {
        showWithIconProvider(activity,
                new LocalFile(Environment.getExternalStorageDirectory()),
                null);
    }

    public static void showAtDirectory(Activity activity, LocalFile directory) {
        showWithOptions(activity, directory, -1, null);
    }


    public static void showWithOptions(Activity activity, LocalFile directory,
                                       int eventId,
                                       FileIconProvider iconProvider) {
        DirectoryPickerDialog picker = new DirectoryPickerDialog();
        // The icon provider is kept only in a field, not in the arguments, so onCreateDialog may
        // find it null and then falls back to the activity or to a plain folder icon.
        picker.setIconProvider(iconProvider);
        Bundle args = new Bundle();
        // The event id travels in the arguments. Its default is -1, which onSelect also uses when
        // none was stored, and it lets SelectionEvent receivers tell requests apart.
        args.putParcelable("directory", directory);
        args.putInt("event_id", eventId);
        picker.setArguments(args);
        picker.show(activity.getFragmentManager(), "DirectoryPickerDialog");
    }

    public static void showWithIconProvider(Activity activity, LocalFile directory,
                                            FileIconProvider iconProvider) {
        showWithOptions(activity, directory, -1, iconProvider);
    }

    @Override
    public void onSelect(LocalFile file) {
        // Must be set before dismiss, because dismissing leads to onDismiss, which reads this
        // flag.
        selected = true;
        int eventId = getArguments().getInt("event_id", -1);
        EventBus.getDefault().post(new SelectionEvent(file, eventId));
        if (getActivity() instanceof FileSelectListener) {
            ((FileSelectListener) getActivity()).onFileSelected(file);
        }
        dismiss();
    }

    @Override
    public void onNewFolder(LocalFile currentDir) {
        new NewFolderDialogFragment().show(getFragmentManager(), "NewFolderDialog");
    }

    public DirectoryPickerDialog setIconProvider(FileIconProvider iconProvider) {
        this.iconProvider = iconProvider;
        return this;
    }

    @Override
    public void dismiss() {
        // The sheet slides out first and is only then closed; a plain dismiss would skip the
        // animation.
        if (getDialog() instanceof SlidingSheetDialog) {
            ((SlidingSheetDialog) getDialog()).slideOutAndDismiss();
        } else {
            super.dismiss();
        }
    }

    @Override
    public void onCancel() {
        dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final int themeResId = ThemeColors.from(getActivity())
                .isDarkTheme() ? R.style.Radiant_Dark_NoActionBar_SlidineUpDialog
                : R.style.Radiant_Light_NoActionBar_SlidineUpDialog;

        LocalFile directory = getArguments().getParcelable("directory");
        // A folder that is null or no longer exists falls back to the external storage root.
        if (directory == null || !directory.exists()) {
            directory = new LocalFile(Environment.getExternalStorageDirectory());
        }
        if (iconProvider == null && getActivity() instanceof FileIconProvider) {
            iconProvider = ((FileIconProvider) getActivity());
        }
        if (iconProvider == null) {
            iconProvider = new FileIconProvider() {
                @Override
                public Drawable getIcon(FileProxy file) {
                    return ContextCompat.getDrawable(getActivity(), R.drawable.ic_folder_white_24dp);
                }
            };
        }
        pickerView = new FileBrowserView(getActivity(), this, directory, iconProvider);

        SlidingSheetDialog dialog = new SlidingSheetDialog(getActivity(), themeResId);
        dialog.setContentView(pickerView);
        // Registering the view lets it receive NameEvent posts from the new-folder dialog;
        // onDestroyView removes the registration.
        EventBus.getDefault().register(pickerView);
        return dialog;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(pickerView);
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        if (!selected && getActivity() instanceof DismissListener) {
            ((DismissListener) getActivity()).onDismissed();
        }
        super.onDismiss(dialog);
    }


    public interface DismissListener {
        void onDismissed();
    }

    public interface FileSelectListener {
        void onFileSelected(LocalFile file);
    }

    public static class SelectionEvent {
        public final LocalFile file;
        public final int eventId;

        SelectionEvent(LocalFile file, int eventId) {
            this.file = file;
            this.eventId = eventId;
        }
    }


}
