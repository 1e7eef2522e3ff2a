/*
 * Interface whose implementers fill a gallery item's two views from one file.
 */
package fileicons;

import android.widget.ImageView;

import com.jrummyapps.android.files.FileProxy;

/**
 * Shows a file in a gallery item: its type icon and its picture.
 */
public interface IconLoader {

  /**
   * icon gets the file's type icon and image gets its picture.
   */
  void load(ImageView icon, ImageView image, FileProxy file);
}
