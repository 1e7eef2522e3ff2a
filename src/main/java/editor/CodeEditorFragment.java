/*
 * Concrete editor built on a CodeEditor widget, filling in the base fragment's content access,
 * dialog callbacks and menu handling. newInstance packs the file, optionally with already-read
 * text and charset; onViewCreated either shows that text at once or starts FileLoadTask and
 * schedules the delayed spinner, with the load result arriving through the base class events. Menu
 * selections are dispatched by group and item id, and most open a dialog whose choice comes back
 * through a base callback overridden here to update the widget and preferences. As a TextWatcher
 * it redraws the title only when the unsaved state changes.
 */
package editor;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.valdaza.root.browserfree.R;
import com.jrummyapps.android.codeeditor.syntaxhighlight.SyntaxHighlighter;
import com.jrummyapps.android.codeeditor.syntaxhighlight.themes.SyntaxColorTheme;
import com.jrummyapps.android.codeeditor.widget.CodeEditor;
import com.jrummyapps.android.fileproperties.activities.FilePropertiesActivity;
import com.jrummyapps.android.files.LocalFile;

import java.io.UnsupportedEncodingException;

import app.dialogs.ColorThemePickerDialog;
import app.dialogs.EncodingPickerDialog;
import app.dialogs.GoToLineDialog;
import app.dialogs.LanguagePickerDialog;
import app.dialogs.TextSizeDialog;
import app.fileio.FileLoadTask;
import app.fileio.FileSaveTask;
import app.fileio.FontRegistry.FontEntry;
import app.filepicker.DirectoryPickerDialog;
import app.files.DebugFlags;
import app.print.PrintHelper;
import app.util.DisplayUtils;
import app.util.FileHasher;
import app.util.ToastUtils;
import app.core.AppContext;
import themes.ColorTheme;

public class CodeEditorFragment extends BaseEditorFragment implements TextWatcher {

    protected CodeEditor editor;

    /**
     * Passing both content and encoding skips the file load in onViewCreated; passing neither
     * makes it load the file.
     */
    public static CodeEditorFragment newInstance(LocalFile file, String content, String encoding) {
        CodeEditorFragment fragment = new CodeEditorFragment();
        Bundle args = new Bundle();
        args.putParcelable("com.jrummyapps.FILE", file);
        args.putString("content", content);
        args.putString("encoding", encoding);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onLanguageSelected(String key, String languageTitle) {
        // The auto-detect entry maps back to the file's own extension.
        if (key.equals(getString(R.string.auto_detect_language))) {
            languageTitle = FileHasher.getExtension(file);
        }
        editor.getEditor().setExtension(languageTitle);
        // On API 23 and up the colour and typeface spans from the previous highlighting are
        // removed before highlightNow applies the new language.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            SyntaxHighlighter.removeSpans(editor.getEditor().getText(), ForegroundColorSpan.class);
            SyntaxHighlighter.removeSpans(editor.getEditor().getText(), BackgroundColorSpan.class);
            SyntaxHighlighter.removeSpans(editor.getEditor().getText(), TypefaceSpan.class);
        }
        (editor.getEditor()).highlightNow();
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Redraws the title only on a transition: edited text returning to the baseline, or
        // baseline text being edited. Example: content "abc", typing "d" with changes false calls
        // updateTitle, which sets the asterisk; deleting back to "abc" clears it.
        if (changes && TextUtils.equals(content, editable.toString())) {
            updateTitle();
        } else if (!changes && !TextUtils.equals(content, editable.toString())) {
            updateTitle();
        }
    }

    @Override
    public void onTextSizeChanged(int textSize) {
        preferences.setTextSize(textSize);
        editor.getEditor().setTextSize(textSize);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int after, int count) {
    }

    @Override
    public void onThemeSelected(ColorTheme theme) {
        preferences.setColorTheme(theme);
        SyntaxColorTheme syntaxTheme = theme.getSyntaxColorTheme(getActivity());
        editor.setColorTheme(syntaxTheme);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        finding = true;
        editor.getEditor().search(query);
        getActivity().invalidateOptionsMenu();
        return false;
    }

    @Override
    public void onEncodingSelected(String encoding) {
        // Encodes the current text into the chosen charset and decodes it back, so characters that
        // charset cannot hold are replaced by its replacement bytes; encoding changes only if this
        // succeeds.
        if (!TextUtils.equals(this.encoding, encoding)) {
            try {
                String content = editor.getEditor().getText().toString();
                byte[] bytes = content.getBytes(encoding);
                editor.getEditor().setText(new String(bytes, encoding));
                editor.getEditor().highlightNow();
                this.encoding = encoding;
            } catch (UnsupportedEncodingException e) {
                // An unknown charset name leaves text and encoding unchanged.
                ToastUtils.show("Unsupported encoding");
            } catch (OutOfMemoryError e) {
                // Running out of memory on a large text is reported only when DebugFlags.isDebug()
                // is true.
                if (DebugFlags.isDebug()) FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    @Override
    public String getContent() {
        return editor.getText().toString();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.editor__fragment_code_editor, container, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int groupId = item.getGroupId();
        int id = item.getItemId();
        // Font items are matched by group first because their ids are plain list indices, not
        // resource ids.
        if (groupId == R.id.group_fonts) {
            FontEntry fontEntry = fonts.get(item.getItemId());
            preferences.setFontFamily(fontEntry.family);
            editor.getEditor().setTypeface(Typeface.create(fontEntry.family, 0));
            item.setChecked(true);
        } else if (id == R.id.action_save || id == R.id.action_save_and_exit) {
            // Save and save-and-exit share one task; only save-and-exit finishes the activity
            // afterwards. Both items are hidden for an untitled document in onPrepareOptionsMenu.
            new FileSaveTask(getFile(), getContent(), getEncoding())
                    .setFinishAfterSave(item.getItemId() == R.id.action_save_and_exit)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else if (id == R.id.action_save_as) {
            if (file != null) {
                // Save-as starts in the file's own directory, or on external storage when there is
                // no file.
                DirectoryPickerDialog.showAtDirectory(getActivity(), file.getParentFile());
            } else {
                DirectoryPickerDialog.showOnExternalStorage(getActivity());
            }
        } else if (id == R.id.action_print) {
            StringBuilder text = new StringBuilder(getContent());
            String mFilename = file != null ? file.name : null;
            // Passes the file's length, or the text length for an untitled document.
            long lastModified = file == null ? text.length() : file.length();
            PrintHelper.printText(getActivity(), mFilename, lastModified, text);
        } else if (id == R.id.action_undo) {
            editor.getEditor().undo();
        } else if (id == R.id.action_redo) {
            editor.getEditor().redo();
        } else if (id == R.id.action_font_size) {
            TextSizeDialog.showTextSize(getActivity(), DisplayUtils.pxToSp(editor.getEditor().getTextSize()));
        } else if (id == R.id.action_theme) {
            ColorThemePickerDialog.showThemePicker(getActivity(), preferences.getColorTheme().getId());
        } else if (id == R.id.action_syntax_highlight) {
            // Menu items do not toggle their own check mark, so each toggle flips it by hand and
            // then reads the new state.
            item.setChecked(!item.isChecked());
            SyntaxHighlighter highlighter = null;
            if (item.isChecked()) {
                ColorTheme colorTheme = preferences.getColorTheme();
                String extension = file == null ? "" : FileHasher.getExtension(file);
                highlighter = SyntaxHighlighter.create(colorTheme.getSyntaxColorTheme(getActivity()), extension);
            }
            // A null highlighter turns highlighting off.
            editor.setHighlighter(highlighter);
        } else if (id == R.id.action_line_wrap) {
            item.setChecked(!item.isChecked());
            preferences.setLineWrap(item.isChecked());
            editor.setWrapLines(item.isChecked());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // On API 23 and up the editor fills the viewport only when lines wrap.
                editor.setFillViewport(preferences.isLineWrap());
            }
        } else if (id == R.id.action_line_numbers) {
            item.setChecked(!item.isChecked());
            preferences.setLineNumbers(item.isChecked());
            editor.getEditor().setShowLineNumbers(item.isChecked());
        } else if (id == R.id.action_go_to_line) {
            GoToLineDialog.showGoToLine(getActivity(), editor.getEditor().getRealLineCount());
        } else if (id == R.id.action_language) {
            LanguagePickerDialog.showLanguagePicker(getActivity(), editor.getEditor().getHighlighter().getLanguage());
        } else if (id == R.id.action_encoding) {
            EncodingPickerDialog.showEncodingPicker(getActivity(), encoding);
        } else if (id == R.id.action_next) {
            editor.getEditor().jumpToMatch(true);
        } else if (id == R.id.action_previous) {
            editor.getEditor().jumpToMatch(false);
        } else if (id == R.id.action_quit_find) {
            // Leaves search mode: the rebuilt menu returns to the editor items and match
            // highlights are cleared.
            finding = false;
            getActivity().invalidateOptionsMenu();
            editor.getEditor().clearSearch();
        } else if (id == R.id.action_properties) {
            Intent intent = new Intent(getActivity(), FilePropertiesActivity.class);
            intent.putExtra("com.jrummyapps.FILE", (Parcelable) file);
            startActivity(intent);
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // In search mode only the find menu is inflated, so these editor items would not be found.
        if (!finding) {
            MenuItem menuUndo = menu.findItem(R.id.action_undo);
            MenuItem menuRedo = menu.findItem(R.id.action_redo);
            MenuItem menuSave = menu.findItem(R.id.action_save);
            MenuItem menuSaveAndExit = menu.findItem(R.id.action_save_and_exit);
            MenuItem menuFileProperties = menu.findItem(R.id.action_properties);
            menuUndo.setVisible(editor.getEditor().canUndo());
            menuRedo.setVisible(editor.getEditor().canRedo());
            // Save, save-and-exit and properties need a file, so they are hidden for an untitled
            // document.
            menuSave.setVisible(file != null);
            menuSaveAndExit.setVisible(file != null);
            menuFileProperties.setVisible(file != null);
        }
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        editor = findView(R.id.editor);
        // Starts from the platform default charset, which the arguments below may replace.
        encoding = defaultEncoding;
        editor.getEditor().addTextChangedListener(this);
        // Font from preferences, falling back to sans-serif or monospace by file type.
        editor.getEditor().setTypeface(Typeface.create(preferences.getFontFamilyOr(getTypefaceName()), 0));
        editor.setColorTheme(preferences.getColorTheme().getSyntaxColorTheme(getActivity()));
        // Only on first creation; with a saved state the file comes from restoreState instead.
        if (savedInstanceState == null && getArguments() != null
                && getArguments().containsKey("com.jrummyapps.FILE")) {
            file = getArguments().getParcelable("com.jrummyapps.FILE");
            editor.getEditor().setExtension(FileHasher.getExtension(file));
            if (getArguments().containsKey("content")
                    && getArguments().containsKey("encoding")) {
                // Called while content is still null, so the title has no asterisk.
                updateTitle();
                content = getArguments().getString("content");
                encoding = getArguments().getString("encoding");
                progressBar.setVisibility(View.GONE);
                setContent(content);
            } else {
                updateTitle();
                FileLoadTask.start(file);
                // Spinner appears only if the load is still running after 500 ms.
                AppContext.getHandler().postDelayed(showProgressTask, 500);
            }
        }
    }

    @Override
    public void onLineSelected(final int lineNumber) {
        editor.postDelayed(new Runnable() {
            @Override
            public void run() {
                String text = editor.getText().toString();
                String[] lines = text.split("\n");
                int pos = 0;
                for (int i = 0; i < lines.length; i++) {
                    if (i == (lineNumber - 1)) break;
                    pos += lines[i].length() + 1;
                }
                editor.getEditor().setSelection(pos);
                editor.smoothScrollToLine(lineNumber);
            }
        }, 500L);
    }

    @Override
    public void setContent(String content) {
        editor.setText(content);
    }
}
