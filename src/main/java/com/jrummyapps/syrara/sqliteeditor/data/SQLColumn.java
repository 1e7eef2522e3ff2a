/*
 * Holds one table column: its name, its position among the query's columns, and the cell of each
 * loaded row for that column, in row order. It can also be written to and rebuilt from a Parcel.
 */
package com.jrummyapps.syrara.sqliteeditor.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class SQLColumn implements Parcelable {

  public final ArrayList<SQLField> fields;

  public final String name;

  public final int index;

  protected SQLColumn(ArrayList<SQLField> fields,
                      String name,
                      int index) {
    this.fields = fields;
    this.name = name;
    this.index = index;
  }

  public int describeContents() {
    return 0;
  }

  /**
   * A presence byte goes first so a null fields list can be told apart from an empty one; the
   * Parcel constructor must read the values in this same order.
   */
  public void writeToParcel(Parcel dest, int flags) {
    if (fields == null) {
      dest.writeByte((byte) (0x00));
    } else {
      dest.writeByte((byte) (0x01));
      dest.writeList(fields);
    }
    dest.writeString(this.name);
    dest.writeInt(this.index);
  }

  protected SQLColumn(Parcel in) {
    if (in.readByte() == 0x01) {
      fields = new ArrayList<SQLField>();
      // The class loader lets the list items be rebuilt as SQLField.
      in.readList(fields, SQLField.class.getClassLoader());
    } else {
      fields = null;
    }
    this.name = in.readString();
    this.index = in.readInt();
  }

  public static final Parcelable.Creator<SQLColumn> CREATOR = new Parcelable.Creator<SQLColumn>() {
    public SQLColumn createFromParcel(Parcel source) {
      return new SQLColumn(source);
    }

    public SQLColumn[] newArray(int size) {
      return new SQLColumn[size];
    }
  };
}
