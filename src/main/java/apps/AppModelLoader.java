/*
 * Glide model loader for APK icons: for each AppModel it builds a cache key from the path and
 * modification time, plus a fetcher that reads the archive through the PackageManager, points its
 * application info at the file and loads the icon drawable. The Factory is how Glide gets an
 * instance.
 */
package apps;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import app.core.AppContext;
import loaders.DrawableStreamFetcher;

/**
 * Loads the icon of an APK file from the file itself.
 */
public class AppModelLoader implements ModelLoader<AppModel, InputStream> {

  @Override
  public LoadData<InputStream> buildLoadData(@NonNull final AppModel model, int width, int height,
      @NonNull Options options) {
    // The file's time is in the key, so a replaced APK shows its new icon.
    String key = "apk:" + model.apkPath + ":" + new File(model.apkPath).lastModified();
    return new LoadData<>(new ObjectKey(key), new DrawableStreamFetcher() {
      @Override
      protected Drawable loadDrawable() throws Exception {
        PackageManager pm = AppContext.getContext().getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(model.apkPath, 0);
        // Either piece missing means the file cannot be read as an APK, and that is reported as an
        // IOException.
        if (info == null || info.applicationInfo == null) {
          throw new IOException("Not an APK: " + model.apkPath);
        }
        // Without these paths loadIcon has no file to read the icon resources from, because the
        // archive is not installed.
        info.applicationInfo.sourceDir = model.apkPath;
        info.applicationInfo.publicSourceDir = model.apkPath;
        return info.applicationInfo.loadIcon(pm);
      }
    });
  }

  @Override
  public boolean handles(@NonNull AppModel model) {
    // Every AppModel is accepted; an unreadable file shows up only when the fetch throws.
    return true;
  }

  public static class Factory implements ModelLoaderFactory<AppModel, InputStream> {

    @NonNull
    @Override
    public ModelLoader<AppModel, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
      return new AppModelLoader();
    }

    /**
     * The loaders hold no resources, so there is nothing to release.
     */
    @Override
    public void teardown() {
    }
  }
}
