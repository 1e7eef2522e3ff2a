/*
 * Keeps one file's editing state and reacts to EventBus events from file loading and saving;
 * concrete subclasses supply the text widget through getContent and setContent. The field content
 * holds the text as last loaded or saved, and comparing it with the live text decides whether
 * there are unsaved changes. That result drives the asterisk in the subtitle and the save prompt
 * on back press. A load moves from FileLoadStartedEvent, which sets reading, to FileLoadedEvent,
 * which stores text and charset and fills the view. Saves run FileSaveTask on the thread pool, and
 * the FileSaveTask delivered back on the bus resets the baseline. Registration in onCreate must
 * stay paired with unregistration in onDestroy.
 */
package editor;

import android.app.ActionBar;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.SubMenu;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;

import com.google.android.material.snackbar.Snackbar;
import com.valdaza.root.browserfree.R;
import com.jrummyapps.android.codeeditor.syntaxhighlight.SyntaxHighlighter;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.widget.cpb.CircularProgressBar;
import com.jrummyapps.texteditor.activities.TextEditorActivity;

import java.io.File;
import java.nio.charset.Charset;
import java.util.List;

import app.dialogs.ColorThemePickerDialog;
import app.dialogs.EncodingPickerDialog;
import app.dialogs.GoToLineDialog;
import app.dialogs.LanguagePickerDialog;
import app.dialogs.SaveAsDialog;
import app.dialogs.SaveChangesDialog;
import app.dialogs.TextSizeDialog;
import app.fileio.FileLoadTask;
import app.fileio.FileSaveTask;
import app.fileio.FilePrefs;
import app.fileio.FontRegistry;
import app.fileio.FontRegistry.FontEntry;
import app.filepicker.DirectoryPickerDialog;
import app.util.FileHasher;
import app.util.Logger;
import app.util.PathTitle;
import app.util.SoftKeyboard;
import app.util.ToastUtils;
import app.core.AppContext;
import syntax.PlainTextHighlighter;
import ui.BackHandler;
import themes.ColorTheme;
import theme.ThemeColors;
import base.BaseFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseEditorFragment extends BaseFragment
        implements ColorThemePickerDialog.ThemeSelectedListener,
        EncodingPickerDialog.EncodingSelectedListener,
        TextSizeDialog.TextSizeSelectedListener,
        SaveChangesDialog.SaveChoiceListener,
        GoToLineDialog.LineSelectedListener,
        DirectoryPickerDialog.FileSelectListener,
        SaveAsDialog.FileSelectedListener,
        LanguagePickerDialog.LanguageSelectedListener, BackHandler, SearchView.OnQueryTextListener {

    /**
     * Shared font list; font menu items use their index here as their item id, and
     * CodeEditorFragment looks fonts up by that id, so the order must stay stable between building
     * the menu and handling a click.
     */
    static final List<FontEntry> fonts = FontRegistry.getFonts();
    /**
     * Platform default charset name, used as the starting encoding before a file's own charset is
     * known.
     */
    static final String defaultEncoding = Charset.defaultCharset().name();

    protected final FilePrefs preferences = FilePrefs.getInstance();
    protected LocalFile file;
    protected CircularProgressBar progressBar;
    /**
     * True from FileLoadStartedEvent until FileLoadedEvent for the current file; while set,
     * hasUnsavedChanges reports false and the delayed spinner may appear.
     */
    protected boolean reading;
    /**
     * Remembers whether the subtitle currently shows the unsaved asterisk; only updateTitle writes
     * it, and subclasses read it to redraw the title only when the state flips.
     */
    protected boolean changes;
    /**
     * Baseline text as last loaded or saved; stays null for an untitled document, which makes
     * hasUnsavedChanges false.
     */
    protected String content;
    protected String encoding;
    /**
     * Search mode flag; when set, the options menu is built from the find menu instead of the
     * editor menu.
     */
    protected boolean finding;

    /**
     * Posted with a delay while loading, so the spinner appears only if the load is still running
     * when it fires and fast loads never show it.
     */
    protected final Runnable showProgressTask = new Runnable() {
        @Override
        public void run() {
            if (reading) progressBar.setVisibility(View.VISIBLE);
        }
    };

    public final String getEncoding() {
        return encoding;
    }

    public final LocalFile getFile() {
        return file;
    }

    public abstract String getContent();

    public abstract void setContent(String content);

    /**
     * Example: reading false, content "abc", widget text "abcd" gives true; the same texts give
     * false, as does any state while reading.
     */
    public boolean hasUnsavedChanges() {
        return !reading && content != null && !TextUtils.equals(content, getContent());
    }

    @Override
    public void onFileSelected(LocalFile selectedFile) {
        // The picker returned a directory, so the save-as dialog opens there, proposing the
        // current name or "unknown.txt" for an untitled document.
        String filename = file == null ? "unknown.txt" : file.getName();
        SaveAsDialog.showSaveAs(getActivity(), selectedFile, filename);
    }

    @Override
    public void onFileSelected(File selectedFile) {
        // The fragment switches to the chosen file before saving, so the save result event carries
        // a file equal to this one and is handled by onEvent below.
        file = new LocalFile(selectedFile);
        preferences.addRecentFile(file);
        EventBus.getDefault().post(new TextEditorActivity.RecentFilesChangedEvent());
        SoftKeyboard.hide(getView());
        new FileSaveTask(getFile(), getContent(), getEncoding())
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onLineSelected(int lineNumber) {

    }

    @Override
    public void onLanguageSelected(String key, String languageTitle) {

    }

    @Override
    public void onEncodingSelected(String encoding) {

    }

    @Override
    public void onThemeSelected(ColorTheme theme) {

    }

    @Override
    public void onTextSizeChanged(int textSize) {

    }

    @Override
    public boolean onQueryTextChange(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onBackPressed() {
        // Order matters: leaving search mode takes priority, then a prompt appears when there are
        // unsaved edits or no file at all, so an untitled document always asks; true consumes the
        // back press.
        if (finding) {
            finding = false;
            getActivity().invalidateOptionsMenu();
            return true;
        } else if (hasUnsavedChanges() || file == null) {
            new SaveChangesDialog().show(getFragmentManager(), "SaveFilePromptDialog");
            return true;
        }
        return false;
    }

    public void restoreState(@Nullable Bundle savedInstanceState) {
        // Reads back the keys written by onSaveInstanceState; with no bundle the fields keep their
        // current values.
        if (savedInstanceState != null) {
            file = savedInstanceState.getParcelable("file");
            reading = savedInstanceState.getBoolean("reading");
            content = savedInstanceState.getString("content");
            encoding = savedInstanceState.getString("encoding");
            changes = savedInstanceState.getBoolean("changes");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Must be registered before a load starts or the load events would be missed.
        EventBus.getDefault().register(this);
    }

    /**
     * Returns monospace only when the file has an extension whose highlighter delegate is not
     * PlainTextHighlighter; no file, no extension, plain text or any exception gives sans-serif.
     * Example: a file named "notes" has no extension and returns sans-serif right away.
     */
    protected String getTypefaceName() {
        try {
            if (file == null || TextUtils.isEmpty(FileHasher.getExtension(file))) {
                return "sans-serif";
            }
            ColorTheme colorTheme = preferences.getColorTheme();
            SyntaxHighlighter syntaxHighlighter = SyntaxHighlighter.create(
                    colorTheme.getSyntaxColorTheme(getActivity()), FileHasher.getExtension(file));
            Class aClass = syntaxHighlighter.getDelegate().getClass();
            System.out.println(aClass.getName());
            if (aClass.equals(PlainTextHighlighter.class)) return "sans-serif";
            else return "monospace";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "sans-serif";
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // invalidateOptionsMenu rebuilds the menu whenever finding changes, switching between the
        // full editor menu and the find menu.
        if (!finding) {
            inflater.inflate(R.menu.editor__menu, menu);
            menu.findItem(R.id.action_syntax_highlight).setChecked(preferences.isSyntaxHighlight());
            menu.findItem(R.id.action_line_wrap).setChecked(preferences.isLineWrap());
            menu.findItem(R.id.action_line_numbers).setChecked(preferences.isLineNumbers());
            // A font family saved in preferences wins over the default chosen by file type.
            String family = preferences.getFontFamilyOr(getTypefaceName());
            SubMenu subMenu = menu.findItem(R.id.action_typeface).getSubMenu();
            for (int index = 0; index < fonts.size(); index++) {
                FontEntry fontEntry = fonts.get(index);
                // Item id is the list index; the item whose family equals the chosen one starts
                // checked.
                subMenu.add(R.id.group_fonts, index, 0, fontEntry.getTitle()).setCheckable(true).setChecked(fontEntry.family.equals(family));
            }
            // Exclusive checkable group, so checking one font unchecks the others.
            subMenu.setGroupCheckable(R.id.group_fonts, true, true);

            SearchView searchView = (SearchView) menu.findItem(R.id.action_find).getActionView();
            searchView.setOnQueryTextListener(this);
        } else {
            inflater.inflate(R.menu.editor__find, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Drops a still-pending spinner task so it cannot run against this fragment after
        // destruction.
        AppContext.getHandler().removeCallbacks(showProgressTask);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FileLoadTask.FileLoadProgressEvent event) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("file", file);
        outState.putBoolean("reading", reading);
        outState.putString("content", content);
        outState.putString("encoding", encoding);
        outState.putBoolean("changes", changes);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        restoreState(savedInstanceState);
        progressBar = view.findViewById(R.id.progress);
    }

    /**
     * Builds the subtitle as the file name, prefixed by an accent-coloured "*" when unsaved, and
     * records that state in changes; the support action bar is used when present, otherwise the
     * platform one.
     */
    protected void updateTitle() {
        if (file == null) return;
        PathTitle pathTitle = new PathTitle();
        if (hasUnsavedChanges()) {
            pathTitle.appendColored(ThemeColors.from(getActivity()).getAccentColor(), "*");
            changes = true;
        } else {
            changes = false;
        }
        pathTitle.append(file.name);
        if (getActivity() instanceof AppCompatActivity) {
            androidx.appcompat.app.ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setSubtitle(pathTitle.build());
                return;
            }
        }
        ActionBar actionBar = getActivity().getActionBar();
        if (actionBar != null) actionBar.setSubtitle(pathTitle.build());
    }

    @Override
    public void onSaveChoice(boolean saveFirst) {
        // Saving an untitled document starts the save-as flow by picking a directory; otherwise
        // the save finishes the activity once it succeeds, and declining finishes at once.
        if (saveFirst) {
            if (getFile() == null) {
                DirectoryPickerDialog.showOnExternalStorage(getActivity());
            } else {
                new FileSaveTask(getFile(), getContent(), getEncoding())
                        .setFinishAfterSave(true)
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } else {
            getActivity().finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FileLoadTask.FileLoadStartedEvent event) {
        // Events for any other file are ignored, matched with equals.
        if (event.file.equals(file)) {
            reading = true;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FileLoadTask.FileLoadedEvent event) {
        if (event.file.equals(file)) {
            // Called while reading is still true, so hasUnsavedChanges is false and the title is
            // drawn without an asterisk.
            updateTitle();
            reading = false;
            // On error or missing data, reading is cleared but content and the widget keep their
            // old values.
            if (event.error == null && event.data != null) {
                content = event.getText();
                encoding = event.charset;
                progressBar.setVisibility(View.GONE);
                setContent(content);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FileSaveTask event) {
        if (event.file.equals(file)) {
            if (!event.success) {
                Snackbar snackbar = Snackbar.make(getView(), getString(R.string.error_saving_file, file.name), Snackbar.LENGTH_LONG);
                TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
                textView.setTextColor(0xffe53935);
                snackbar.show();
            } else {
                Logger.info("Saved " + file);
                // Making the saved text the new baseline lets updateTitle drop the asterisk.
                content = event.content;
                updateTitle();
                // A toast is used here because the activity finishes right after.
                if (event.finishAfterSave) {
                    ToastUtils.show(getString(R.string.saved_file, file.name));
                    getActivity().finish();
                }
                Snackbar snackbar = Snackbar.make(getView(), getString(R.string.saved_file, file.name), Snackbar.LENGTH_LONG);
                TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
                textView.setTextColor(Color.WHITE);
                snackbar.show();
            }
        }
    }
}
