/*
 * Holds a titled text value and makes it parcelable. title can be changed later, while
 * originalTitle keeps the title given at construction.
 */
package com.jrummyapps.android.fileproperties.models;

import android.os.Parcel;
import android.os.Parcelable;

import app.core.AppContext;

public class FileMeta implements Parcelable {

  public String title;
  public final String originalTitle;
  public final String value;

  /**
   * Resolves the title from a string resource through the application context.
   */
  public FileMeta(int titleRes, String value) {
    this(AppContext.getContext().getString(titleRes), value);
  }

  public FileMeta(String title, String value) {
    // Both titles start equal; only title may change afterwards.
    this.originalTitle = this.title = title;
    this.value = value;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The Parcel constructor reads the fields back in this same order.
    dest.writeString(this.title);
    dest.writeString(this.originalTitle);
    dest.writeString(this.value);
  }

  protected FileMeta(Parcel in) {
    this.title = in.readString();
    this.originalTitle = in.readString();
    this.value = in.readString();
  }

  public static final Parcelable.Creator<FileMeta> CREATOR = new Parcelable.Creator<FileMeta>() {
    @Override
    public FileMeta createFromParcel(Parcel source) {
      return new FileMeta(source);
    }

    @Override
    public FileMeta[] newArray(int size) {
      return new FileMeta[size];
    }
  };
}
