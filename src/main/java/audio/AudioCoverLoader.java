/*
 * Glide loader for embedded audio artwork: the fetcher opens the file with MediaMetadataRetriever,
 * pulls out the embedded picture bytes and hands them to Glide as a stream, all synchronously
 * inside loadData. The Factory supplies new loaders to Glide.
 */
package audio;

import android.media.MediaMetadataRetriever;

import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Loads the embedded picture of an {@link AudioCover} through MediaMetadataRetriever.
 */
public class AudioCoverLoader implements ModelLoader<AudioCover, InputStream> {

  @Override
  public LoadData<InputStream> buildLoadData(@NonNull final AudioCover model, int width, int height,
      @NonNull Options options) {
    // The key is the path alone, so a changed file is told apart only when the request also
    // carries AudioCover's signature.
    return new LoadData<>(new ObjectKey(model.path), new DataFetcher<InputStream>() {

      @Override
      public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super InputStream> callback) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
          retriever.setDataSource(model.path);
          byte[] picture = retriever.getEmbeddedPicture();
          // A file with no embedded picture fails with FileNotFoundException rather than yielding
          // an empty stream.
          if (picture == null) {
            callback.onLoadFailed(new FileNotFoundException("No cover in " + model.path));
          } else {
            callback.onDataReady(new ByteArrayInputStream(picture));
          }
        } catch (Exception e) {
          callback.onLoadFailed(e);
        } finally {
          // Release runs on every path, and its own failure is swallowed so it cannot replace the
          // result already reported to the callback.
          try {
            retriever.release();
          } catch (Exception ignored) {
          }
        }
      }

      // A byte array stream holds no resource, so there is nothing to close.
      @Override
      public void cleanup() {
      }

      // Loading finishes inside loadData, so nothing is still in flight to cancel.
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
        // LOCAL tells Glide the bytes came from the device itself.
        return DataSource.LOCAL;
      }
    });
  }

  @Override
  public boolean handles(@NonNull AudioCover model) {
    return true;
  }

  public static class Factory implements ModelLoaderFactory<AudioCover, InputStream> {

    @NonNull
    @Override
    public ModelLoader<AudioCover, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
      return new AudioCoverLoader();
    }

    @Override
    public void teardown() {
    }
  }
}
