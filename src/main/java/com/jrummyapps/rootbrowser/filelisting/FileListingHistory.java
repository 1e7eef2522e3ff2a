/*
 * Keeps a stack of visited FileProxy locations and a GridView scroll snapshot for each, keyed by
 * proxy class name and path. save pushes a file and records the grid's state. pop returns the most
 * recent entry, and restore reapplies a saved snapshot or scrolls back to the top before invoking
 * the callback. The whole history can be written to a Parcel and rebuilt through CREATOR.
 */
package com.jrummyapps.rootbrowser.filelisting;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.GridView;

import androidx.annotation.NonNull;

import com.jrummyapps.android.files.FileProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

final class FileListingHistory implements Parcelable {

  /**
   * Entries outlive pop and are removed only by forget, so saving the same key again overwrites
   * the old state.
   */
  private final HashMap<String, ScrollState> scrollStates = new HashMap<>();
  private final ArrayList<FileProxy> history = new ArrayList<>();

  FileListingHistory() {
  }

  private String keyFor(@NonNull FileProxy file) {
    // Including the class name keeps two proxy types with the same path from sharing a scroll
    // state.
    return String.format("%s:%s", file.getClass().getName(), file.getPath());
  }

  void forget(FileProxy file) {
    if (file == null) {
      return;
    }
    scrollStates.remove(keyFor(file));
  }

  /**
   * Last in, first out; returns null when empty.
   */
  FileProxy pop() {
    if (history.isEmpty()) {
      return null;
    }
    FileProxy file = history.get(history.size() - 1);
    history.remove(history.size() - 1);
    return file;
  }

  void restore(final FileProxy file, final GridView grid, final RestoreCallback callback) {
    if (file == null) {
      return;
    }
    ScrollState scrollState = scrollStates.get(keyFor(file));
    if (scrollState != null) {
      grid.onRestoreInstanceState(scrollState.listState);
      // If the restored state leaves the grid past the saved position, the adapter is reset and
      // the grid jumps there directly, so a saved 40 showing as 60 becomes setSelection(40).
      if (grid.getFirstVisiblePosition() > scrollState.position) {
        grid.setAdapter(grid.getAdapter());
        grid.setSelection(scrollState.position);
      }
      // In this branch the callback runs synchronously. In the other it runs after the posted
      // delay.
      callback.onRestored();
    } else {
      // With no saved state, the adapter is reset and position 0 is selected 10 ms later on the
      // grid's message queue.
      grid.setAdapter(grid.getAdapter());
      grid.postDelayed(new Runnable() {
        @Override
        public void run() {
          grid.setSelection(0);
          callback.onRestored();
        }
      }, 10);
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  void save(FileProxy file, GridView view) {
    if (file != null) {
      // A null file is ignored. Otherwise the state is overwritten, and the file is appended even
      // if it is already in history.
      scrollStates.put(keyFor(file), new ScrollState(view.onSaveInstanceState(), view.getFirstVisiblePosition()));
      history.add(file);
    }
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Writes the count, then key and state pairs, then a bundle holding history; the Parcel
    // constructor reads in the same order.
    dest.writeInt(scrollStates.size());
    for (Map.Entry<String, ScrollState> entry : scrollStates.entrySet()) {
      dest.writeString(entry.getKey());
      dest.writeParcelable(entry.getValue(), flags);
    }
    Bundle bundle = new Bundle();
    bundle.putParcelableArrayList("history", history);
    dest.writeBundle(bundle);
  }

  FileListingHistory(Parcel in) {
    int size = in.readInt();
    for (int i = 0; i < size; i++) {
      String key = in.readString();
      ScrollState scrollState = in.readParcelable(ScrollState.class.getClassLoader());
      scrollStates.put(key, scrollState);
    }
    Bundle bundle = in.readBundle(FileListingHistory.class.getClassLoader());
    history.addAll(bundle.getParcelableArrayList("history"));
  }

  public static final Parcelable.Creator<FileListingHistory> CREATOR = new Parcelable.Creator<FileListingHistory>() {
    @Override
    public FileListingHistory createFromParcel(Parcel in) {
      return new FileListingHistory(in);
    }

    @Override
    public FileListingHistory[] newArray(int size) {
      return new FileListingHistory[size];
    }
  };

  private static final class ScrollState implements Parcelable {

    final Parcelable listState;
    final int position;

    ScrollState(Parcelable state, int position) {
      this.listState = state;
      this.position = position;
    }

    @Override
    public int describeContents() {
      return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      // The position is written after the list state, and the Parcel constructor reads them back
      // in that order.
      dest.writeParcelable(listState, flags);
      dest.writeInt(position);
    }

    ScrollState(Parcel in) {
      listState = in.readParcelable(ScrollState.class.getClassLoader());
      position = in.readInt();
    }

    public static final Parcelable.Creator<ScrollState> CREATOR = new Parcelable.Creator<ScrollState>() {
      @Override
      public ScrollState createFromParcel(Parcel in) {
        return new ScrollState(in);
      }

      @Override
      public ScrollState[] newArray(int size) {
        return new ScrollState[size];
      }
    };
  }

  /**
   * Called once per restore with a non-null file, and never when the file is null.
   */
  interface RestoreCallback {

    void onRestored();
  }
}
