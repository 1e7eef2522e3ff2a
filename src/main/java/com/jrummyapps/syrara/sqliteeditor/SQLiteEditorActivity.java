/*
 * Shows one table of a SQLite database file as a grid split into pages, and lets the user edit a
 * row, view binary cells as images and export the table to CSV. LoadTableTask loads the table off
 * the main thread and builds the pages. showPage then creates the header and cell views for the
 * current page and posts layoutRunnable to match column widths and fade the grid in.
 * onScrollChanged keeps the header scroller and the two-way table scroller in step. Pages, table,
 * page index and scroll offsets go into the saved state, so recreation redraws without reloading.
 */
package com.jrummyapps.syrara.sqliteeditor;

import android.content.res.TypedArray;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.ViewCompat;

import com.valdaza.root.browserfree.R;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.filepicker.FileIntentPickerDialog;
import com.jrummyapps.android.widget.TwoDScrollView;
import com.jrummyapps.android.widget.photoview.PhotoView;
import com.jrummyapps.syrara.sqliteeditor.data.SQLColumn;
import com.jrummyapps.syrara.sqliteeditor.data.SQLField;
import com.jrummyapps.syrara.sqliteeditor.data.SQLTable;
import com.jrummyapps.syrara.sqliteeditor.data.SQLiteTableLoader;
import com.opencsv.CSVWriter;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import anim.ViewAnimation;

import app.delegate.BaseAppCompatActivity;

import app.util.BitmapUtils;
import app.util.ColorUtils;
import app.util.DisplayUtils;
import app.util.Logger;
import app.util.ToastUtils;

import database.DatabaseOpener;

import mg.FileBuilder;

public class SQLiteEditorActivity extends BaseAppCompatActivity
    implements TwoDScrollView.ScrollChangeListener, View.OnClickListener, SQLiteEditRowDialog.OnRowEditedListener
{

  private ObservableHorizontalScrollView columnsScroller;
  private TwoDScrollView tableScroller;
  private TableLayout tableLayout;
  private TableRow columnHeaderRow;
  private LocalFile sourceFile;
  private SQLTable sqlTable;
  /**
   * Last offsets of the table scroller. They survive page changes and recreation, and
   * layoutRunnable reapplies them.
   */
  private int lastX, lastY;
  private View tableContainer;
  private View progressView;
  private String tableName;
  /**
   * Primary theme color at 10% alpha, used for rows whose absolute row index is even.
   */
  private int stripeColor;
  /**
   * Half-open row ranges over sqlTable from buildPages, with at least one entry once loaded.
   * currentPage indexes into it.
   */
  private ArrayList<Page> pages;
  private int currentPage;

  /**
   * Widens each header or first-row cell to the larger of the two, so headers line up with their
   * columns. It then stretches the last column to fill the screen, restores the scroll position
   * and swaps the spinner for the table.
   */
  private final Runnable layoutRunnable = new Runnable() {
    public void run() {
      View firstRow = null;
      if (tableLayout.getChildCount() > 0) {
        firstRow = tableLayout.getChildAt(0);
      }
      int screenWidth = findViewById(android.R.id.content).getRootView().getWidth();
      final int columnCount = columnHeaderRow.getChildCount();
      int totalColumnWidth = 0;
      for (int i = 0; i < columnCount; i++) {
        View header = columnHeaderRow.getChildAt(i);
        View cell = firstRow != null ? ((TableRow) firstRow).getChildAt(i) : null;
        final int headerWidth = header.getWidth();
        final int cellWidth = cell != null ? cell.getWidth() : 0;
        // The wider of the two sets the column width, and the other view is widened to match. For
        // example, a header of 120 px and a cell of 80 px give 120, and that width is applied to
        // the cell. When the widths are equal, the cell gets its own width again.
        final int tempColumnWidth = cellWidth > headerWidth ? cellWidth : headerWidth;
        final View biggestCell = cellWidth > headerWidth ? header : cell;
        // The last column takes the width the earlier columns leave free, but never less than its
        // own. For example, with a screen of 1080, earlier columns totalling 900 and an own width
        // of 120, it gets 180. With no rows, cell is null, so earlier columns are left untouched
        // and only this stretch applies.
        if (i == columnCount - 1 && screenWidth > totalColumnWidth) {
          int columnWidth = screenWidth - totalColumnWidth;
          if (columnWidth < tempColumnWidth) {
            columnWidth = tempColumnWidth;
          }
          header.setLayoutParams(new TableRow.LayoutParams(columnWidth, TableRow.LayoutParams.WRAP_CONTENT));
          if (cell != null) cell.setLayoutParams(new TableRow.LayoutParams(columnWidth, TableRow.LayoutParams.WRAP_CONTENT));
        } else if (biggestCell != null) {
          biggestCell.setLayoutParams(new TableRow.LayoutParams(tempColumnWidth, TableRow.LayoutParams.WRAP_CONTENT));
        }
        totalColumnWidth = totalColumnWidth += tempColumnWidth;
      }

      // Reapplied once the new rows exist, so a page change or recreation keeps the previous
      // scroll position.
      if (lastX > 0 || lastY > 0) {
        tableScroller.scrollTo(lastX, lastY);
      }

      updateTitle();

      if (tableContainer.getVisibility() != View.VISIBLE) {
        ViewAnimation.FADE_IN.create().duration(750).playOn(tableContainer);
        tableContainer.setVisibility(View.VISIBLE);
      }

      // The spinner hides only after widths are set, so the grid is never shown before its columns
      // are matched.
      if (progressView.getVisibility() == View.VISIBLE) {
        ViewAnimation.FADE_OUT.create().duration(750).hideOnEnd().playOn(progressView);
      }
    }
  };

  @Override public int getActivityThemeResId() {
    return getThemeColors().getThemeResId();
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.rb_activity_sqlite_editor);

    sourceFile = getIntent().getParcelableExtra( "file");
    tableName = getIntent().getStringExtra("table_name");

    columnsScroller = (ObservableHorizontalScrollView) findViewById(R.id.sqlite_columns_scroller);
    tableScroller = (TwoDScrollView) findViewById(R.id.sqlite_scrollview);
    tableLayout = (TableLayout) findViewById(R.id.sqlite_table);
    columnHeaderRow = (TableRow) findViewById(R.id.sqlite_columns);
    tableContainer = findViewById( R.id.sqlite_table_layout);
    progressView = findViewById( R.id.pb_circle);

    columnHeaderRow.setBackgroundColor(getThemeColors().getPrimaryColor());
    stripeColor = ColorUtils.adjustAlpha(getThemeColors().getPrimaryColor(), 0.1f);

    // Both scrollers report to onScrollChanged, which moves the other one.
    tableScroller.setScrollChangeListner(this);
    columnsScroller.setScrollChangeListener(this);

    getSupportActionBar().setElevation(0);
    ViewCompat.setElevation(columnsScroller, 28);
    getSupportActionBar().setTitle( tableName);

    // A fresh start loads the table in the background. On recreation the table and pages come back
    // from the saved state instead of the database, unless the load had not finished yet.
    if (savedInstanceState == null || savedInstanceState.getParcelableArrayList("pages") == null || savedInstanceState.getParcelable("sqlTable") == null) {
      // LoadTableTask receives the path as params[0] and the table name as params[1].
      new LoadTableTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, sourceFile.path, tableName);
    } else {
      lastY = savedInstanceState.getInt("lastY", 0);
      lastX = savedInstanceState.getInt("lastX", 0);
      pages = savedInstanceState.getParcelableArrayList("pages");
      sqlTable = savedInstanceState.getParcelable("sqlTable");
      currentPage = savedInstanceState.getInt("currentPage");
      // buildPages always returns at least one page, so a saved page index has a page to show.
      showPage(pages.get(currentPage));
    }
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.rb_sqlite_editor, menu);
    return super.onCreateOptionsMenu(menu);
  }

  /**
   * Paging actions appear only with more than one page. pages is null before loading ends, so the
   * actions stay hidden until invalidateOptionsMenu runs this again.
   */
  @Override public boolean onPrepareOptionsMenu(Menu menu) {
    if (pages == null || pages.size() <= 1) {
      menu.findItem(R.id.action_next).setVisible(false);
      menu.findItem(R.id.action_previous).setVisible(false);
    } else {
      menu.findItem(R.id.action_next).setVisible(true);
      menu.findItem(R.id.action_previous).setVisible(true);
    }

    return super.onPrepareOptionsMenu(menu);
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.action_export:
        new ExportCsvTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return true;
      case R.id.action_next:
        showNextPage();
        return true;
      case R.id.action_previous:
        showPreviousPage();
        return true;
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * If the state is saved before loading ends, pages and sqlTable are null, and onCreate reloads
   * from the database.
   */
  @Override protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putInt("lastX", lastX);
    outState.putInt("lastY", lastY);
    outState.putParcelableArrayList("pages", pages);
    outState.putParcelable("sqlTable", sqlTable);
    outState.putInt("currentPage", currentPage);
  }

  private boolean scrollSyncing = true;

  // Scroll syncing is done like this: when one of the scroll views is scrolled, it
  // clears a boolean flag and then scrolls the other one, which in turn triggers
  // this method again; while the flag is cleared, that second call does not scroll back
  @Override public void onScrollChanged(View who, int newX, int newY, int oldX, int oldY) {
    // True only when the table scroller moved. Any other source is treated as the header scroller.
    final boolean xAxis = who instanceof TwoDScrollView;
    // only the table scroller's coordinates are remembered
    if (xAxis) {
      lastX = newX;
      lastY = newY;
    }
    if (scrollSyncing) {
      scrollSyncing = false; // this will prevent cyclic syncs
      // The header takes the table's x. When the header moves, the table takes its x but keeps
      // lastY, so sideways header drags never change the vertical position.
      if (xAxis)
        columnsScroller.scrollTo(newX, newY);
      else
        tableScroller.scrollTo(newX, lastY);
      scrollSyncing = true;
    }
  }

  /**
   * Writes a row edit to the database through sqlTable.updateRow. Only if some row was affected
   * does it copy the new values into the cached fields and the visible cells. rowRight serves as
   * the absolute row index, like the second entry of a cell tag.
   */
  @Override public void onRowEdited(List<String> columns, List<String> values, int rowLeft, int rowRight, boolean[] changes) {
    // Joins column names, then values, with spaces for the debug log only.
    StringBuilder sb = new StringBuilder();
    for (String column : columns) {
      sb.append(column);
      sb.append(' ');
    }
    for (String value : values) {
      sb.append(value);
      sb.append(' ');
    }
    Logger.debug("update for %d, %d: %s", rowLeft, rowRight, sb.toString());
    try {
      int affectedRows = sqlTable.updateRow(sourceFile.path, rowRight,
          columns.toArray(new String[columns.size()]),
          values.toArray(new String[0]));
      if (affectedRows > 0) {
        ToastUtils.show(R.string.updated);
      } else {
        ToastUtils.show(R.string.error);
      }
      Logger.debug("number of rows affected: %d", affectedRows);

      // and now, let's refresh the table
      if (affectedRows > 0) {
        // table rows on screen are relative to the start of the current page
        TableRow row = (TableRow) tableLayout.getChildAt(rowRight - pages.get(currentPage).start);
        // j walks values, which must hold one entry per true flag in changes, in column order. For
        // example, changes {false, true, true} sends values[0] to column 1 and values[1] to column
        // 2.
        int j = 0;
        for (int i = 0, len = changes.length; i < len; i++) {
          if (changes[i]) {
            String value = values.get(j);
            // The cached field is updated too, so page redraws, later edits and CSV export see the
            // new value.
            SQLField field = sqlTable.columns.get(i).fields.get(rowRight);
            field.setValue(value);
            TextView tv = (TextView) row.getChildAt(i);
            tv.setText(field.getTruncatedDisplayString(50));
            j++;
          }
        }
      }
    } catch (Exception e) {
      // Any exception from the update or the refresh is reported with its message instead of
      // propagating.
      ToastUtils.show("%s: %s", getString(R.string.error), e.getMessage());
    }
  }

  // cell clicked
  @Override public void onClick(View v) {
    // Tags hold {column, absolute row}, as set in showPage.
    int[] tag = (int[]) v.getTag();
    int left = tag[0];
    int right = tag[1];
    SQLField sqlField = sqlTable.columns.get(left).fields.get(right);
    // type 4 holds binary data, which is shown as an image
    if (sqlField.type != 4) {
      // Collects the clicked row's field from every column, in column order, for the edit dialog.
      ArrayList<SQLField> fields = new ArrayList<SQLField>();
      for (SQLColumn items : sqlTable.columns) {
        fields.add(items.fields.get(right));
      }
      SQLiteEditRowDialog.showEditDialog(this, right, left, sqlTable.getColumnNames(), fields);
    } else {
      Bitmap bm;
      try {
        // If the blob throws while decoding or decodes to null, nothing is shown.
        bm = BitmapUtils.decode((byte[]) sqlField.getValue());
        if (bm != null) {
          PhotoView imageView = new PhotoView(this);
          imageView.setImageBitmap(bm);
          new AlertDialog.Builder(this)
              .setView(imageView)
              .show();
        }
      } catch (Exception ignored) {
      }
    }
  }

  /**
   * Rebuilds the grid for one page. All rows are created first, because cells are added column by
   * column and each one must go into the row already made for it.
   */
  private void showPage(Page page) {
    tableLayout.removeAllViews();
    columnHeaderRow.removeAllViews();

    int padding_sm = DisplayUtils.dpToPx(5);
    int padding_lg = DisplayUtils.dpToPx(8);
    // Each cell gets the theme's selectable background for touch feedback. The array is recycled
    // after the last cell is built.
    TypedArray ta = obtainStyledAttributes(new int[]{ android.R.attr.selectableItemBackground });

    int k = 0;
    List<TableRow> rows = new ArrayList<TableRow>();

    for (int j = page.start; j < page.end; j++) {
      TableRow row = new TableRow(SQLiteEditorActivity.this);
      // Stripes follow the absolute row index, so a page that starts at an odd row begins
      // unstriped.
      if (j % 2 == 0) {
        row.setBackgroundColor(stripeColor);
      }
      rows.add(row);
      tableLayout.addView(row);
    }

    for (int j = 0, jlen = sqlTable.columns.size(); j < jlen; j++) {
      SQLColumn items = sqlTable.columns.get(j);
      // let's create headers
      TextView columnHeader = new TextView(SQLiteEditorActivity.this);
      columnHeader.setTextColor(Color.WHITE);
      columnHeader.setText(items.name);
      columnHeader.setPadding(padding_sm, padding_lg, padding_sm, padding_lg);

      columnHeaderRow.addView(columnHeader);

      for (k = page.start; k < page.end; k++) {
        SQLField field = items.fields.get(k);
        TextView tv = new TextView(SQLiteEditorActivity.this);
        tv.setSingleLine(true);
        tv.setPadding(padding_sm, padding_lg, padding_sm, padding_lg);
        tv.setText(field.getTruncatedDisplayString(50));
        // The tag lets onClick find the field: column j, absolute row k.
        tv.setTag(new int[]{j, k});
        tv.setClickable(true);
        tv.setOnClickListener(this);
        ViewCompat.setBackground(tv, ta.getDrawable(0));
        // Maps the absolute row to this page's list. For example, row 415 on a page starting at
        // 400 is rows.get(15).
        TableRow specificRow = rows.get(k - page.start);
        specificRow.addView(tv);
      }
    }
    ta.recycle();

    // Views just added have zero width until laid out, so width matching runs later from the
    // message queue.
    tableLayout.post(layoutRunnable);
  }

  /**
   * Splits the rows into pages of as many whole rows as fit in 1000 cells. For example, 12 columns
   * give 83 rows per page (996 cells), so 500 rows become six pages of 83 and a last page of [498,
   * 500). A table with no rows gets one empty page.
   */
  private ArrayList<Page> buildPages(SQLTable sqlTable) {
    ArrayList<Page> pages = new ArrayList<Page>();
    int numColumns = sqlTable.columns.size();
    int numRows = sqlTable.rowCount;
    int plenty  = 1000;

    if (numRows == 0) {
      pages.add(new Page(0, 0));
      return pages;
    }

    int totalCells = 0, pageSize = 0;
    for (int i = 0; i < numRows; i++) {
      totalCells += numColumns;
      // The pageSize == 0 test keeps at least one row per page, so 2000 columns give one-row
      // pages. With zero columns the total stays 0 and all rows share one page.
      if (totalCells <= plenty || pageSize == 0) {
        pageSize++;
      }
    }

    int rowCount = 0;
    // Cuts [i, i + pageSize) ranges and clips the last one at numRows. The break stops the loop
    // from adding an empty final page when pageSize divides numRows. For example, 200 rows at 100
    // per page give exactly [0, 100) and [100, 200).
    for (int i = 0; i <= numRows; i += pageSize) {
      rowCount += pageSize;
      pages.add(new Page(i, Math.min(numRows, rowCount)));
      if (rowCount >= numRows) break;
    }

    return pages;
  }

  /**
   * Swaps the page in the fade-out's end callback, while the grid is hidden. The fade-in is
   * delayed by 500 ms so it starts as the fade-out ends, and layoutRunnable later hides the
   * spinner. Stepping past the last page wraps to the first.
   */
  private void showNextPage() {
    progressView.setVisibility(View.VISIBLE);
    ViewAnimation.FADE_IN.create().duration(100).playOn(progressView);
    ViewAnimation.FADE_OUT.create().duration(500).listener(new ViewAnimation.Listener() {
      @Override public void onEnd(ViewAnimation.Event p) {
        currentPage++;
        if (currentPage == pages.size()) {
          currentPage = 0;
        }
        showPage(pages.get(currentPage));
      }
    }).playOn(tableContainer);
    ViewAnimation.FADE_IN.create().delay(500).duration(500).playOn(tableContainer);
  }

  /**
   * Same sequence as showNextPage, but stepping back and wrapping from the first page to the last.
   */
  private void showPreviousPage() {
    progressView.setVisibility(View.VISIBLE);
    ViewAnimation.FADE_IN.create().duration(100).playOn(progressView);
    ViewAnimation.FADE_OUT.create().duration(500).listener(new ViewAnimation.Listener() {
      @Override public void onEnd(ViewAnimation.Event p) {
        currentPage--;
        if (currentPage < 0) {
          currentPage = pages.size() - 1;
        }
        showPage(pages.get(currentPage));
      }
    }).playOn(tableContainer);
    ViewAnimation.FADE_IN.create().delay(500).duration(500).playOn(tableContainer);
  }

  /**
   * The title is HTML so the page counter can be smaller and lighter. The counter is 1-based and
   * added only when there are several pages.
   */
  private void updateTitle() {
    String title = tableName;
    if (pages.size() > 1) title += String.format(Locale.ENGLISH,
        " <font color='#e1e1e1'><small><small>page %d of %d</small></small></font>",
        currentPage + 1, pages.size());
    getSupportActionBar().setTitle(Html.fromHtml(title));
  }

  /**
   * Half-open range [start, end) of absolute row indexes into every column's fields.
   */
  private static final class Page implements Parcelable {

    @Override
    public int describeContents() {
      return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      // Written as start then end, and the Parcel constructor reads them in that same order.
      dest.writeInt(start);
      dest.writeInt(end);
    }

    public static final Parcelable.Creator<Page> CREATOR = new Parcelable.Creator<Page>() {
      @Override
      public Page createFromParcel(Parcel in) {
        return new Page(in);
      }

      @Override
      public Page[] newArray(int size) {
        return new Page[size];
      }
    };

    private final int start;
    private final int end;

    private Page(int start, int end) {
      this.start = start;
      this.end = end;
    }

    private Page(Parcel parcel) {
      this.start = parcel.readInt();
      this.end = parcel.readInt();
    }
  }

  /**
   * Writes the whole table, not just the shown page, to the table's name plus .csv in the external
   * storage root. The file starts with a header row of column names, followed by one line per row
   * of untruncated display strings. Any failure returns null and shows a toast; on success the
   * file opens in FileIntentPickerDialog.
   */
  private final class ExportCsvTask extends AsyncTask<Void, Void, LocalFile> {

    @Override protected LocalFile doInBackground(Void... params) {
      File storage = android.os.Environment.getExternalStorageDirectory();
      File file = new File(storage, sqlTable.tableName + ".csv");
      LocalFile localFile = new LocalFile(FileBuilder.of(file).build());

      try {
        localFile.createNewFile();
        CSVWriter writer = new CSVWriter( new FileWriter(localFile));
        writer.writeNext(sqlTable.getColumnNames());

        int columns = sqlTable.columns.size();
        for (int i = 0; i < sqlTable.rowCount; i++) {
          SQLField[] fields = new SQLField[columns];
          String[] row = new String[columns];

          for (int j = 0; j < columns; j++) {
            SQLField field = sqlTable.columns.get(j).fields.get(i);
            fields[j] = field;
            row[j] = field.getDisplayString();
          }

          writer.writeNext(row);
        }

        writer.close();

      } catch (Exception e) {
        Logger.debug("Error exporting %s to CSV", e, sqlTable.tableName);
        localFile = null;
      }

      return localFile;
    }

    @Override protected void onPostExecute(LocalFile csvFile) {
      if (csvFile != null) {
        FileIntentPickerDialog.builder(csvFile).show(SQLiteEditorActivity.this);
      } else {
        ToastUtils.show("Error creating CSV file");
      }
    }
  }

  /**
   * Any exception while opening or loading yields null, which closes the activity. pages is
   * assigned here, before returning, so it is ready when onPostExecute runs on the main thread.
   */
  private final class LoadTableTask extends AsyncTask<String, Void, SQLTable> {

    @Override protected SQLTable doInBackground(String... params){
      try {
        SQLiteDatabase db = new DatabaseOpener(new LocalFile(params[0])).openDatabase();
        SQLTable sqlTable = SQLiteTableLoader.loadTable(db, params[1]);
        pages = buildPages(sqlTable);
        return sqlTable;

      } catch (Exception ignored) {
      }
      return null;
    }

    @Override protected void onPostExecute(SQLTable sqlTable) {
      if (sqlTable == null) {
        finish();
      } else {
        SQLiteEditorActivity.this.sqlTable = sqlTable;
        showPage(pages.get(0));
        // Re-runs onPrepareOptionsMenu now that pages is known, so the paging actions can appear.
        invalidateOptionsMenu();
      }
    }
  }
}
