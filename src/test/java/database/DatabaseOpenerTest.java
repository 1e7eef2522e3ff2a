package database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jrummyapps.android.files.LocalFile;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The root path of the SQLite editor: another app's database goes through su (stubs/bin/su). */
@RunWith(RobolectricTestRunner.class)
public class DatabaseOpenerTest {

  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void unreadableDatabaseIsEditedInACopyAndWrittenBackThroughSu() throws Exception {
    File file = new File(tmp.getRoot(), "other.db");
    SQLiteDatabase original = SQLiteDatabase.openOrCreateDatabase(file, null);
    original.execSQL("CREATE TABLE t (name TEXT)");
    original.execSQL("INSERT INTO t VALUES ('before')");
    original.close();
    // The tests run as root, to whom every file is readable: this file plays another app's.
    LocalFile foreign = new LocalFile(file) {
      @Override public boolean canRead() {
        return false;
      }
    };

    DatabaseOpener opener = new DatabaseOpener(foreign);
    SQLiteDatabase db = opener.openDatabase();
    assertNotEquals(file.getPath(), db.getPath());
    db.execSQL("UPDATE t SET name = 'after'");
    assertTrue(opener.save());

    SQLiteDatabase check = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
    Cursor c = check.rawQuery("SELECT name FROM t", null);
    c.moveToFirst();
    assertEquals("after", c.getString(0));
    c.close();
    check.close();
  }
}
