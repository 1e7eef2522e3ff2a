/*
 * Holds a loaded table as its columns, name and row count, and writes edits to one row back to the
 * database file. updateRow turns the loaded values of the chosen row into a WHERE clause with
 * buildWhereClause, converts the new values with toContentValues, and runs the update. It reports
 * the count only when the opener saves the file. The table is written to a Parcel with the same
 * presence-byte layout as SQLColumn.
 */
package com.jrummyapps.syrara.sqliteeditor.data;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.jrummyapps.android.files.LocalFile;

import java.util.ArrayList;
import java.util.List;

import database.DatabaseOpener;

public class SQLTable implements Parcelable {

  public final ArrayList<SQLColumn> columns;

  public final String tableName;

  public final int rowCount;

  protected SQLTable(ArrayList<SQLColumn> columns, String tableName, int rowCount) {
    this.columns = columns;
    this.tableName = tableName;
    this.rowCount = rowCount;
  }

  // Text values are bound as arguments so quotes in them cannot break the statement.
  private String buildWhereClause(int row, List<String> whereArgs) {
    StringBuilder builder = new StringBuilder();
    for (SQLColumn c : columns) {
      SQLField field = c.fields.get(row);
      String text = field.getDisplayString();
      // Cells shown as empty, null or (data) are left out, so null and blob cells never limit the
      // match, and a text cell that holds exactly null is left out too. For example, id 5, name
      // O'Brien and a blob column give "id = 5 AND name = ?" with the argument O'Brien.
      if (!TextUtils.isEmpty(text) && !text.equals("null") && !text.equals("(data)")) {
        if (builder.length() > 0) {
          builder.append(" AND ");
        }
        if (field.value instanceof Number) {
          builder.append(c.name + " = " + field.value);
        } else {
          builder.append(c.name + " = ?");
          whereArgs.add(String.valueOf(field.value));
        }
      }
    }
    return builder.toString();
  }

  /**
   * Each value is put with the ContentValues overload for its runtime type, so a Long stays an
   * integer and a String stays text. A value of any other type adds no entry for its key. Keys and
   * values are read in pairs, so values must be at least as long as keys.
   */
  public ContentValues toContentValues(String[] keys, Object[] values) {
    final ContentValues contentValues = new ContentValues();
    for (int i = 0; i < keys.length; i++) {
      final Object data = values[i];
      final String key = keys[i];
      if (data == null) {
        contentValues.putNull(key);
      } else if (data instanceof Boolean) {
        contentValues.put(key, (Boolean) data);
      } else if (data instanceof Byte) {
        contentValues.put(key, (Byte) data);
      } else if (data instanceof byte[]) {
        contentValues.put(key, (byte[]) data);
      } else if (data instanceof Double) {
        contentValues.put(key, (Double) data);
      } else if (data instanceof Float) {
        contentValues.put(key, (Float) data);
      } else if (data instanceof Integer) {
        contentValues.put(key, (Integer) data);
      } else if (data instanceof Long) {
        contentValues.put(key, (Long) data);
      } else if (data instanceof Short) {
        contentValues.put(key, (Short) data);
      } else if (data instanceof String) {
        contentValues.put(key, (String) data);
      }
    }
    return contentValues;
  }

  /**
   * The names follow the order of columns, which is the order the loader's query returned them.
   */
  public String[] getColumnNames() {
    String[] columnNames = new String[columns.size()];
    for (int i = 0; i < columnNames.length; i++) {
      columnNames[i] = columns.get(i).name;
    }
    return columnNames;
  }

  /**
   * row is a position in the loaded fields. Every table row whose values match that loaded row's
   * values is updated, and the count of updated rows is returned. A row with no cell to match on
   * is not updated (an empty WHERE would update every row).
   */
  public int updateRow(String databasePath, int row, String[] columnNames, Object[] values) {
    List<String> whereArgs = new ArrayList<String>();
    String where = buildWhereClause(row, whereArgs);
    if (where.isEmpty()) {
      return 0;
    }
    DatabaseOpener opener = new DatabaseOpener(new LocalFile(databasePath));
    SQLiteDatabase db = opener.openDatabase();
    ContentValues contentValues = toContentValues(columnNames, values);
    // The table name is put in double quotes with any quote inside it doubled, so a"b becomes
    // "a""b".
    int count = db.update("\"" + tableName.replace("\"", "\"\"") + "\"", contentValues, where, whereArgs.toArray(new String[0]));
    // The count is returned only when the opener saves the file; otherwise the result is 0.
    return opener.save() ? count : 0;
  }

  public int describeContents() {
    return 0;
  }

  public void writeToParcel(Parcel dest, int flags) {
    if (columns == null) {
      dest.writeByte((byte) (0x00));
    } else {
      dest.writeByte((byte) (0x01));
      dest.writeList(columns);
    }
    dest.writeString(this.tableName);
    dest.writeInt(this.rowCount);
  }

  /**
   * Reads fields in the order writeToParcel writes them: the presence byte with the columns, then
   * the name, then the row count.
   */
  @SuppressWarnings("unchecked")
  protected SQLTable(Parcel in) {
    if (in.readByte() == 0x01) {
      columns = new ArrayList<SQLColumn>();
      in.readList(columns, SQLColumn.class.getClassLoader());
    } else {
      columns = null;
    }
    this.tableName = in.readString();
    this.rowCount = in.readInt();
  }

  public static final Parcelable.Creator<SQLTable> CREATOR = new Parcelable.Creator<SQLTable>() {
    public SQLTable createFromParcel(Parcel source) {
      return new SQLTable(source);
    }

    public SQLTable[] newArray(int size) {
      return new SQLTable[size];
    }
  };
}
