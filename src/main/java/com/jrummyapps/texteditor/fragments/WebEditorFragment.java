/*
 * Edits a file inside a WebEditor page rather than a native text widget, while keeping the base
 * editor fragment's menu, dialogs, saving and search. Text is pushed into the page with setText,
 * and the page reports edits back through EditableBridge. The bridge caches the latest text in
 * currentText and drives onTextModified. Because that cache is filled only by the page's callback,
 * getCurrentText, saving and encoding changes see the text as of the last callback. Menu items
 * with no handler here are hidden, and search and printing are handed to the web view and to
 * script run inside the page.
 */
package com.jrummyapps.texteditor.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.valdaza.root.browserfree.R;
import com.jrummyapps.android.codeeditor.syntaxhighlight.themes.SyntaxColorTheme;
import com.jrummyapps.android.directorypicker.DirectoryPickerLauncher;
import com.jrummyapps.android.fileproperties.activities.FilePropertiesActivity;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.texteditor.widget.WebEditor;
import app.util.Logger;

import lib.shared.base.os.Handlers;
import lib.shared.base.utils.ErrorUtils;
import lib.shared.base.utils.MessageUtils;
import lib.shared.editor.dialogs.EncodingDialog;
import lib.shared.editor.dialogs.FontSizeDialog;
import lib.shared.editor.dialogs.ThemeDialog;
import lib.shared.editor.printing.DocumentPrinter;
import lib.shared.editor.tasks.FileLoader;
import lib.shared.editor.tasks.SaveFileTask;
import lib.shared.editor.tasks.fonts.SystemFont;
import lib.shared.editor.themes.EditorTheme;

import java.io.UnsupportedEncodingException;

public class WebEditorFragment extends BaseEditorFragment {

  public static WebEditorFragment newInstance(LocalFile file) {
    WebEditorFragment fragment = new WebEditorFragment();
    Bundle args = new Bundle();
    args.putParcelable("com.jrummyapps.FILE", file);
    fragment.setArguments(args);
    return fragment;
  }

  public static WebEditorFragment newInstance(LocalFile file, String text, String encoding) {
    WebEditorFragment fragment = new WebEditorFragment();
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
   * Assigned in onViewCreated.
   */
  protected WebEditor editor;
  /**
   * Written only by EditableBridge.afterTextChanged, and null until the page first reports its
   * text.
   */
  protected String currentText;

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.editor__fragment_web_editor, container, false);
  }

  @Override public void setText(String text) {
    editor.setText(text);
  }

  /**
   * Returns the cached page text instead of reading the view, so it can be null or trail the page
   * by the bridge's delays.
   */
  @Override public String getCurrentText() {
    return currentText;
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    editor = getViewById(R.id.editor);
    // The bridge is attached before any text is set below.
    editor.setEditableInterface(new EditableBridge());
    // The arguments are read on every view creation, including after a configuration change, so
    // the text is set again or reloaded each time.
    file = getArguments().getParcelable("com.jrummyapps.FILE");

    SyntaxColorTheme colorTheme = prefs.getTheme().getColorTheme(getActivity());
    editor.setBackgroundColor(colorTheme.backgroundColor);
    editor.setTextColor(colorTheme.textColor);

    if (getArguments().containsKey("content") && getArguments().containsKey("encoding")) {
      onTextModified();
      // content is assigned before setText, and the value passed here becomes the baseline that
      // the bridge compares edits against.
      content = getArguments().getString("content");
      encoding = getArguments().getString("encoding");
      progress.setVisibility(View.GONE);
      try {
        setText(content);
      } catch (OutOfMemoryError e) {
        MessageUtils.show("Out of memory");
        getActivity().finish();
        ErrorUtils.report(e);
      }
    } else {
      onTextModified();
      FileLoader.load(file);
      // Same deferred progress display as the code editor, posted 500 ms after the load starts.
      Handlers.getMainHandler().postDelayed(progressrunnable, 500L);
    }
  }

  /**
   * Only the page's background and text colors follow the theme. The choice is saved to prefs
   * after it is applied.
   */
  @Override public void onSelectedSyntaxColorTheme(EditorTheme syntaxColorTheme) {
    SyntaxColorTheme colorTheme = syntaxColorTheme.getColorTheme(getActivity());
    editor.setBackgroundColor(colorTheme.backgroundColor);
    editor.setTextColor(colorTheme.textColor);
    prefs.setTheme(syntaxColorTheme);
  }

  /**
   * Applied to the page only. Unlike the code editor, the size is not saved to prefs.
   */
  @Override public void onSetTextSize(int textSize) {
    editor.setTextSize(textSize);
  }

  /**
   * Null cached text skips the re-encoding but still records the new charset. A null charset
   * becomes UTF-8 before use. The round-trip through getBytes may lose characters the charset
   * cannot represent, and encoding stays unchanged when either exception is caught.
   */
  @Override public void onEncodingSelected(String charset) {
    if (!TextUtils.equals(encoding, charset)) {
      try {
        String text = getCurrentText();
        if (text != null) {
          if (charset == null) {
            charset = "UTF-8";
          }
          byte[] encoded = text.getBytes(charset);
          editor.setText(new String(encoded, charset));
        }
        encoding = charset;
      } catch (UnsupportedEncodingException e) {
        MessageUtils.show("Unsupported encoding");
      } catch (OutOfMemoryError e) {
        FirebaseCrashlytics.getInstance().recordException(e);
      }
    }
  }

  /**
   * These items have no branch in this class's onOptionsItemSelected. They are hidden unless a
   * search is active.
   */
  @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    if (!searching) {
      menu.findItem(R.id.action_undo).setVisible(false);
      menu.findItem(R.id.action_redo).setVisible(false);
      menu.findItem(R.id.action_syntax_highlight).setVisible(false);
      menu.findItem(R.id.action_line_wrap).setVisible(false);
      menu.findItem(R.id.action_line_numbers).setVisible(false);
      menu.findItem(R.id.action_go_to_line).setVisible(false);
      menu.findItem(R.id.action_language).setVisible(false);
    }
  }

  /**
   * Searches live as the query changes, with findAllAsync on API 16 and up and the synchronous
   * findAll before that. Once a query has been submitted, later changes are ignored until find is
   * quit.
   */
  @Override public boolean onQueryTextChange(String newText) {
    if (searching) return true;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      editor.findAllAsync(newText);
    } else {
      editor.findAll(newText);
    }
    return super.onQueryTextSubmit(newText);
  }

  /**
   * Invalidating rebuilds the menu through onCreateOptionsMenu with searching already set, so the
   * hidden items are left as the base class shows them.
   */
  @Override public boolean onQueryTextSubmit(String query) {
    searching = true;
    getActivity().invalidateOptionsMenu();
    return super.onQueryTextSubmit(query);
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    int groupId = item.getGroupId();
    int itemId = item.getItemId();
    if (groupId == R.id.group_fonts) {
      SystemFont font = SYSTEM_FONTS.get(item.getItemId());
      editor.setFontFamily(font.fontFamily);
      item.setChecked(true);
    } else if (itemId == R.id.action_save || itemId == R.id.action_save_and_exit) {
      SaveFileTask task = new SaveFileTask(getFile(), getCurrentText(), getEncoding());
      task.setExitAfterSave(item.getItemId() == R.id.action_save_and_exit);
      task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    } else if (itemId == R.id.action_save_as) {
      if (file != null) {
        DirectoryPickerLauncher.launch(getActivity(), file.getParentFile());
      } else {
        DirectoryPickerLauncher.launch(getActivity());
      }
    } else if (itemId == R.id.action_print) {
      // Printing goes through the page. The script reads the innerText of the element with id
      // "text" and hands it to the bridge's printDocument through window.editable.
      editor.loadUrl("javascript:window.editable.printDocument(document.getElementById('text').innerText);");
    } else if (itemId == R.id.action_font_size) {
      // The size is read straight from the web editor, with no pixel-to-sp conversion as in the
      // code editor.
      FontSizeDialog.show(getActivity(), editor.getTextSize());
    } else if (itemId == R.id.action_theme) {
      ThemeDialog.show(getActivity(), prefs.getTheme().getId());
    } else if (itemId == R.id.action_encoding) {
      EncodingDialog.show(getActivity(), encoding);
    } else if (itemId == R.id.action_next) {
      editor.findNext(true);
    } else if (itemId == R.id.action_previous) {
      editor.findNext(false);
    } else if (itemId == R.id.action_quit_find) {
      // Clears the flag and the page's match highlights, then rebuilds the menu so the unsupported
      // items are hidden again.
      searching = false;
      editor.clearMatches();
      getActivity().invalidateOptionsMenu();
    } else if (itemId == R.id.action_properties) {
      Intent intent = new Intent(getActivity(), FilePropertiesActivity.class);
      intent.putExtra("com.jrummyapps.FILE", (Parcelable) file);
      safeStartActivity(this, intent);
    } else {
      return super.onOptionsItemSelected(item);
    }
    return true;
  }

  /**
   * Methods marked JavascriptInterface are called from page script on a background thread rather
   * than the main thread. So each method here hands UI work back with a post.
   */
  private final class EditableBridge implements WebEditor.EditableInterface {

    /**
     * The page signals a change without sending text. After 50 ms, View.postDelayed runs loadUrl
     * on the UI thread, and the script reads the element's innerText and passes it to
     * afterTextChanged.
     */
    @JavascriptInterface @Override public void onTextChanged() {
      editor.postDelayed(new Runnable() {
        @Override public void run() {
          editor.loadUrl("javascript:window.editable.afterTextChanged(document.getElementById('text').innerText);");
        }
      }, 50);
    }

    /**
     * Caches the text before comparing, so getCurrentText sees it even when no notification
     * follows. onTextModified is called only when the changes flag disagrees with whether the text
     * equals content, as in the code editor. It is posted to the main handler because this runs
     * off the main thread.
     */
    @JavascriptInterface public void afterTextChanged(String text) {
      currentText = text;
      // notify only when the modified state flips
      boolean showCodeTextError = WebEditorFragment.this.changes
          && TextUtils.equals(content, text);
      if (showCodeTextError || !WebEditorFragment.this.changes && !TextUtils.equals(content, text)) {
        Handlers.getMainHandler().post(new Runnable() {
          @Override public void run() {
            onTextModified();
          }
        });
      }
    }

    /**
     * Called by the print script with the page's text. With no file attached, the printed name is
     * an empty string.
     */
    @JavascriptInterface public void printDocument(String document) {
      final String fileName = file != null
          ? file.name
          : "";

      DocumentPrinter.printDocument(getActivity(), fileName, document);
    }
  }
}
