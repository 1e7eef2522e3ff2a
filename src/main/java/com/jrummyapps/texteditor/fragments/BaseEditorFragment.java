/*
 * Shared base for editor fragments. It keeps the open file, the text last loaded or saved
 * (content) and its encoding, and compares that text with the subclass's getCurrentText to find
 * unsaved edits. File loading and saving results arrive as main-thread events, filtered by file.
 * They update content, encoding and the reading flag, then refresh the action bar subtitle. Back
 * presses and the save prompt lead to a SaveFileTask on the thread pool, or to the directory
 * picker and save-as dialog when there is no file yet. These fields are written to the instance
 * bundle and read back in onViewCreated.
 */
package com.jrummyapps.texteditor.fragments;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;

import com.google.android.material.snackbar.Snackbar;
import com.valdaza.root.browserfree.R;
import com.jrummyapps.android.codeeditor.syntaxhighlight.SyntaxHighlighter;
import com.jrummyapps.android.codeeditor.syntaxhighlight.a.PlainText;
import com.jrummyapps.android.directorypicker.DirectoryPickerDialog;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.radiant.fragments.RadiantFragment;
import com.jrummyapps.android.widget.cpb.CircularProgressBar;
import com.jrummyapps.texteditor.activities.TextEditorActivity;

import g.f.a.d.MainHandler;
import app.util.Logger;
import g.f.a.r.FileUtils;
import g.f.a.r.KeyboardUtils;
import g.f.a.r.SubtitleBuilder;
import app.util.ToastUtils;
import g.f.c.a.ColorThemeDialog;
import g.f.c.a.EncodingDialog;
import g.f.c.a.GoToLineDialog;
import g.f.c.a.LanguageDialog;
import g.f.c.a.SavePromptDialog;
import g.f.c.a.SaveAsDialog;
import g.f.c.a.TextSizeDialog;
import g.f.c.b.EditorPreferences;
import g.f.c.b.SystemFonts;
import g.f.c.b.SystemFonts.SystemFont;
import g.f.c.b.b.FileLoadedEvent;
import g.f.c.b.b.FileLoadErrorEvent;
import g.f.c.b.b.FileLoadingEvent;
import g.f.c.b.SaveFileTask;
import g.f.c.c.EditorListener;
import g.f.c.f.SyntaxColorTheme;

import java.io.File;
import java.nio.charset.Charset;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

public abstract class BaseEditorFragment extends RadiantFragment
    implements LanguageDialog.Listener, GoToLineDialog.Listener,
               EncodingDialog.Listener, SavePromptDialog.Listener,
               TextSizeDialog.Listener, DirectoryPickerDialog.Listener,
               SaveAsDialog.Listener, ColorThemeDialog.Listener,
               EditorListener, SearchView.OnQueryTextListener {

  static final String TAG = "EditorFragment";
  /**
   * Read once when the class loads, from the platform default charset.
   */
  static final String DEFAULT_CHARSET = Charset.defaultCharset().name();
  /**
   * Loaded once per class load; each font's list index doubles as its menu item id in
   * onCreateOptionsMenu.
   */
  static final List<SystemFont> SYSTEM_FONTS = SystemFonts.getSystemFonts();

  protected final EditorPreferences prefs = EditorPreferences.getInstance();

  protected LocalFile file;
  protected CircularProgressBar progress;
  /**
   * Baseline for change detection; null until a load or save result for this file arrives.
   */
  protected String content;
  protected String encoding;
  /**
   * True from a FileLoadingEvent until the matching FileLoadedEvent; it disables change detection
   * and controls whether the progress spinner appears.
   */
  protected boolean reading;
  /**
   * Last result computed in onTextModified, kept so it survives the instance bundle.
   */
  protected boolean changes;
  /**
   * Chooses which menu gets inflated; a back press clears it.
   */
  protected boolean searching;

  public final String getContent() {
    return content;
  }

  public abstract String getCurrentText();

  /**
   * Falls back to sans-serif when there is no file, the extension is empty, the extension maps to
   * PlainText, or any exception is thrown; only a non-plain syntax gives monospace.
   */
  protected String getDefaultFontFamily() {
    try {
      if (file != null && !TextUtils.isEmpty(FileUtils.getExtension(file))) {
        SyntaxHighlighter highlighter = SyntaxHighlighter.forExtension(
            prefs.getColorTheme().getColorScheme(getActivity()), FileUtils.getExtension(file));
        System.out.println(highlighter.getSyntax().getClass().getName());
        if (highlighter.getSyntax().getClass().equals(PlainText.class)) {
          return "sans-serif";
        } else {
          return "monospace";
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return "sans-serif";
  }

  public final String getEncoding() {
    return encoding;
  }

  public final LocalFile getFile() {
    return file;
  }

  /**
   * Reports no changes while a load is running or before content is set, so an empty fragment
   * never shows an asterisk.
   */
  public boolean isTextChanged() {
    return !reading &&
           content != null &&
           !TextUtils.equals(content, getCurrentText());
  }

  /**
   * Leaving search mode takes priority over the save prompt. The prompt appears whenever there is
   * no file, even without edits. Returning false lets the caller handle the press.
   */
  @Override
  public boolean onBackPressed() {
    if (searching) {
      searching = false;
      getActivity().invalidateOptionsMenu();
      return true;
    } else if (isTextChanged() || file == null) {
      new SavePromptDialog().show(getFragmentManager(), "SaveFilePromptDialog");
      return true;
    }
    return false;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
    org.greenrobot.eventbus.c.c().n(this);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    // In search mode only the find menu is inflated, and none of the toggles or fonts below are
    // set up.
    if (!searching) {
      inflater.inflate(R.menu.editor__menu, menu);
      menu.findItem(R.id.action_syntax_highlight).setChecked(prefs.isSyntaxHighlightEnabled());
      menu.findItem(R.id.action_line_wrap).setChecked(prefs.isLineWrapEnabled());
      menu.findItem(R.id.action_line_numbers).setChecked(prefs.isShowLineNumbers());

      // Printing is hidden below KitKat (API 19).
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
        menu.findItem(R.id.action_print).setVisible(false);
      }

      // A stored font family wins; otherwise the extension-based default applies.
      String fontFamily = prefs.getFontFamily(getDefaultFontFamily());
      SubMenu subMenu = menu.findItem(R.id.action_typeface).getSubMenu();
      for (int i = 0; i < SYSTEM_FONTS.size(); i++) {
        SystemFont font = SYSTEM_FONTS.get(i);
        subMenu.add(R.id.group_fonts, i, 0, font.getDisplayName())
               .setCheckable(true).setChecked(font.family.equals(fontFamily));
      }
      // An exclusive group, so checking one font clears the others.
      subMenu.setGroupCheckable(R.id.group_fonts, true, true);

      MenuItem searchItem = menu.findItem(R.id.action_find);
      SearchView searchView = (SearchView) searchItem.getActionView();
      searchView.setOnQueryTextListener(this);
    } else {
      inflater.inflate(R.menu.editor__find, menu);
    }
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    org.greenrobot.eventbus.c.c().p(this);
    // Drops a pending spinner update so it cannot touch the progress view after destruction.
    MainHandler.get().removeCallbacks(progressrunnable);
  }

  @Override
  public void onDirectorySelected(LocalFile dir) {
    // With no file yet, "unknown.txt" is offered as the name in the chosen directory.
    String filename = file == null ? "unknown.txt" : file.getName();
    SaveAsDialog.show(getActivity(), dir, filename);
  }

  @Override
  public void onEncodingSelected(String encoding) {

  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(FileLoadedEvent event) {
    // Events for other files are ignored, so several editors can run side by side.
    if (!event.file.equals(file)) return;
    // This runs while reading is still true, so isTextChanged is false and the subtitle shows the
    // name without an asterisk.
    onTextModified();
    this.reading = false;
    // On error or null data, reading is still cleared, but content and the progress view are left
    // as they were.
    if (event.error == null && event.data != null) {
      content = event.getText();
      encoding = event.encoding;
      progress.setVisibility(View.GONE);
      setText(content);
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(FileLoadErrorEvent event) {

  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(FileLoadingEvent event) {
    // The spinner only appears if progressrunnable runs while this is still true.
    if (event.file.equals(file)) {
      this.reading = true;
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(SaveFileTask event) {
    if (!event.file.equals(file)) return;

    // On failure content is not updated, so the text stays marked as changed. The message gets a
    // different text color from the success message.
    if (!event.success) {
      // Error saving file
      Snackbar snackbar = Snackbar.Z(
          getView(),
          getString(R.string.error_saving_file, file.name),
          0);
      TextView text = (TextView)
          snackbar.C().findViewById(R.id.snackbar_text);
      text.setTextColor(0xFFE53935);
      snackbar.O();
      return;
    }

    Logger.info("Saved " + file);
    // The saved text becomes the new baseline, so onTextModified drops the asterisk if the editor
    // still holds that text.
    content = event.text;
    onTextModified();

    // finishOnSave is set by the save prompt path. A toast is shown because the activity is
    // closing.
    if (event.finishOnSave) {
      ToastUtils.show(getString(R.string.saved_file, file.name));
      getActivity().finish();
    }

    Snackbar snackbar = Snackbar.Z(
        getView(),
        getString(R.string.saved_file, file.name),
        0);
    TextView text = (TextView)
        snackbar.C().findViewById(R.id.snackbar_text);
    text.setTextColor(0xFFffffff);
    snackbar.O();
  }

  @Override
  public void onGoToLine(int lineNumber) {

  }

  @Override
  public void onProgrammingLanguageSelected(String name, String extension) {

  }

  @Override
  public boolean onQueryTextChange(String newText) {
    return false;
  }

  @Override
  public boolean onQueryTextSubmit(String query) {
    return false;
  }

  @Override
  public void onRequestSaveAs(File fileLoc) {
    // The file must be replaced before the task is built: getFile() supplies the task's file, and
    // onEvent only accepts a save whose file equals this field.
    file = new LocalFile(fileLoc);
    prefs.setLastFile(file);
    org.greenrobot.eventbus.c.c().j(new TextEditorActivity.FileChangedEvent());
    KeyboardUtils.hideKeyboard(getView());
    new SaveFileTask(
        getFile(), getCurrentText(), getEncoding())
        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  /**
   * Not an override; onViewCreated calls it. A null bundle leaves every field unchanged. The keys
   * must match onSaveInstanceState.
   */
  public void onRestoreInstanceState(@Nullable Bundle savedInstanceState) {
    if (savedInstanceState != null) {
      file = savedInstanceState.getParcelable("file");
      reading = savedInstanceState.getBoolean("reading");
      content = savedInstanceState.getString("content");
      encoding = savedInstanceState.getString("encoding");
      changes = savedInstanceState.getBoolean("changes");
    }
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
  public void onSavePromptResponse(boolean which) {
    if (which) {
      if (getFile() == null) {
        DirectoryPickerDialog.show(getActivity());
      } else {
        SaveFileTask saveFileTask =
            new SaveFileTask(
                getFile(), getCurrentText(), getEncoding());
        saveFileTask.setFinishOnSave(true);
        saveFileTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
      }
    } else {
      getActivity().finish();
    }
  }

  @Override
  public void onSelectedSyntaxColorTheme(SyntaxColorTheme theme) {

  }

  @Override
  public void onSetTextSize(int textSize) {

  }

  /**
   * The subtitle becomes an accent-colored "*" plus the file name when the text differs from
   * content, and just the name otherwise. With no file, nothing changes, including the changes
   * flag.
   */
  protected void onTextModified() {
    if (file == null) return;
    SubtitleBuilder subtitleBuilder = new SubtitleBuilder();
    subtitleBuilder.start();
    if (isTextChanged()) {
      subtitleBuilder.appendColored(getRadiant().accentColor(), "*");
      changes = true;
    } else {
      changes = false;
    }
    subtitleBuilder.append(file.name);
    subtitleBuilder.end();
    // The AppCompat action bar is tried first and returns early. Otherwise the platform action bar
    // is used, and a null bar is skipped.
    if (getActivity() instanceof AppCompatActivity) {
      ActionBar actionBar =
          ((AppCompatActivity) getActivity()).getSupportActionBar();
      if (actionBar != null) {
        actionBar.setSubtitle(subtitleBuilder.build());
        return;
      }
    }
    android.app.ActionBar actionBar = getActivity().getActionBar();
    if (actionBar != null) {
      actionBar.setSubtitle(subtitleBuilder.build());
    }
  }

  protected final Runnable progressrunnable = new Runnable() {
    @Override
    public void run() {
      // If the load finished before this ran, the spinner stays hidden.
      if (reading) {
        progress.setVisibility(View.VISIBLE);
      }
    }
  };

  @CallSuper
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // State is restored here, so a subclass that skips the super call loses both the restored
    // fields and the progress view.
    onRestoreInstanceState(savedInstanceState);
    progress = (CircularProgressBar) view.findViewById(R.id.progress);
  }

  public abstract void setText(String text);
}
