/*
 * Hosts one text file in a syntax-highlighting CodeEditor view and connects the base editor
 * fragment's menu, dialog callbacks and search to that view. Text comes either from the fragment
 * arguments or from FileLoader. Each edit is compared with the loaded content to drive the
 * modified state through onTextModified. Menu actions read and change the widget directly and save
 * font, theme, text size, wrapping and line-number choices to prefs. Saving goes through
 * SaveFileTask with the current text and encoding. The editor field is assigned in onViewCreated,
 * so every callback that touches it needs the view to exist already.
 */
package com.jrummyapps.texteditor.fragments;

import android.app.Fragment;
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

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.valdaza.root.browserfree.R;
import com.jrummyapps.android.codeeditor.syntaxhighlight.SyntaxHighlighter;
import com.jrummyapps.android.codeeditor.syntaxhighlight.themes.SyntaxColorTheme;
import com.jrummyapps.android.codeeditor.widget.CodeEditor;
import com.jrummyapps.android.directorypicker.DirectoryPickerLauncher;
import com.jrummyapps.android.fileproperties.activities.FilePropertiesActivity;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.radiant.tinting.ScrollerTint;
import app.util.Logger;

import lib.shared.base.os.Handlers;
import lib.shared.base.utils.DimensionUtils;
import lib.shared.base.utils.FileUtils;
import lib.shared.base.utils.MessageUtils;
import lib.shared.editor.dialogs.EncodingDialog;
import lib.shared.editor.dialogs.FontSizeDialog;
import lib.shared.editor.dialogs.GoToLineDialog;
import lib.shared.editor.dialogs.LanguageDialog;
import lib.shared.editor.dialogs.ThemeDialog;
import lib.shared.editor.printing.DocumentPrinter;
import lib.shared.editor.tasks.FileLoader;
import lib.shared.editor.tasks.SaveFileTask;
import lib.shared.editor.tasks.fonts.SystemFont;
import lib.shared.editor.themes.EditorTheme;

import java.io.UnsupportedEncodingException;

/**
 * Registered as a TextWatcher on the inner editor, and only afterTextChanged does any work.
 */
public class CodeEditorFragment extends BaseEditorFragment implements TextWatcher {

  /**
   * Builds a fragment that loads its text from the given file. The file is stored under the key
   * that onViewCreated reads, which is also the intent extra key used when opening properties.
   */
  public static CodeEditorFragment newInstance(LocalFile file) {
    CodeEditorFragment fragment = new CodeEditorFragment();
    Bundle args = new Bundle();
    args.putParcelable("com.jrummyapps.FILE", file);
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Builds a fragment with text already in memory. onViewCreated uses it only when both content
   * and encoding are present, and otherwise falls back to loading the file.
   */
  public static CodeEditorFragment newInstance(LocalFile file, String text, String encoding) {
    CodeEditorFragment fragment = new CodeEditorFragment();
    Bundle args = new Bundle();
    args.putParcelable("com.jrummyapps.FILE", file);
    args.putString("content", text);
    args.putString("encoding", encoding);
    fragment.setArguments(args);
    return fragment;
  }

  /** Logs the call and starts the activity unless the intent is null. */
  public static void safeStartActivity(Fragment fragment, Intent intent) {
    Logger.debug("SafeDK-Special|SafeDK: Call> Landroid/app/Fragment;->startActivity(Landroid/content/Intent;)V");
    if (intent == null) {
      return;
    }
    fragment.startActivity(intent);
  }

  /**
   * Assigned in onViewCreated and null until the view exists.
   */
  protected CodeEditor editor;

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.editor__fragment_code_editor, container, false);
  }

  @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

  }

  /**
   * Calls onTextModified only when the changes flag disagrees with the text. That happens when
   * changes is set and the text equals the loaded content again, or when changes is clear and the
   * text now differs. Edits that leave the comparison in line with the flag produce no call.
   */
  @Override public void afterTextChanged(Editable s) {
    if (changes && TextUtils.equals(content, s.toString())) {
      onTextModified();
    } else if (!changes && !TextUtils.equals(content, s.toString())) {
      onTextModified();
    }
  }

  @Override public String getCurrentText() {
    return editor.getText().toString();
  }

  @Override public void setText(String text) {
    editor.setText(text);
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    editor = getViewById(R.id.editor);
    // Set to the default charset first. The arguments branch below may replace it with the passed
    // encoding.
    this.encoding = BaseEditorFragment.DEFAULT_CHARSET;

    // The listener is registered before any setText below, so putting text into the view also runs
    // afterTextChanged.
    editor.getEditor().addTextChangedListener(this);
    editor.getEditor().setTypeface(Typeface.create(prefs.getFontFamily(getDefaultFontFamily()), Typeface.NORMAL));
    editor.setColorTheme(prefs.getTheme().getColorTheme(getActivity()));

    // When recreated from saved state, this method neither sets text from the arguments nor starts
    // a file load.
    if (savedInstanceState == null) {
      if (getArguments() != null && getArguments().containsKey("com.jrummyapps.FILE")) {
        file = getArguments().getParcelable("com.jrummyapps.FILE");
        editor.getEditor().setExtension(FileUtils.getExtension(file));

        // content is assigned before setText, so the afterTextChanged that setText triggers
        // compares against the new content rather than the old.
        if (getArguments().containsKey("content") && getArguments().containsKey("encoding")) {
          onTextModified();
          content = getArguments().getString("content");
          encoding = getArguments().getString("encoding");
          progress.setVisibility(View.GONE);
          setText(content);
        } else {
          onTextModified();
          FileLoader.load(file);
          // The progress runnable is posted with a 500 ms delay rather than run at once.
          Handlers.getMainHandler().postDelayed(progressrunnable, 500L);
        }
      }
    }
  }

  @Override public void onSelectedSyntaxColorTheme(EditorTheme syntaxColorTheme) {
    prefs.setTheme(syntaxColorTheme);
    SyntaxColorTheme colorTheme = syntaxColorTheme.getColorTheme(getActivity());
    editor.setColorTheme(colorTheme);
  }

  @Override public void onSetTextSize(int textSize) {
    prefs.setTextSize(textSize);
    editor.getEditor().setTextSize(textSize);
  }

  /**
   * Round-trips the current text through the chosen charset with getBytes and new String, so
   * characters the charset cannot represent may not survive. encoding changes only after both
   * steps and the re-highlight succeed. An unknown charset name shows a message, and an
   * OutOfMemoryError is recorded, and in both cases the previous encoding stays.
   */
  @Override public void onEncodingSelected(String charset) {
    if (!TextUtils.equals(encoding, charset)) {
      try {
        byte[] encoded = editor.getEditor().getText().toString().getBytes(charset);
        editor.getEditor().setText(new String(encoded, charset));
        editor.getEditor().refreshHighlighting();
        encoding = charset;
      } catch (UnsupportedEncodingException e) {
        MessageUtils.show("Unsupported encoding");
      } catch (OutOfMemoryError e) {
        FirebaseCrashlytics.getInstance().recordException(e);
      }
    }
  }

  @Override public void onProgrammingLanguageSelected(String language, String extension) {
    // The localized auto-detect label is compared with the chosen extension. On that choice, the
    // file's own extension is used instead.
    String ext = extension.equals(getString(R.string.auto_detect_language))
        ? FileUtils.getExtension(file)
        : extension;
    editor.getEditor().setExtension(ext);
    // On API 23 and up, existing foreground, background and typeface spans are removed before
    // highlighting is refreshed. On older versions only the refresh runs.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      SyntaxHighlighter.removeSpans(editor.getEditor().getText(), ForegroundColorSpan.class);
      SyntaxHighlighter.removeSpans(editor.getEditor().getText(), BackgroundColorSpan.class);
      SyntaxHighlighter.removeSpans(editor.getEditor().getText(), TypefaceSpan.class);
    }
    editor.getEditor().refreshHighlighting();
  }

  @Override public void onGoToLine(final int line) {
    editor.postDelayed(new Runnable() {
      @Override public void run() {
        // String.split drops trailing empty strings, so blank lines at the very end are not
        // counted here.
        String[] split = editor.getText().toString().split("\n");
        int pos = 0;
        int n = line - 1;
        // sum the lengths of the preceding lines plus their line breaks
        for (int x = 0; x < split.length && x != n; x++) {
          pos += split[x].length() + 1;
        }
        editor.getEditor().setSelection(pos);
        editor.scrollToLine(line);
      }
    }, 500);
  }

  /**
   * While a search is active, these items keep whatever state the base class gave them. Otherwise
   * undo and redo follow the editor's history, and the file-based actions show only when a file is
   * attached.
   */
  @Override public void onPrepareOptionsMenu(Menu menu) {
    super.onPrepareOptionsMenu(menu);
    if (!searching) {
      menu.findItem(R.id.action_undo).setVisible(editor.getEditor().canUndo());
      menu.findItem(R.id.action_redo).setVisible(editor.getEditor().canRedo());
      menu.findItem(R.id.action_save).setVisible(file != null);
      menu.findItem(R.id.action_save_and_exit).setVisible(file != null);
      menu.findItem(R.id.action_properties).setVisible(file != null);
    }
  }

  /**
   * Marks all matches and moves forward to the first one. Invalidating the menu reruns
   * onPrepareOptionsMenu with searching set. Returning false lets the search view's default submit
   * handling go on.
   */
  @Override public boolean onQueryTextSubmit(String query) {
    searching = true;
    editor.getEditor().find(query);
    editor.getEditor().findNext(true);
    getActivity().invalidateOptionsMenu();
    return false;
  }

  /**
   * Each handled branch ends in return true. Unhandled ids go to the base class, and its result is
   * returned.
   */
  @Override public boolean onOptionsItemSelected(MenuItem item) {
    int groupId = item.getGroupId();
    int itemId = item.getItemId();
    if (groupId == R.id.group_fonts) {
      // The menu item id is the key into SYSTEM_FONTS. The chosen font is saved to prefs and
      // applied at once.
      SystemFont font = SYSTEM_FONTS.get(item.getItemId());
      prefs.setFontFamily(font.fontFamily);
      editor.getEditor().setTypeface(Typeface.create(font.fontFamily, Typeface.NORMAL));
      item.setChecked(true);
    } else if (itemId == R.id.action_save || itemId == R.id.action_save_and_exit) {
      SaveFileTask task = new SaveFileTask(getFile(), getCurrentText(), getEncoding());
      task.setExitAfterSave(item.getItemId() == R.id.action_save_and_exit);
      // Runs on the shared thread pool executor instead of AsyncTask's default serial one.
      // Exit-after-save is set only for the save-and-exit item.
      task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    } else if (itemId == R.id.action_save_as) {
      if (file != null) {
        // The directory picker opens in the file's folder when a file is attached.
        DirectoryPickerLauncher.launch(getActivity(), file.getParentFile());
      } else {
        DirectoryPickerLauncher.launch(getActivity());
      }
    } else if (itemId == R.id.action_print) {
      String currentText = getCurrentText();
      StringBuilder builder = new StringBuilder(currentText);
      String fileName = file != null ? file.name : null;
      // Size is the file's length on disk when a file exists, and otherwise the number of
      // characters in the current text.
      long size = file == null ? builder.length() : file.length();
      DocumentPrinter.printText(getActivity(), fileName, size, builder);
    } else if (itemId == R.id.action_undo) {
      editor.getEditor().undo();
    } else if (itemId == R.id.action_redo) {
      editor.getEditor().redo();
    } else if (itemId == R.id.action_font_size) {
      // getTextSize returns pixels, so the value is converted to sp before it goes to the dialog.
      FontSizeDialog.show(getActivity(), DimensionUtils.pxToSp(editor.getEditor().getTextSize()));
    } else if (itemId == R.id.action_theme) {
      ThemeDialog.show(getActivity(), prefs.getTheme().getId());
    } else if (itemId == R.id.action_syntax_highlight) {
      // The check mark is flipped first, so isChecked below reads the new state. Turning
      // highlighting off passes a null highlighter. Turning it on builds one from the saved theme
      // and the file's extension, or an empty extension when there is no file.
      item.setChecked(!item.isChecked());
      SyntaxHighlighter highlighter = null;
      if (item.isChecked()) {
        SyntaxColorTheme theme = prefs.getTheme().getColorTheme(getActivity());
        highlighter = SyntaxHighlighter.create(theme, file == null ? "" : FileUtils.getExtension(file));
      }
      editor.setHighlighter(highlighter);
    } else if (itemId == R.id.action_line_wrap) {
      // Uses the same flip-then-read order. The choice is saved and applied, and on API 23 and up
      // the scroller's edge glow is tinted with the accent color.
      item.setChecked(!item.isChecked());
      prefs.setWrapLines(item.isChecked());
      editor.setWrapLines(item.isChecked());
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        ScrollerTint.setEdgeGlowColor(editor.getScroller(), getRadiant().getAccentColor());
      }
    } else if (itemId == R.id.action_line_numbers) {
      // Flipped before reading, then saved to prefs and applied to the editor.
      item.setChecked(!item.isChecked());
      prefs.setShowLineNumbers(item.isChecked());
      editor.getEditor().setShowLineNumbers(item.isChecked());
    } else if (itemId == R.id.action_go_to_line) {
      GoToLineDialog.show(getActivity(), editor.getEditor().getRealLineCount());
    } else if (itemId == R.id.action_language) {
      LanguageDialog.show(getActivity(), editor.getEditor().getHighlighter().getLanguage());
    } else if (itemId == R.id.action_encoding) {
      EncodingDialog.show(getActivity(), encoding);
    } else if (itemId == R.id.action_next) {
      editor.getEditor().findNext(true);
    } else if (itemId == R.id.action_previous) {
      editor.getEditor().findNext(false);
    } else if (itemId == R.id.action_quit_find) {
      // searching is cleared before the menu is invalidated, so onPrepareOptionsMenu restores the
      // undo, redo and file items.
      searching = false;
      getActivity().invalidateOptionsMenu();
      editor.getEditor().clearSearch();
    } else if (itemId == R.id.action_properties) {
      Intent intent = new Intent(getActivity(), FilePropertiesActivity.class);
      // The cast selects the Parcelable overload of putExtra, and the same key as the fragment
      // arguments is used.
      intent.putExtra("com.jrummyapps.FILE", (Parcelable) file);
      safeStartActivity(this, intent);
    } else {
      return super.onOptionsItemSelected(item);
    }
    return true;
  }
}
