/*
 * Edits a file's text in a WebEditor view within the BaseEditorFragment framework. Text arrives
 * either directly in the arguments, together with its encoding, or through FileLoadTask with a
 * delayed progress indicator. The inherited content field keeps the text as loaded, while content2
 * tracks the latest text reported back from the page through EditorJsBridge; getContent returns
 * content2, so saving and encoding changes use the edited text. Comparing the two decides when the
 * changed-state title is refreshed. The menu covers saving, save-as, printing through JavaScript,
 * font, theme, encoding, properties and find navigation.
 */
package editor;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import app.dialogs.ColorThemePickerDialog;
import app.dialogs.EncodingPickerDialog;
import app.dialogs.TextSizeDialog;
import app.fileio.FileLoadTask;
import app.fileio.FileSaveTask;
import app.fileio.FontRegistry;
import app.filepicker.DirectoryPickerDialog;
import app.files.DebugFlags;
import app.print.PrintHelper;
import app.util.Logger;
import app.util.ToastUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.valdaza.root.browserfree.R;
import com.jrummyapps.android.codeeditor.syntaxhighlight.themes.SyntaxColorTheme;
import com.jrummyapps.android.fileproperties.activities.FilePropertiesActivity;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.texteditor.widget.WebEditor;

import java.io.UnsupportedEncodingException;

import app.core.AppContext;
import themes.ColorTheme;

public class WebEditorFragment extends BaseEditorFragment {

  protected WebEditor editor;
  /**
   * Latest editor text, written by setContent and by afterTextChanged from the JavaScript bridge.
   */
  protected String content2;

  public static WebEditorFragment newInstance(LocalFile file, String content, String encoding) {
    WebEditorFragment editorFragment = new WebEditorFragment();
    Bundle args = new Bundle();
    args.putParcelable("com.jrummyapps.FILE", file);
    args.putString("content", content);
    args.putString("encoding", encoding);
    editorFragment.setArguments(args);
    return editorFragment;
  }

  @Override
  public void onTextSizeChanged(int textSize) {
    editor.setTextSize(textSize);
  }

  @Override
  public void onThemeSelected(ColorTheme colorTheme) {
    // The chosen theme is resolved to syntax colours for the editor and then saved as the
    // preferred theme.
    SyntaxColorTheme syntaxColorTheme = colorTheme.getSyntaxColorTheme(getActivity());
    editor.setBackgroundColor(syntaxColorTheme.backgroundColor);
    editor.setTextColor(syntaxColorTheme.textColor);
    preferences.setColorTheme(colorTheme);
  }

  @Override
  public boolean onQueryTextChange(String newText) {
    // After a query is submitted, further typing does not restart the search; otherwise
    // findAllAsync highlights every match of the typed text.
    if (finding) return true;
    editor.findAllAsync(newText);
    return super.onQueryTextSubmit(newText);
  }

  @Override
  public boolean onQueryTextSubmit(String query) {
    // Rebuilds the menu, so onCreateOptionsMenu runs again with finding set and skips hiding the
    // editing items.
    finding = true;
    getActivity().invalidateOptionsMenu();
    return super.onQueryTextSubmit(query);
  }

  @Override
  public void onEncodingSelected(String encoding) {
    // TextUtils.equals treats two nulls as equal, so choosing the current encoding does nothing.
    if (!TextUtils.equals(this.encoding, encoding)) {
      try {
        String content = getContent();
        if (content != null) {
          if (encoding == null) encoding = "UTF-8";
          // The text is encoded in the new charset and decoded back, so characters it cannot
          // represent come back as its replacement, for example "é" through US-ASCII becomes "?".
          byte[] bytes = content.getBytes(encoding);
          editor.setText(new String(bytes, encoding));
        }
        // Stored even when there is no content yet; after either caught error the previous
        // encoding is kept.
        this.encoding = encoding;
      } catch (UnsupportedEncodingException e) {
        ToastUtils.show("Unsupported encoding");
      } catch (OutOfMemoryError error) {
        if (DebugFlags.isDebug()) {
          FirebaseCrashlytics.getInstance().recordException(error);
        }
      }
    }
  }

  @Override
  public String getContent() {
    return content2;
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);

    // These items come from the base class menu, so super must run first or findItem returns null
    // and setVisible throws.
    if (!finding) {
      menu.findItem(R.id.action_undo).setVisible(false);
      menu.findItem(R.id.action_redo).setVisible(false);
      menu.findItem(R.id.action_syntax_highlight).setVisible(false);
      menu.findItem(R.id.action_line_wrap).setVisible(false);
      menu.findItem(R.id.action_line_numbers).setVisible(false);
      menu.findItem(R.id.action_go_to_line).setVisible(false);
      menu.findItem(R.id.action_language).setVisible(false);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.editor__fragment_web_editor, container, false);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int groupId = item.getGroupId();
    int itemId = item.getItemId();
    if (groupId == R.id.group_fonts) {
      // Font items are looked up by item id in the shared fonts map.
      FontRegistry.FontEntry fontEntry = BaseEditorFragment.fonts.get(item.getItemId());
      editor.setFontFamily(fontEntry.family);
      item.setChecked(true);
    } else if (itemId == R.id.action_save || itemId == R.id.action_save_and_exit) {
      // Saves getContent, the latest text from the page, not the text originally loaded;
      // save-and-exit also asks the task to finish after saving.
      FileSaveTask task = new FileSaveTask(getFile(), getContent(), getEncoding())
          .setFinishAfterSave(item.getItemId() == R.id.action_save_and_exit);
      // THREAD_POOL_EXECUTOR lets the save run in parallel rather than queuing on AsyncTask's
      // serial default executor.
      task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    } else if (itemId == R.id.action_save_as) {
      if (file != null) {
        // Save-as opens the folder picker at the file's parent, or on external storage when there
        // is no file.
        DirectoryPickerDialog.showAtDirectory(getActivity(), file.getParentFile());
      } else {
        DirectoryPickerDialog.showOnExternalStorage(getActivity());
      }
    } else if (itemId == R.id.action_print) {
      // The page reads the innerText of the element with id "text" and passes it to
      // EditorJsBridge.printDocument.
      editor.loadUrl("javascript:window.editable.printDocument" +
          "(document.getElementById('text').innerText);");
    } else if (itemId == R.id.action_font_size) {
      TextSizeDialog.showTextSize(getActivity(), editor.getTextSize());
    } else if (itemId == R.id.action_theme) {
      ColorThemePickerDialog.showThemePicker(getActivity(), preferences.getColorTheme().getId());
    } else if (itemId == R.id.action_encoding) {
      EncodingPickerDialog.showEncodingPicker(getActivity(), encoding);
    } else if (itemId == R.id.action_next) {
      // true searches forward, false backward.
      editor.findNext(true);
    } else if (itemId == R.id.action_previous) {
      editor.findNext(false);
    } else if (itemId == R.id.action_quit_find) {
      // Leaving find mode clears the highlights and rebuilds the menu, so the editing items are
      // hidden again.
      finding = false;
      editor.clearMatches();
      getActivity().invalidateOptionsMenu();
    } else if (itemId == R.id.action_properties) {
      Intent properties = new Intent(getActivity(), FilePropertiesActivity.class);
      properties.putExtra("com.jrummyapps.FILE", (Parcelable) file);
      startActivity(properties);
    } else {
      return super.onOptionsItemSelected(item);
    }

    return true;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    editor = (WebEditor) findView(R.id.editor);
    editor.setEditableInterface(new EditorJsBridge());
    file = getArguments().getParcelable("com.jrummyapps.FILE");
    SyntaxColorTheme colorTheme = preferences.getColorTheme().getSyntaxColorTheme(getActivity());
    editor.setBackgroundColor(colorTheme.backgroundColor);
    editor.setTextColor(colorTheme.textColor);

    // Both keys must be present to use the passed text; otherwise the file is loaded from storage.
    if (getArguments().containsKey("content") && getArguments().containsKey("encoding")) {
      updateTitle();
      content = getArguments().getString("content");
      encoding = getArguments().getString("encoding");
      progressBar.setVisibility(View.GONE);
      try {
        setContent(content);
      } catch (OutOfMemoryError e) {
        ToastUtils.show("Out of memory");
        getActivity().finish();
        Logger.error(e);
      }
    } else {
      updateTitle();
      FileLoadTask.start(file);
      Handler handler = AppContext.getHandler();
      // Schedules the inherited showProgressTask on the app handler after 500 ms.
      handler.postDelayed(showProgressTask, 500);
    }
  }

  @Override
  public void setContent(String content) {
    // Keeps content2 in step with the editor so getContent is right before the page reports any
    // change.
    content2 = content;
    editor.setText(content);
  }

  private final class EditorJsBridge implements com.jrummyapps.texteditor.widget.WebEditor.EditableCallback {

    @Override
    @JavascriptInterface
    public void onTextChanged() {
      // After 50 ms, on the editor's UI thread, asks the page to send its current innerText back
      // through afterTextChanged.
      editor.postDelayed(new Runnable() {
        @Override
        public void run() {
          editor.loadUrl("javascript:window.editable.afterTextChanged(" +
              "document.getElementById('text').innerText);");
        }
      }, 50);
    }

    @JavascriptInterface
    public void afterTextChanged(String content) {
      content2 = content;
      // the title only needs refreshing when the changed state flips
      boolean pre = changes && TextUtils.equals(WebEditorFragment.this.content, content);
      // Example: loaded "abc", typed "abcd" with changes false, so post is true; typing on to
      // "abcde" with changes true gives neither, and deleting back to "abc" makes pre true.
      boolean post = !changes && !TextUtils.equals(WebEditorFragment.this.content, content);

      if (pre || post) {
        // updateTitle is posted to the main handler because this method runs on the JavaScript
        // bridge thread.
        AppContext.getHandler().post(new Runnable() {
          @Override
          public void run() {
            updateTitle();
          }
        });
      }
    }

    @JavascriptInterface
    public void printDocument(String html) {
      // With no file, the print job gets an empty name.
      String filename = file == null ? "" : file.name;
      PrintHelper.printString(getActivity(), filename, html);
    }
  }
}
