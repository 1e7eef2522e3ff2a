/*
 * Pairs an Android PermissionInfo with its label and description, both resolved through a
 * PackageManager when the object is built. All three are written to a Parcel, so the resolved text
 * travels without another lookup.
 */
package com.jrummyapps.android.fileproperties.models;

import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Parcel;
import android.os.Parcelable;

public class AppPermission implements Parcelable {

  public final PermissionInfo info;
  public final String label;
  public final String description;

  public AppPermission(PermissionInfo info, PackageManager pm) {
    this.info = info;
    // Label and description are turned into plain Strings once here, so the PackageManager is not
    // kept.
    this.label = info.loadLabel(pm).toString();
    this.description = info.loadDescription(pm).toString();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The order is info, label, then description. The Parcel constructor must read in the same
    // order.
    dest.writeParcelable(this.info, 0);
    dest.writeString(this.label);
    dest.writeString(this.description);
  }

  protected AppPermission(Parcel in) {
    this.info = in.readParcelable(PermissionInfo.class.getClassLoader());
    this.label = in.readString();
    this.description = in.readString();
  }

  public static final Parcelable.Creator<AppPermission> CREATOR = new Parcelable.Creator<AppPermission>() {
    @Override
    public AppPermission createFromParcel(Parcel source) {
      return new AppPermission(source);
    }

    @Override
    public AppPermission[] newArray(int size) {
      return new AppPermission[size];
    }
  };
}
