/*
 * A VideoView with a single call that ends playback.
 */
package video;

import android.content.Context;
import android.widget.VideoView;

/**
 * A VideoView that can stop playback and let go of its player in one call.
 */
public class ExtendedVideoView extends VideoView {

  public ExtendedVideoView(Context context) {
    super(context);
  }

  /** Stops playback and releases the media player. */
  public void stopAndRelease() {
    // VideoView.stopPlayback both stops the player and releases it.
    stopPlayback();
  }
}
