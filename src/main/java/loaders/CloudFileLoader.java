/*
 * Glide model loader that fetches a cloud file's thumbnail as a stream from its storage. Glide
 * gets a loader from the Factory, asks it for LoadData, then calls the fetcher's loadData and
 * later cleanup. The stream opened in loadData is kept in the fetcher so that cleanup can close
 * it.
 */
package loaders;

import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;
import com.jrummyapps.rootbrowser.cloud.CloudFile;

import java.io.InputStream;

import app.util.IoUtils;

/**
 * Loads the thumbnail of a cloud file from its cloud storage.
 */
public class CloudFileLoader implements ModelLoader<CloudFile, InputStream> {

  @Override
  public LoadData<InputStream> buildLoadData(@NonNull final CloudFile file, int width, int height,
      @NonNull Options options) {
    // The cache key joins account, path and modified time. A file at the same path with a newer
    // time gets a new key, so the old cached thumbnail is not reused.
    String key = file.getAccountKey() + ":" + file.getPath() + ":" + file.lastModified();
    return new LoadData<>(new ObjectKey(key), new DataFetcher<InputStream>() {

      private InputStream stream;

      @Override
      public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super InputStream> callback) {
        try {
          // The storage call happens only when Glide asks for the data, not when the load is
          // built.
          stream = file.getStorage().getThumbnail(file.getPath());
          callback.onDataReady(stream);
        } catch (Exception e) {
          // Every failure is reported to Glide through the callback instead of being thrown.
          callback.onLoadFailed(e);
        }
      }

      @Override
      public void cleanup() {
        // Closes the stream once Glide is done with the data.
        IoUtils.closeQuietly(stream);
      }

      // Empty, so a cancelled load still runs the storage call to its end.
      @Override
      public void cancel() {
      }

      @NonNull
      @Override
      public Class<InputStream> getDataClass() {
        return InputStream.class;
      }

      @NonNull
      @Override
      public DataSource getDataSource() {
        // Marks the data as fetched from a remote source, which Glide uses in its caching
        // decisions.
        return DataSource.REMOTE;
      }
    });
  }

  @Override
  public boolean handles(@NonNull CloudFile file) {
    // Accepts every CloudFile.
    return true;
  }

  /**
   * Each build call makes a new loader. The loader holds no state.
   */
  public static class Factory implements ModelLoaderFactory<CloudFile, InputStream> {

    @NonNull
    @Override
    public ModelLoader<CloudFile, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
      return new CloudFileLoader();
    }

    @Override
    public void teardown() {
    }
  }
}
