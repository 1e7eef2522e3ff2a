package database;

import android.database.sqlite.SQLiteDatabase;

import com.jrummyapps.android.files.FilePermission;
import com.jrummyapps.android.files.LocalFile;

import app.fileio.FileLoadTask;

/**
 * Opens an SQLite database file for reading and writing. A file the app may not read or write
 * (such as another app's database) is first given read and write access through su.
 */
public class DatabaseOpener {

  private final LocalFile file;

  public DatabaseOpener(LocalFile file) {
    this.file = file;
  }

  public SQLiteDatabase openDatabase() {
    if (!file.canRead() || !file.canWrite()) {
      FilePermission permission = file.getPermission();
      if (permission != null) {
        FileLoadTask.checkReadWrite(file, permission);
      }
    }
    return SQLiteDatabase.openDatabase(file.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
  }
}
