/*
 * Shows a dialog with a single-line field filled with the bookmark's current name. On OK, a name
 * that isn't blank is set on the bookmark, saved through the shared store and passed to the
 * callback.
 */
package bookmarks;

import android.app.Activity;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.jrummyapps.rootbrowser.bookmarks.Bookmark;
import com.valdaza.root.browserfree.R;

/**
 * Asks for a new name for a bookmark and stores it.
 */
public class BookmarkEditor {

  public interface Callback {

    void onRenamed(String bookmarkName);
  }

  public static void show(Activity activity, final Bookmark bookmark, final Callback callback) {
    final EditText nameInput = new EditText(activity);
    nameInput.setText(bookmark.getName());
    nameInput.setSingleLine();
    new AlertDialog.Builder(activity)
        .setTitle(R.string.edit)
        .setView(nameInput)
        .setNegativeButton(android.R.string.cancel, null)
        .setPositiveButton(android.R.string.ok, (dialog, which) -> {
          // Trimmed, so a name of only spaces counts as empty: the dialog closes and the bookmark
          // and callback are left untouched.
          String name = nameInput.getText().toString().trim();
          if (!name.isEmpty()) {
            bookmark.setName(name);
            // The update matches rows by the bookmark's id, so the bookmark must already be
            // stored.
            AppComponents.getInstance().updateBookmark(bookmark);
            callback.onRenamed(name);
          }
        })
        .show();
  }
}
