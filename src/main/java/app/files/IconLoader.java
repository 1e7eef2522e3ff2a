/*
 * Turns app icons into Bitmaps at the launcher's large-icon density, falling back to the system
 * default app icon when the app or its icon resource cannot be found. A single lazily built
 * instance holds the package manager and density. getAppIcon resolves the app's Resources,
 * getIconForDensity loads the drawable, and toBitmap rasterizes it. The default icon is built once
 * and kept in cachedDefaultIcon.
 */
package app.files;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;
import android.os.Build;

public class IconLoader {
  /**
   * volatile so the double-checked locking in getInstance publishes a fully constructed instance
   * to other threads.
   */
  private static volatile IconLoader sInstance;

  private final int iconSize;
  private final int launcherDensity;
  private final PackageManager packageManager;
  private Bitmap cachedDefaultIcon;

  private IconLoader(Context context) {
    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    iconSize = (int) context.getResources().getDimension(android.R.dimen.app_icon_size);
    launcherDensity = am.getLauncherLargeIconDensity();
    packageManager = context.getPackageManager();
  }

  private Bitmap toBitmap(Drawable drawable) {
    if (drawable instanceof BitmapDrawable) {
      return ((BitmapDrawable) drawable).getBitmap();
    }

    if (drawable instanceof PictureDrawable) {
      final PictureDrawable pictureDrawable = (PictureDrawable) drawable;
      Bitmap bitmap =
          Bitmap.createBitmap(pictureDrawable.getIntrinsicWidth(), pictureDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(bitmap);
      canvas.drawPicture(pictureDrawable.getPicture());
      return bitmap;
    }

    // A drawable without an intrinsic size reports 0 or less, for example -1 for a ColorDrawable.
    // That value is raised to 1, so createBitmap gets valid dimensions and returns a 1 by 1
    // bitmap.
    int width = drawable.getIntrinsicWidth();
    width = width > 0 ? width : 1;
    int height = drawable.getIntrinsicHeight();
    height = height > 0 ? height : 1;
    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
    drawable.draw(canvas);
    return bitmap;
  }

  public static IconLoader getInstance(Context context) {
    if (context == null) {
      throw new IllegalArgumentException("context == null");
    }

    if (sInstance == null) {
      synchronized (IconLoader.class) {
        if (sInstance == null) {
          // Uses the application context, so the singleton does not keep the Activity or other
          // context it was first called with.
          sInstance = new IconLoader(context.getApplicationContext());
        }
      }
    }
    return sInstance;
  }

  public Bitmap getDefaultIcon() {
    if (cachedDefaultIcon == null) {
      cachedDefaultIcon = toBitmap(Resources.getSystem().getDrawableForDensity(android.R.mipmap.sym_def_app_icon, launcherDensity));
    }
    return cachedDefaultIcon;
  }

  public Bitmap getAppIcon(ApplicationInfo info) {
    try {
      Resources res = packageManager.getResourcesForApplication(info.packageName);
      // An icon id of 0 means the app declares no icon, so this case falls through to the default
      // icon.
      if (res != null && info.icon != 0) {
        return getIconForDensity(res, info.icon);
      }
    } catch (PackageManager.NameNotFoundException ignored) {
    }

    return getDefaultIcon();
  }

  public Bitmap getIconForDensity(Resources resources, int resId) {
    Drawable iconDrawable;
    try {
      // From API 22 the overload that takes a Theme is used, here with null; older versions only
      // have the two-argument form.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
        iconDrawable = resources.getDrawableForDensity(resId, launcherDensity, null);
      } else {
        //noinspection deprecation
        iconDrawable = resources.getDrawableForDensity(resId, launcherDensity);
      }
    } catch (Resources.NotFoundException ignored) {
      return getDefaultIcon();
    }
    return toBitmap(iconDrawable);
  }

  /**
   * Unlike getAppIcon, this does not catch an unknown package name: the NameNotFoundException from
   * getApplicationInfo reaches the caller.
   */
  public Bitmap getAppIconByPackage(String packageName) throws PackageManager.NameNotFoundException {
    return getAppIcon(packageManager.getApplicationInfo(packageName, 0));
  }
}
