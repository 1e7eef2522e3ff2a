/*
 * Opens a database from the file's own path when the app can both read and write it. Otherwise it
 * copies the file through su into a "databases" folder in the cache, sets mode 666 on the copy,
 * and opens that instead. save must follow openDatabase: it closes the copied database and copies
 * it back, and it does nothing for one opened in place.
 */
package database;

import android.database.sqlite.SQLiteDatabase;

import com.jrummyapps.android.files.LocalFile;

import java.io.File;

import app.core.AppContext;
import app.shell.ShellCommands;

/**
 * Opens an SQLite database file for reading and writing. A file the app may not read or write
 * (such as another app's database) is copied through su into the app's cache and opened there;
 * {@link #save()} copies it back over the original.
 */
public class DatabaseOpener {

  private final LocalFile file;
  /**
   * Set only while a root copy is in use; save checks it to choose its path.
   */
  private File copy;
  private SQLiteDatabase db;

  public DatabaseOpener(LocalFile file) {
    this.file = file;
  }

  public SQLiteDatabase openDatabase() {
    String path = file.getAbsolutePath();
    // Missing either read or write access is enough to go through a copy.
    if (!file.canRead() || !file.canWrite()) {
      File dir = new File(AppContext.getContext().getCacheDir(), "databases");
      // mkdirs returns false when the folder already exists, which is fine here.
      dir.mkdirs();
      copy = new File(dir, file.getName());
      // Mode 666 makes the copy readable and writable by the app without root.
      if (ShellCommands.copy(file, copy) && ShellCommands.chmod("666", copy)) {
        path = copy.getAbsolutePath();
      } else {
        // If the copy or chmod fails, the original path is opened and save treats the database as
        // in place.
        copy = null;
      }
    }
    // Opens read-write; SQLiteDatabase throws an SQLiteException if the file cannot be opened.
    db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
    return db;
  }

  /**
   * Makes the changes reach the file: a database opened from a root copy is closed and copied back
   * through su (the original keeps its owner and mode). One opened in place already holds them.
   *
   * @return {@code false} if the copy back failed.
   */
  public boolean save() {
    if (copy == null) {
      return true;
    }
    db.close();
    return ShellCommands.copy(copy, file);
  }
}
