/*
 * Binds a file to an item's two image views: the icon is set at once, and Glide loads the large
 * image from ThumbnailProvider's model.
 */
package thumbs;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.jrummyapps.android.files.FileProxy;

import app.icons2.IconManager;
import fileicons.IconLoader;

/**
 * Fills a gallery item: the type icon, and the thumbnail in the large image.
 */
public class ThumbnailLoader implements IconLoader {

  @Override
  public void load(ImageView icon, ImageView image, FileProxy file) {
    icon.setImageDrawable(IconManager.getInstance().getFileIcon(file));
    Object model = ThumbnailProvider.modelFor(file);
    if (model == null) {
      // Clearing cancels any earlier request on a reused view, so a previous file's thumbnail
      // can't arrive later.
      Glide.with(image).clear(image);
      image.setImageDrawable(null);
    } else {
      Glide.with(image).load(model).centerCrop().into(image);
    }
  }
}
