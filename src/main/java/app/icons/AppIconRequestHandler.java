/*
 * A Picasso RequestHandler that accepts URIs with the pkg, cmp or apk scheme and turns them into
 * icon bitmaps through the PackageManager. load reads the scheme-specific part as a package name,
 * a flattened component name or an APK path, gets the drawable, and converts it with BitmapUtils.
 * Lookup failures come back as IOException, which Picasso treats as a failed load.
 */
package app.icons;

import android.content.ComponentName;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.IOException;

import app.core.AppContext;
import app.util.BitmapUtils;

/**
 * Loads the icons that {@link AppIconProvider} names: "pkg:&lt;package&gt;" (an installed app),
 * "cmp:&lt;package&gt;/&lt;class&gt;" (an activity) and "apk:&lt;path&gt;" (an APK file).
 */
public class AppIconRequestHandler extends RequestHandler {

  @Override
  public boolean canHandleRequest(Request data) {
    // A request that has no URI, such as one for a resource id, is declined instead of causing a
    // NullPointerException.
    String scheme = data.uri == null ? null : data.uri.getScheme();
    return "pkg".equals(scheme) || "cmp".equals(scheme) || "apk".equals(scheme);
  }

  @Override
  public Result load(Request request, int networkPolicy) throws IOException {
    PackageManager pm = AppContext.getContext().getPackageManager();
    Uri uri = request.uri;
    String part = uri.getSchemeSpecificPart();
    Drawable icon;
    try {
      switch (uri.getScheme()) {
        case "pkg":
          icon = pm.getApplicationIcon(part);
          break;
        case "cmp":
          icon = pm.getActivityIcon(ComponentName.unflattenFromString(part));
          break;
        // Any scheme reaching this branch is apk, because canHandleRequest admits only three.
        default:
          PackageInfo info = pm.getPackageArchiveInfo(part, 0);
          if (info == null || info.applicationInfo == null) {
            throw new IOException("Not an APK: " + part);
          }
          // The icon of an APK that isn't installed is read from the file itself.
          info.applicationInfo.sourceDir = part;
          info.applicationInfo.publicSourceDir = part;
          icon = info.applicationInfo.loadIcon(pm);
          break;
      }
    } catch (PackageManager.NameNotFoundException e) {
      throw new IOException(e);
    }
    return new Result(BitmapUtils.toBitmap(icon), Picasso.LoadedFrom.DISK);
  }
}
