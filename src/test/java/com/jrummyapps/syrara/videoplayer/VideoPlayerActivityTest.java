/*
 * Checks the video player started by a VIEW intent for a file's share Uri, as the open-with sheet
 * sends it. The player must hand the file's path to its VideoView, play once the view reports it
 * is prepared, and keep the playback position across an activity recreate. The VideoView here does
 * not report itself prepared, so prepare fires the registered OnPreparedListener by hand each time
 * a view is created. lists, open and videoView are shared by both tests.
 */
package com.jrummyapps.syrara.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.jrummyapps.android.files.LocalFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;

/**
 * The video player as the open-with sheet starts it for a video file.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {

  private final Application app = RuntimeEnvironment.getApplication();

  /** @return whether the activities the sheet queries for the intent include the class */
  private boolean lists(Intent intent, Class<?> activity) {
    // Makes the lookup the open-with sheet makes, so open fails early when the manifest does not
    // offer the player for video/mp4.
    for (ResolveInfo info : app.getPackageManager().queryIntentActivities(intent, 0)) {
      if (info.activityInfo.name.equals(activity.getName())) {
        return true;
      }
    }
    return false;
  }

  private ActivityController<VideoPlayerActivity> open(File file) {
    Intent view = new Intent(Intent.ACTION_VIEW)
        .setDataAndType(new LocalFile(file).getShareUri(), "video/mp4");
    assertTrue("the open-with sheet lists the viewer", lists(view, VideoPlayerActivity.class));
    view.setClass(app, VideoPlayerActivity.class);
    return Robolectric.buildActivity(VideoPlayerActivity.class, view).setup();
  }

  /** @return the video view inside the player's layout */
  private static VideoView videoView(ActivityController<VideoPlayerActivity> controller) {
    ViewGroup content = controller.get().findViewById(android.R.id.content);
    // The player's layout is the content's first child and the VideoView is that layout's first
    // child; a change to the layout breaks this lookup.
    return (VideoView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
  }

  /** Plays the prepared video the way VideoView reports it. */
  private static void prepare(VideoView video) {
    // Calls the listener VideoView registered, as the view would once its player is prepared, with
    // a new MediaPlayer as the argument.
    shadowOf(video).getOnPreparedListener().onPrepared(new MediaPlayer());
  }

  private File video() throws Exception {
    File file = new File(app.getFilesDir(), "clip.mp4");
    // Eight fixed bytes under an .mp4 name; the type the player sees comes from the intent.
    Files.write(file.toPath(), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
    return file;
  }

  @Test
  public void playsTheOpenedVideo() throws Exception {
    File file = video();
    VideoView video = videoView(open(file));

    // The share Uri must be turned back into the file's absolute path.
    assertEquals(file.getAbsolutePath(), shadowOf(video).getVideoPath());
    prepare(video);
    assertTrue(video.isPlaying());
  }

  @Test
  public void resumesFromThePositionAfterRecreation() throws Exception {
    ActivityController<VideoPlayerActivity> controller = open(video());
    VideoView video = videoView(controller);
    prepare(video);
    // 5000 ms must come back after recreate, once the new view has been prepared.
    video.seekTo(5000);

    controller.recreate();
    VideoView recreated = videoView(controller);
    prepare(recreated);
    assertEquals(5000, recreated.getCurrentPosition());
  }
}
