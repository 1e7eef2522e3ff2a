/*
 * Maps a file to the model Glide loads its thumbnail from, chosen by file class and type.
 * requestFor wraps that model in a centre-cropped request.
 */
package thumbs;

import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.jrummyapps.android.files.FileProxy;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.rootbrowser.cloud.CloudFile;

import app.core.AppContext;
import apps.AppModel;

/**
 * Gives the Glide request of a file's thumbnail: pictures, videos, SVGs and audio covers of local
 * files, icons of APK files and pictures in cloud storage.
 */
public class ThumbnailProvider {

  /**
   * @return what Glide loads the file's thumbnail from, or null if the file has none
   */
  @Nullable
  public static Object modelFor(FileProxy file) {
    if (file instanceof LocalFile) {
      // Types without a case fall out of the switch to the null at the end.
      switch (file.getFileType()) {
        case BITMAP:
        case CAMERA:
        case VIDEO:
        case SVG:
        case AUDIO:
          return file;
        case APK:
          // An APK is loaded through an AppModel built from its path rather than from the file
          // itself.
          return new AppModel(file.getPath());
      }
    } else if (file instanceof CloudFile) {
      // Cloud files get thumbnails only for pictures, so their videos, audio and APKs return null.
      switch (file.getFileType()) {
        case BITMAP:
        case CAMERA:
          return file;
      }
    }
    return null;
  }

  /**
   * @return the request for the file's thumbnail (the listing preloads it), or null if it has none
   */
  @Nullable
  public RequestBuilder<Drawable> requestFor(FileProxy file) {
    Object model = modelFor(file);
    // Built with the application context, so the request isn't bound to a screen's lifecycle.
    return model == null ? null : Glide.with(AppContext.getContext()).load(model).centerCrop();
  }
}
