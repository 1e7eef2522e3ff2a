package app.filepicker;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;

import app.util.ContextUtils;

import com.google.android.material.textfield.TextInputLayout;
import com.valdaza.root.browserfree.R;

import org.greenrobot.eventbus.EventBus;

public class NewFolderDialogFragment extends DialogFragment {

    AppCompatEditText nameInput;
    TextInputLayout inputLayout;

    boolean isValidName(String name) {
        if (TextUtils.isEmpty(name)) return false;
        for (char c : name.toCharArray()) {
            switch (c) {
                case '/':
                case '\n':
                case '\r':
                case '\t':
                case '\u0000':
                case '\f':
                case '`':
                case '?':
                case '*':
                case '\\':
                case '<':
                case '>':
                case '|':
                case '"':
                case ':':
                    return false;
            }
        }
        return true;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dp_new_folder_dialog, null);
        inputLayout = (TextInputLayout) view.findViewById(R.id.textinputlayout);
        nameInput = (AppCompatEditText) view.findViewById(R.id.edittext);
        nameInput.setHint(R.string.please_enter_the_folder_name);
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String name = s.toString().trim();
                boolean isValidName = isValidName(name);
                if (!isValidName && name.length() > 0) {
                    inputLayout.setError(getString(R.string.please_enter_valid_filename));
                } else {
                    inputLayout.setError(null);
                }
                if (getDialog() instanceof AlertDialog) {
                    ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(isValidName);
                }
            }
        });

        return new AlertDialog.Builder(getActivity())
                .setView(view)
                .setTitle(R.string.new_folder)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EventBus.getDefault().post(new NameEvent(nameInput.getText().toString()));
                    }
                })
                .create();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() instanceof AlertDialog) {
            AlertDialog dialog = (AlertDialog) getDialog();
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                    .setTextColor(ContextUtils.getActivityHelper().getAccentColor());
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                    .setTextColor(ContextUtils.getActivityHelper().getButtonColor());
        }

        // Show keyboard
        nameInput.post(new Runnable() {
            @Override
            public void run() {
                nameInput.requestFocus();
                final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(nameInput, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    public static final class NameEvent {
        public final String name;

        NameEvent(String name) {
            this.name = name;
        }
    }

}
