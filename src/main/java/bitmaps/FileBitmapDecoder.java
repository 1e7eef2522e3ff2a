/*
 * Lets Glide turn an audio file into a bitmap by reading the cover picture stored in its metadata.
 * Glide calls handles() first, so decode() only sees files whose type is audio. decode() then
 * reads the embedded picture bytes and decodes them at full size, whatever width and height were
 * requested.
 */
package bitmaps;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.SimpleResource;
import com.jrummyapps.android.files.FileType;
import com.jrummyapps.android.files.LocalFile;

import java.io.File;
import java.io.IOException;

/**
 * Decodes the cover picture embedded in an audio file.
 */
public class FileBitmapDecoder implements com.bumptech.glide.load.ResourceDecoder<File, Bitmap> {

  @Override
  public boolean handles(@NonNull File file, @NonNull Options options) {
    return new LocalFile(file).getFileType() == FileType.AUDIO;
  }

  @Nullable
  @Override
  public Resource<Bitmap> decode(@NonNull File file, int width, int height, @NonNull Options options)
      throws IOException {
    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    try {
      retriever.setDataSource(file.getAbsolutePath());
      byte[] picture = retriever.getEmbeddedPicture();
      Bitmap bitmap = picture == null ? null : BitmapFactory.decodeByteArray(picture, 0, picture.length);
      // No picture: Glide goes on with its other decoders or fails the load.
      return bitmap == null ? null : new SimpleResource<>(bitmap);
    } catch (RuntimeException e) {
      // Runtime failures from the retriever, such as an unreadable or unsupported file, reach
      // Glide as the IOException the decoder contract declares.
      throw new IOException(e);
    } finally {
      // Frees the retriever on every path, whether the result is a bitmap, null or a thrown
      // exception.
      retriever.release();
    }
  }
}
