/*
 * Loads cloud file thumbnails for Picasso from a cloud_file URI that carries the file path and an
 * account key. load recovers both parts, asks CloudAccountManager for the storage behind that key,
 * and decodes the thumbnail stream that storage returns.
 */
package app.picasso;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.annotation.Nullable;

import com.jrummyapps.rootbrowser.cloud.CloudFile;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import cloud.CloudAccountManager;

import java.io.IOException;
import java.io.InputStream;

public class CloudFileRequestHandler extends RequestHandler {

  public static Uri buildUri(CloudFile cloudFile) {
    return Uri.parse("cloud_file:" + cloudFile.getPath() + ":" + cloudFile.getAccountKey());
  }

  @Override
  public boolean canHandleRequest(Request request) {
    Uri uri = request.uri;
    return uri != null && "cloud_file".equals(uri.getScheme());
  }

  @Nullable
  @Override
  public Result load(Request request, int networkPolicy) throws IOException {
    String uriStr = request.uri.toString();
    String filePath = uriStr.split(":")[1];
    // The key is whatever follows the path and one separator. For cloud_file:/a/b.jpg:k1 the path
    // starts at index 11, so 11+8+1 = 20 and the substring is k1.
    String md5 = uriStr.substring(uriStr.lastIndexOf(filePath) + filePath.length() + 1);
    InputStream is = CloudAccountManager.getInstance().getStorage(md5).getThumbnail(filePath);
    try {
      Bitmap bitmap = BitmapFactory.decodeStream(is);
      return new Result(bitmap, Picasso.LoadedFrom.NETWORK);
    } finally {
      if (is != null) {
        is.close();
      }
    }
  }
}
