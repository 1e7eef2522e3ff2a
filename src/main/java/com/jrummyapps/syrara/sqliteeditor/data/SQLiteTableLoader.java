/*
 * Reads up to rowLimit rows of a table into an SQLTable. It first reads every cell into one flat
 * list, row by row, and then groups the cells by column name. As a result each column's fields
 * list holds its cells in row order, and position r in every column belongs to row r.
 */
package com.jrummyapps.syrara.sqliteeditor.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SQLiteTableLoader {

  /**
   * This is public and static, so changing it affects every later load; the row count stored in
   * the table is never above this limit.
   */
  public static int rowLimit = 10000;

  public static SQLTable loadTable(SQLiteDatabase db, String tableName) {
    List<SQLField> sqlFields = new ArrayList<SQLField>();
    // The table name is put in double quotes with any quote inside it doubled.
    Cursor cursor = db.rawQuery(String.format(Locale.ENGLISH, "SELECT %s FROM \"%s\" LIMIT %d", "*", tableName.replace("\"", "\"\""), rowLimit), null);

    ArrayList<SQLColumn> columns = new ArrayList<SQLColumn>();
    String[] columnNames = cursor.getColumnNames();
    int rowCount = cursor.getCount();

    // An empty table skips this loop and still yields every column name, each with an empty fields
    // list.
    if (cursor.moveToFirst()) {
      do {
        for (String name : columnNames) {
          int index = cursor.getColumnIndex(name);
          // The type is read for each cell because SQLite lets cells in one column hold different
          // types.
          int type = cursor.getType(index);
          Object value = null;
          if (type == Cursor.FIELD_TYPE_NULL) {
            value = null;
          } else if (type == Cursor.FIELD_TYPE_INTEGER) {
            // Integers are read as Long and floats through getDouble, so float values are held as
            // Double, as SQLite stores them.
            value = cursor.getLong(index);
          } else if (type == Cursor.FIELD_TYPE_FLOAT) {
            value = cursor.getDouble(index);
          } else if (type == Cursor.FIELD_TYPE_STRING) {
            value = cursor.getString(index);
          } else if (type == Cursor.FIELD_TYPE_BLOB) {
            value = cursor.getBlob(index);
          }
          sqlFields.add(new SQLField(name, index, type, value));
        }
      } while (cursor.moveToNext());
    }

    int x = 0;
    for (String name : columnNames) {
      ArrayList<SQLField> fields = new ArrayList<SQLField>();
      for (SQLField field : sqlFields) {
        if (field.name.equals(name)) {
          fields.add(field);
        }
      }
      // x is the column's position in the result and is stored as the column's index.
      columns.add(new SQLColumn(fields, name, x));
      x++;
    }

    cursor.close();

    return new SQLTable(columns, tableName, rowCount);
  }
}
