/*
 * Holds a numeric uid with a name and an optional Uri, and makes them parcelable for passing
 * between components.
 */
package com.jrummyapps.android.fileproperties.models;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class Uid implements Parcelable {

  public final int uid;
  public final String name;
  public final Uri uri;

  /**
   * Leaves uri null; writeParcelable and readParcelable carry that null through.
   */
  public Uid(int uid, String name) {
    this(uid, name, null);
  }

  public Uid(int uid, String name, Uri uri) {
    this.uid = uid;
    this.name = name;
    this.uri = uri;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Written as name, uid, uri, which differs from field order. The Parcel constructor must read
    // in this order.
    dest.writeString(this.name);
    dest.writeInt(this.uid);
    dest.writeParcelable(this.uri, 0);
  }

  protected Uid(Parcel in) {
    this.name = in.readString();
    this.uid = in.readInt();
    this.uri = in.readParcelable(Uri.class.getClassLoader());
  }

  public static final Parcelable.Creator<Uid> CREATOR = new Parcelable.Creator<Uid>() {
    @Override
    public Uid createFromParcel(Parcel source) {return new Uid(source);}

    @Override
    public Uid[] newArray(int size) {return new Uid[size];}
  };
}
