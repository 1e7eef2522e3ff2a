/*
 * Keeps bookmarks in one SQLite table through SQLiteOpenHelper, which opens the database on the
 * first getReadableDatabase or getWritableDatabase call. Each row holds an autoincrement id, a
 * name, a path and an optional account key. Delete and update find rows only by that id, which
 * addBookmark writes back into the bookmark.
 */
package bookmarks;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jrummyapps.rootbrowser.bookmarks.Bookmark;

import java.util.ArrayList;
import java.util.List;

/**
 * The bookmarks, kept in the app's database "bookmarks.db" in the order they were added.
 */
public class BookmarkStore extends SQLiteOpenHelper {

  BookmarkStore(Context context) {
    super(context, "bookmarks.db", null, 1);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    // Runs only when the database file is first created; account_key is the only column that may
    // be null.
    db.execSQL("CREATE TABLE bookmarks (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, "
        + "path TEXT NOT NULL, account_key TEXT)");
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
  }

  public List<Bookmark> getBookmarks() {
    List<Bookmark> bookmarks = new ArrayList<>();
    try (Cursor cursor = getReadableDatabase().query("bookmarks",
        new String[] {"_id", "name", "path", "account_key"}, null, null, null, null, "_id")) {
      while (cursor.moveToNext()) {
        // Column indexes follow the projection above: 0 id, 1 name, 2 path, 3 account key.
        Bookmark bookmark = new Bookmark(cursor.getString(1), cursor.getString(2), cursor.getString(3));
        bookmark.setId(cursor.getLong(0));
        bookmarks.add(bookmark);
      }
    }
    return bookmarks;
  }

  public void addBookmark(Bookmark bookmark) {
    // insert returns the new row id, or -1 if the insert failed, and that value becomes the
    // bookmark's id.
    bookmark.setId(getWritableDatabase().insert("bookmarks", null, toValues(bookmark)));
  }

  /**
   * @return the number of rows deleted: 1 when the bookmark was stored.
   */
  public int deleteBookmark(Bookmark bookmark) {
    // Returns 0 when no row has the id, for example for a bookmark that was never stored.
    return getWritableDatabase().delete("bookmarks", "_id = ?",
        new String[] {String.valueOf(bookmark.getId())});
  }

  public void updateBookmark(Bookmark bookmark) {
    // Rewrites the name, path and account key of the row with this id; when no row has the id,
    // nothing changes.
    getWritableDatabase().update("bookmarks", toValues(bookmark), "_id = ?",
        new String[] {String.valueOf(bookmark.getId())});
  }

  private static ContentValues toValues(Bookmark bookmark) {
    ContentValues values = new ContentValues();
    values.put("name", bookmark.getName());
    values.put("path", bookmark.getPath());
    values.put("account_key", bookmark.getAccountKey());
    return values;
  }
}
