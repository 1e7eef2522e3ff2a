/*
 * Glide model naming an audio file by its path; the signature adds the file's modification time,
 * so an edited file gets a fresh cache entry.
 */
package audio;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.signature.ObjectKey;

import java.io.File;

/**
 * The cover picture embedded in an audio file, as a Glide model (loaded by {@link AudioCoverLoader}).
 */
public class AudioCover {

  public final String path;

  public AudioCover(@NonNull String path) {
    this.path = path;
  }

  /**
   * @return a key that changes when the file is modified, so a new cover is loaded again.
   */
  public Key getSignature() {
    return new ObjectKey(path + ":" + new File(path).lastModified());
  }
}
