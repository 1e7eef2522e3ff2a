/*
 * Base Glide fetcher for images that exist as a Drawable. Subclasses supply the drawable, and
 * loadData turns it into a bitmap, encodes it as PNG in memory and hands Glide a stream over those
 * bytes.
 */
package loaders;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import app.util.BitmapUtils;

/**
 * Hands a drawable (an app's icon) to Glide as a PNG stream.
 */
public abstract class DrawableStreamFetcher implements DataFetcher<InputStream> {

  /**
   * Called from loadData. Any exception it throws is reported to Glide as a failed load.
   */
  protected abstract Drawable loadDrawable() throws Exception;

  @Override
  public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super InputStream> callback) {
    try {
      Bitmap bitmap = BitmapUtils.toBitmap(loadDrawable());
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      // PNG keeps transparency, and the quality value is ignored for this lossless format.
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
      callback.onDataReady(new ByteArrayInputStream(out.toByteArray()));
    } catch (Exception e) {
      callback.onLoadFailed(e);
    }
  }

  /**
   * Nothing to free, because the stream only wraps a byte array.
   */
  @Override
  public void cleanup() {
  }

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
    // LOCAL, since the image is produced on the device.
    return DataSource.LOCAL;
  }
}
