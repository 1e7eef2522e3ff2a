/*
 * Lets the user choose a name, an archive format and a compression setting for a list of files,
 * then passes the choice to the hosting activity through Callback2. The second spinner changes
 * meaning with the format: for ZIP its positions index CompressionLevel, and for TAR they index
 * CompressionType, so onItemSelected swaps its adapter. buildFileName prefills the name field. The
 * positive button is enabled only while buildTargetFile points to a file that does not exist yet.
 * The activity passed to show must implement Callback2, or onCreateDialog throws.
 */
package archive;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.valdaza.root.browserfree.R;
import com.jrummyapps.android.files.LocalFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import mg.FileBuilder;

import app.util.ContextUtils;
import app.util.FileHasher;
import app.util.StringUtils;

public class ArchiveDialog extends DialogFragment implements OnItemSelectedListener, TextWatcher {

    /**
     * The host activity implements this, and the Create button calls exactly one of its methods,
     * chosen by the selected format.
     */
    public interface Callback2 {

        public void onZipRequested(List<LocalFile> files,
                                   LocalFile target,
                                   CompressionLevel compressionLevel);

        public void onTarRequested(List<LocalFile> files,
                                   LocalFile target,
                                   CompressionType compressionType);
    }

    /**
     * ZIP level labels in CompressionLevel ordinal order, so a spinner position maps back through
     * values()[position].
     */
    static final List<String> levelNames = new ArrayList<>();
    /**
     * TAR compressor labels in CompressionType ordinal order, shown as the raw enum names.
     */
    static final List<String> compressionNames = new ArrayList<>();

    static {
        for (CompressionLevel level : CompressionLevel.values()) {
            levelNames.add(StringUtils.normalizeTitle(level.name()));
        }
        for (CompressionType type : CompressionType.values()) {
            compressionNames.add(type.name());
        }
    }

    List<LocalFile> files;
    String destination;
    String defaultName;
    /**
     * Updated in onItemSelected; getExtension and the click handler read the format spinner
     * directly instead.
     */
    ArchiveFormat2 format;
    Spinner compressionSpinner;
    Spinner formatSpinner;
    EditText nameField;
    /**
     * The last name buildFileName suggested; onItemSelected compares the field against it to see
     * whether the user has typed over it.
     */
    String archiveName;
    boolean initialSelection = true;

    // Suggests a name that does not clash with an existing file; a trailing ".tar" is dropped.
    private String buildFileName() {
        File target;
        // With several files, a typed name is kept unless it is empty or still starts with
        // defaultName, in which case defaultName is used; either way the current extension is
        // appended.
        if (files.size() > 1) {
            String filename = nameField.getText().toString();
            if (!TextUtils.isEmpty(filename) && !filename.startsWith(defaultName)) {
                target = FileBuilder.of(new File(destination, filename + getExtension())).build();
            } else {
                target = FileBuilder.of(new File(destination, defaultName + getExtension())).build();
            }
        } else {
            String filename = FileHasher.fileName(files.get(0)) + getExtension();
            target = FileBuilder.of(new File(destination, filename)).build();
        }
        archiveName = FileHasher.fileName(target);
        // Only a bare ".tar" ending is cut, so "docs.tar" becomes "docs", while "docs.tar.gz" is
        // kept because it ends in ".gz".
        if (archiveName.endsWith(".tar")) {
            archiveName = archiveName.substring(0, archiveName.lastIndexOf("."));
        }
        return archiveName;
    }

    /**
     * Reads the current spinner positions, not the format field. ZIP gives ".zip". TAR with GZIP
     * gives ".tar.gz", and NONE falls through the switch and leaves ".tar". For TAR, the
     * compression spinner must already hold compressionNames.
     */
    private String getExtension() {
        ArchiveFormat2 format = ArchiveFormat2.values()[formatSpinner.getSelectedItemPosition()];
        String ext = "." + format.getExtension();
        if (format == ArchiveFormat2.TAR) {
            CompressionType compressionType = CompressionType.values()[compressionSpinner.getSelectedItemPosition()];
            switch (compressionType) {
                case BZIP2:
                    return ext + ".bz2";
                case GZIP:
                    return ext + ".gz";
                case XZ:
                    return ext + ".xz";
            }
        }
        return ext;
    }

    /**
     * The files and destination go into the fragment arguments so onCreateDialog can read them
     * back; the list must be an ArrayList at runtime for the cast.
     */
    public static void show(Activity activity,
                            String destination,
                            List<LocalFile> files) {
        ArchiveDialog dialog = new ArchiveDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("files", (ArrayList<? extends Parcelable>) files);
        bundle.putString("destination", destination);
        dialog.setArguments(bundle);
        dialog.show(activity.getFragmentManager(), "ArchiveDialog");
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (getDialog() instanceof AlertDialog) {
            AlertDialog dialog = (AlertDialog) getDialog();
            Button positive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            if (!TextUtils.isEmpty(s.toString()) && !buildTargetFile().exists()) {
                if (!positive.isEnabled()) {
                    positive.setEnabled(true);
                }
            } else {
                positive.setEnabled(false);
            }
        }
    }

    /**
     * The extension is added unless the name already ends with it, ignoring case, so "Backup.ZIP"
     * stays unchanged and "backup" becomes "backup.zip".
     */
    LocalFile buildTargetFile() {
        String filename = this.nameField.getText().toString();
        if (!StringUtils.endsWithIgnoreCase(filename, getExtension())) {
            filename += getExtension();
        }
        return new LocalFile(destination, filename);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Reads the arguments, fills both spinners, prefills the name and builds the AlertDialog.
     */
    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Fails here, before any view is built, rather than when Create is pressed.
        if (!(getActivity() instanceof ArchiveDialog.Callback2)) {
            throw new IllegalStateException("Activity must implement callback");
        }

        files = getArguments().getParcelableArrayList("files");
        destination = getArguments().getString("destination");
        defaultName = files.size() == 0
                ? FileHasher.fileName(files.get(0))
                : getString(R.string.archive).toLowerCase();
        // ZIP is the first constant, matching position 0 selected on the format spinner below.
        format = ArchiveFormat2.ZIP;

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        @SuppressLint("InflateParams")
        View view = inflater.inflate(R.layout.rb_dialog_archive, null, false);

        nameField = view.findViewById(R.id.filename);
        formatSpinner = view.findViewById(R.id.spinner_format);
        compressionSpinner = view.findViewById(R.id.spinner_compression);

        // Labels follow declaration order, so spinner position i is ArchiveFormat2.values()[i].
        List<String> exts = new ArrayList<>();
        for (ArchiveFormat2 alg : ArchiveFormat2.values()) {
            exts.add(alg.name());
        }
        formatSpinner.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, exts));
        formatSpinner.setSelection(0);
        formatSpinner.setOnItemSelectedListener(this);

        compressionSpinner.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, levelNames));
        compressionSpinner.setSelection(CompressionLevel.DEFAULT.ordinal());
        compressionSpinner.setEnabled(true);

        nameField.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        // Must follow the spinner setup, because buildFileName reads both spinners through
        // getExtension; the watcher is added afterwards so the prefill does not run
        // afterTextChanged.
        nameField.setText(buildFileName());
        nameField.addTextChangedListener(this);

        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.create_archive)
                .setView(view)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.create, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ArchiveDialog.Callback2 hostActivity = (ArchiveDialog.Callback2) getActivity();
                        ArchiveFormat2 format = ArchiveFormat2.values()[formatSpinner.getSelectedItemPosition()];
                        LocalFile target = buildTargetFile();

                        switch (format) {
                            case TAR:
                                CompressionType compressionType = CompressionType.values()[compressionSpinner.getSelectedItemPosition()];
                                hostActivity.onTarRequested(files, target, compressionType);
                                break;
                            case ZIP:
                                CompressionLevel compressionLevel = CompressionLevel.values()[compressionSpinner.getSelectedItemPosition()];
                                hostActivity.onZipRequested(files, target, compressionLevel);
                                break;
                        }
                    }
                }).create();
        return dialog;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (initialSelection) {
            initialSelection = false;
        }
        String filename = nameField.getText().toString();
        // The format spinner lists the enum in order, so position maps directly to the constant.
        format = ArchiveFormat2.values()[position];

        switch (format) {
            case ZIP:
                compressionSpinner.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, levelNames));
                compressionSpinner.setSelection(CompressionLevel.DEFAULT.ordinal());
                compressionSpinner.setEnabled(true);
                break;
            case TAR:
                compressionSpinner.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, compressionNames));
                // Switching from ZIP to TAR therefore changes the suggested extension from ".zip"
                // to ".tar.gz".
                compressionSpinner.setSelection(CompressionType.GZIP.ordinal());
                compressionSpinner.setEnabled(true);
                break;
        }

        // Only replace the name if the user has not edited the suggested one.
        if (filename.equals(archiveName)) {
            nameField.setText(buildFileName());
        }

        // Rechecked here because a format change alters the extension, and so the target path,
        // even when the typed name is untouched.
        if (getDialog() instanceof AlertDialog) {
            AlertDialog dialog = (AlertDialog) getDialog();
            Button positive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);

            if (buildTargetFile().exists()) {
                positive.setEnabled(false);
            } else {
                if (!positive.isEnabled()) {
                    positive.setEnabled(true);
                }
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onStart() {
        // super.onStart shows the dialog, so after this call getButton returns the real buttons.
        super.onStart();

        AlertDialog dialog = (AlertDialog) getDialog();
        Button negative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        negative.setTextColor(ContextUtils.getActivityHelper().getButtonColor());

        // Select the name up to its extension, ignoring a leading dot.
        String filename = nameField.getText().toString();
        if (filename.startsWith(".") && filename.length() > 1) {
            filename = filename.substring(1);
        }
        // For "photos.tar.gz" the last dot is at index 10, so "photos.tar" is selected.
        int dotIndex = filename.lastIndexOf(".");
        int selectionEnd = dotIndex == -1 ? filename.length() : dotIndex;
        nameField.setSelection(0, selectionEnd);
        // Posted to the field's queue so the keyboard request runs after the dialog's current
        // layout pass.
        nameField.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(nameField, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
