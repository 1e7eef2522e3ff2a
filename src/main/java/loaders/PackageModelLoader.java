/*
 * Glide loader for the icons of installed apps. The key is built from the package name, and the
 * fetcher asks the package manager for the icon and lets DrawableStreamFetcher encode it.
 */
package loaders;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;

import java.io.InputStream;

import app.core.AppContext;

/**
 * Loads the icon of an installed package.
 */
public class PackageModelLoader implements ModelLoader<PackageModel, InputStream> {

  @Override
  public LoadData<InputStream> buildLoadData(@NonNull final PackageModel model, int width, int height,
      @NonNull Options options) {
    // The key is "pkg:" plus the package name, so every load for one package shares a cache entry.
    return new LoadData<>(new ObjectKey("pkg:" + model.packageName), new DrawableStreamFetcher() {
      @Override
      protected Drawable loadDrawable() throws Exception {
        // The package manager throws NameNotFoundException for a package that is not installed.
        // DrawableStreamFetcher reports it as a failed load.
        return AppContext.getContext().getPackageManager().getApplicationIcon(model.packageName);
      }
    });
  }

  @Override
  public boolean handles(@NonNull PackageModel model) {
    return true;
  }

  /**
   * Each build call returns a new loader. The loader holds no state.
   */
  public static class Factory implements ModelLoaderFactory<PackageModel, InputStream> {

    @NonNull
    @Override
    public ModelLoader<PackageModel, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
      return new PackageModelLoader();
    }

    @Override
    public void teardown() {
    }
  }
}
