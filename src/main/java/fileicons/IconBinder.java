/*
 * Binds a file to an ImageView. With no thumbnail model the type icon is set directly; otherwise
 * Glide loads the thumbnail center-cropped, with the type icon as placeholder and error image.
 */
package fileicons;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.jrummyapps.android.files.FileProxy;

import app.icons2.IconManager;
import thumbs.ThumbnailProvider;

/**
 * Shows a file's icon: its thumbnail where it has one, else the icon of its type.
 */
public final class IconBinder {

  private IconBinder() {
  }

  public static void bind(ImageView view, FileProxy file) {
    Drawable icon = IconManager.getInstance().getFileIcon(file);
    // A null model means the file has no thumbnail.
    Object model = ThumbnailProvider.modelFor(file);
    if (model == null) {
      // A recycled view may still be loading the thumbnail of the file it showed before.
      Glide.with(view).clear(view);
      view.setImageDrawable(icon);
    } else {
      // The type icon shows while loading and stays if the load fails.
      Glide.with(view).load(model).centerCrop().placeholder(icon).error(icon).into(view);
    }
  }
}
