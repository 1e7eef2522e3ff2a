/*
 * Holds one loaded table cell: its column name and index, its Cursor type constant, and its value,
 * which the loader stores as Long, Double, String, byte[] or null. It turns the value into display
 * text, converts edited strings back to the column's type, and can be written to and rebuilt from
 * a Parcel.
 */
package com.jrummyapps.syrara.sqliteeditor.data;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import app.util.Logger;

public class SQLField implements Parcelable {

  public final int index;

  public final String name;

  public final int type;

  Object value;

  protected SQLField(String name,
                     int index,
                     int type,
                     Object value) {
    this.name = name;
    this.index = index;
    this.type = type;
    this.value = value;
  }

  /**
   * A blob shows as (data) and a null value as null; SQLTable's WHERE builder relies on these
   * exact words to skip such cells.
   */
  public String getDisplayString() {
    String text;
    if (value == null) {
      text = "null";
    } else {
      switch (type) {
        case Cursor.FIELD_TYPE_STRING:
          text = (String) value;
          break;
        case Cursor.FIELD_TYPE_INTEGER:
        case Cursor.FIELD_TYPE_FLOAT:
          text = value.toString();
          break;
        case Cursor.FIELD_TYPE_NULL:
          text = "null";
          break;
        case Cursor.FIELD_TYPE_BLOB:
          text = "(data)";
          break;
        default:
          text = value.toString();
      }
    }
    return text;
  }

  /**
   * Leaves room for the three dots: with maxLength 10, a 12 character text gives its first 7
   * characters plus ..., 10 characters in all.
   */
  public String getTruncatedDisplayString(int maxLength) {
    String display = getDisplayString();
    if (maxLength < 4) {
      throw new IllegalArgumentException("Minimum maxLength is 4");
    }
    if (display.length() <= maxLength) {
      return display;
    } else {
      return display.substring(0, maxLength - 3) + "...";
    }
  }

  public int describeContents() {
    return 0;
  }

  public Object getValue() {
    return value;
  }

  /**
   * For a numeric column, a String is parsed to Integer or Double, and if parsing fails the String
   * itself is stored. A String sent to a blob column is ignored and the value stays the same;
   * non-String values are stored as given.
   */
  public void setValue(Object value) {
    if (value instanceof String) {
      try {
        String stringValue = String.valueOf(value);
        if (type == Cursor.FIELD_TYPE_INTEGER) {
          value = Integer.parseInt(stringValue);
        } else if (type == Cursor.FIELD_TYPE_FLOAT) {
          value = Double.parseDouble(stringValue);
        } else if (type == Cursor.FIELD_TYPE_BLOB) {
          return;
        }
      } catch (NumberFormatException e) {
        Logger.debug(e, "Cannot set field to %s when the type is %d", value, type);
      }
    }
    this.value = value;
  }

  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.name);
    dest.writeInt(this.index);
    dest.writeInt(this.type);
    // writeValue records the value's runtime type, so the Parcel constructor gets back the same
    // kind of object.
    dest.writeValue(this.value);
  }

  protected SQLField(Parcel in) {
    this.name = in.readString();
    this.index = in.readInt();
    this.type = in.readInt();
    this.value = in.readValue(Object.class.getClassLoader());
  }

  public static final Parcelable.Creator<SQLField> CREATOR = new Parcelable.Creator<SQLField>() {
    public SQLField createFromParcel(Parcel source) {
      return new SQLField(source);
    }

    public SQLField[] newArray(int size) {
      return new SQLField[size];
    }
  };
}
