/*
 * Builds real SQLite files and drives the editor the way a user reaches it. SQLiteTableActivity
 * lists the tables of a database opened by file Uri, a tap starts SQLiteEditorActivity, and the
 * table's rows load in the background into a TableLayout. Edits go through a row dialog and are
 * checked on screen and by reading the file back over a separate read-only connection. waitFor
 * bridges the background loading by idling the main looper until a condition holds. Two tests go
 * below the screens: one calls SQLTable.updateRow directly, one saves instance state before
 * loading finishes.
 */
package com.jrummyapps.syrara.sqliteeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ListFragment;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.syrara.sqliteeditor.data.SQLTable;
import com.jrummyapps.syrara.sqliteeditor.data.SQLiteTableLoader;
import com.squareup.picasso.PicassoProvider;
import com.valdaza.root.browserfree.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The SQLite editor as the open-with sheet starts it for a database file (the premium gate sits in
 * the sheet; this starts the gated activity directly).
 */
@RunWith(RobolectricTestRunner.class)
public class SQLiteEditorActivityTest {

  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Polls up to 500 times with 10 ms sleeps, about 5 seconds, idling the main looper each round so
   * results posted from background threads get delivered. On timeout it returns quietly and leaves
   * the failure to the caller's asserts; the last idle runs what the final round posted.
   */
  private static void waitFor(BooleanSupplier condition) throws InterruptedException {
    for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
    shadowOf(Looper.getMainLooper()).idle();
  }

  private File database(String name, String... statements) throws Exception {
    File file = tmp.newFile(name);
    // TemporaryFolder creates an empty file to reserve the name; deleting it lets SQLite create
    // the database file itself.
    file.delete();
    SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
    for (String sql : statements) {
      db.execSQL(sql);
    }
    db.close();
    return file;
  }

  private File makeDatabase() throws Exception {
    return database("shop.db", "CREATE TABLE fruit (id INTEGER, name TEXT, price REAL)",
        "INSERT INTO fruit VALUES (1, 'apple', 0.25), (2, 'pear', 0.123456789), (3, 'plum', 0.25)");
  }

  private static List<String> query(File file, String sql) {
    // A separate read-only connection, closed after use, so the check sees what the editor wrote
    // to the file.
    SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
    Cursor c = db.rawQuery(sql, null);
    List<String> rows = new ArrayList<>();
    while (c.moveToNext()) {
      // Only the first column is kept, as a string; every query here selects one column.
      rows.add(c.getString(0));
    }
    c.close();
    db.close();
    return rows;
  }

  /** Opens the database, taps the table in the list and starts the editor the tap asks for. */
  private SQLiteEditorActivity openTable(File file, String table) throws Exception {
    SQLiteTableActivity tables = Robolectric.buildActivity(SQLiteTableActivity.class,
        new Intent(Intent.ACTION_VIEW, Uri.fromFile(file))).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    ListFragment list = (ListFragment) tables.getFragmentManager().findFragmentById(android.R.id.content);
    ListAdapter names = list.getListAdapter();
    int position = -1;
    // The adapter's items are table names. The loop scans them all and keeps the last match, and
    // -1 left at the end means the table is not listed.
    for (int i = 0; i < names.getCount(); i++) {
      if (table.equals(names.getItem(i))) {
        position = i;
      }
    }
    assertTrue("the table is listed", position >= 0);
    list.getListView().performItemClick(null, position, position);
    Intent started = shadowOf(tables).getNextStartedActivity();
    // The tap only records the intent; the editor is built from it here, and its rows load in the
    // background, hence the wait below.
    SQLiteEditorActivity editor = Robolectric.buildActivity(SQLiteEditorActivity.class, started).setup().get();
    TableLayout rows = editor.findViewById(R.id.sqlite_table);
    waitFor(() -> rows.getChildCount() > 0);
    return editor;
  }

  private static TextView cell(SQLiteEditorActivity editor, int row, int column) {
    TableLayout rows = editor.findViewById(R.id.sqlite_table);
    // In the fruit table, row 1 column 1 holds "pear", so rows count data records from 0 and
    // columns follow the table's order.
    return (TextView) ((TableRow) rows.getChildAt(row)).getChildAt(column);
  }

  /** Taps the cell, types the name into the row dialog and presses OK. */
  private static void editName(SQLiteEditorActivity editor, int row, int column, String text) {
    cell(editor, row, column).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    // The row dialog's name field is found by its tag.
    EditText name = dialog.getWindow().getDecorView().findViewWithTag("name");
    name.setText(text);
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void listsTablesAndEditsOnlyTheTappedRow() throws Exception {
    File file = makeDatabase();
    SQLiteEditorActivity editor = openTable(file, "fruit");
    assertEquals("pear", cell(editor, 1, 1).getText().toString());

    editName(editor, 1, 1, "quince");

    assertEquals("quince", cell(editor, 1, 1).getText().toString());
    // Only the tapped row changed on disk; apple and plum keep their names.
    assertEquals(List.of("apple", "quince", "plum"), query(file, "SELECT name FROM fruit ORDER BY id"));
  }

  @Test
  public void exportsTheTableAsCsvAndOffersIt() throws Exception {
    File file = makeDatabase();
    SQLiteEditorActivity editor = openTable(file, "fruit");
    // Android installs the manifest's providers at start; Picasso (the sheet's icons) gets its
    // context from its own.
    Robolectric.setupContentProvider(PicassoProvider.class);

    shadowOf(editor).clickMenuItem(R.id.action_export);
    File csv = new File(Environment.getExternalStorageDirectory(), "fruit.csv");
    // The wait ends when the share sheet's dialog appears, and the CSV is read only after that.
    waitFor(() -> ShadowDialog.getLatestDialog() != null);

    // Every field is quoted, the first line holds the column names, each line ends with "\n", and
    // 0.123456789 comes out exactly as stored.
    assertEquals("\"id\",\"name\",\"price\"\n\"1\",\"apple\",\"0.25\"\n\"2\",\"pear\",\"0.123456789\"\n"
        + "\"3\",\"plum\",\"0.25\"\n", new String(Files.readAllBytes(csv.toPath()), StandardCharsets.UTF_8));
    Dialog sheet = ShadowDialog.getLatestDialog();
    assertTrue(sheet.isShowing());
  }

  @Test
  public void rowWithNothingToMatchOnIsNotUpdated() throws Exception {
    File file = tmp.newFile("blank.db");
    file.delete();
    SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
    db.execSQL("CREATE TABLE t (a TEXT, b TEXT)");
    // Row 0 is all NULL, so there is no value it could be matched by in an update.
    db.execSQL("INSERT INTO t VALUES (NULL, NULL), ('x', 'y')");
    SQLTable table = SQLiteTableLoader.loadTable(db, "t");
    db.close();

    // Asks to set a to "z" in row 0; the result is the number of rows changed.
    int updated = table.updateRow(file.getPath(), 0, new String[] {"a"}, new Object[] {"z"});

    assertEquals(0, updated);
    // "x" is the only non-null a, so no row received "z", the ('x','y') row included.
    assertEquals(List.of("x"), query(file, "SELECT a FROM t WHERE a IS NOT NULL"));
  }

  @Test
  public void tableNamedWithASpaceOpensAndSavesAnEditedRow() throws Exception {
    // The space means the table name has to be quoted in SQL.
    File file = database("garden.db", "CREATE TABLE \"my fruit\" (name TEXT)",
        "INSERT INTO \"my fruit\" VALUES ('apple'), ('pear')");

    SQLiteEditorActivity editor = openTable(file, "my fruit");
    assertFalse("the table opens", editor.isFinishing());
    editName(editor, 1, 0, "quince");

    assertEquals("quince", cell(editor, 1, 0).getText().toString());
    // With rowid order, the second row is the one edited in the dialog.
    assertEquals(List.of("apple", "quince"), query(file, "SELECT name FROM \"my fruit\" ORDER BY rowid"));
  }

  @Test
  public void recreatedBeforeTheLoadFinishedLoadsTheTable() throws Exception {
    File file = makeDatabase();
    // openTable runs here only to get the intent the tap produces.
    Intent intent = openTable(file, "fruit").getIntent();
    // Saved right after onCreate, while the table is still loading in the background.
    ActivityController<SQLiteEditorActivity> first = Robolectric.buildActivity(SQLiteEditorActivity.class, intent).create();
    Bundle state = new Bundle();
    first.saveInstanceState(state);
    // The table has not loaded yet, so nothing is stored under "sqlTable"; the editor restored
    // from this state must load the table itself.
    assertNull(state.getParcelable("sqlTable"));

    SQLiteEditorActivity editor = Robolectric.buildActivity(SQLiteEditorActivity.class, intent).setup(state).get();
    TableLayout rows = editor.findViewById(R.id.sqlite_table);
    waitFor(() -> rows.getChildCount() > 0);

    assertEquals("pear", cell(editor, 1, 1).getText().toString());
  }
}
