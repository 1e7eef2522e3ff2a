/*
 * Drives the audio player end to end under Robolectric: a VIEW intent for a generated WAV file
 * starts AudioPlayerActivity, which starts and binds AudioPlayerService. The tests then read
 * titles off the screen and playback state off the service. open runs the started service by hand
 * and wires its binder to the activity's bind, so every test calls it before touching service or
 * activity. wav writes real audio files into one shared folder, and the folder's contents decide
 * the next/previous order. Notification buttons reach the service only as started intents, which
 * the tests deliver themselves.
 */
package com.jrummyapps.syrara.audioplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jrummyapps.android.files.LocalFile;
import com.valdaza.root.browserfree.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.List;

/**
 * The audio player as the open-with sheet starts it for an audio file.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayerActivityTest {

  private final Application app = RuntimeEnvironment.getApplication();
  /**
   * Holds every generated file; the player walks this folder, so the files a test writes here
   * decide the track order.
   */
  private File folder;
  /**
   * Set by open; it is the instance whose binder the activity receives, so assertions on it see
   * the player the activity drives.
   */
  private AudioPlayerService service;
  private AudioPlayerActivity activity;

  @Before
  public void setUp() {
    folder = new File(app.getFilesDir(), "music");
    folder.mkdirs();
    // Robolectric's MediaPlayer plays any source for 3 s.
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
  }

  /** @return a WAV file of 0.1 s of silence */
  private File wav(String name) throws Exception {
    int samples = 800;
    // 44 header bytes plus 800 samples of 2 bytes each gives 1644 bytes; the buffer starts
    // zero-filled, so every sample is silent.
    ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
    // The RIFF size counts what follows its own 8 bytes, 36 header bytes plus 1600 data bytes.
    // Then come PCM format 1, one channel, 8000 samples and 16000 bytes per second, 2-byte frames
    // of 16 bits, and the 1600-byte data chunk.
    b.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVEfmt ".getBytes()).putInt(16)
        .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000)
        .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(samples * 2);
    File file = new File(folder, name);
    Files.write(file.toPath(), b.array());
    return file;
  }

  /** @return whether the activities the sheet queries for the intent include the class */
  private boolean lists(Intent intent, Class<?> activity) {
    // Asks the package manager the question the sheet asks, so a manifest that does not offer the
    // class for this intent fails the test here.
    for (ResolveInfo info : app.getPackageManager().queryIntentActivities(intent, 0)) {
      if (info.activityInfo.name.equals(activity.getName())) {
        return true;
      }
    }
    return false;
  }

  /**
   * Opens the file the way the sheet does, then plays Android's part: runs the service the
   * activity started and hands its binder to the activity's binding.
   */
  private void open(File file) {
    // The service is created before the activity so its binder can be registered for bindService;
    // the activity then binds to this very instance and not to one Robolectric would make.
    ServiceController<AudioPlayerService> serviceController =
        Robolectric.buildService(AudioPlayerService.class).create();
    service = serviceController.get();
    shadowOf(app).setComponentNameAndServiceForBindService(
        new ComponentName(app, AudioPlayerService.class), service.onBind(null));

    Intent view = new Intent(Intent.ACTION_VIEW)
        .setDataAndType(new LocalFile(file).getShareUri(), "audio/x-wav");
    assertTrue("the open-with sheet lists the viewer", lists(view, AudioPlayerActivity.class));
    view.setClass(app, AudioPlayerActivity.class);
    ActivityController<AudioPlayerActivity> controller =
        Robolectric.buildActivity(AudioPlayerActivity.class, view).create();
    // create alone must already have started the service. Its intent is delivered with startId 1,
    // as Android would do it, before the activity goes on to start and resume.
    Intent started = shadowOf(app).getNextStartedService();
    assertEquals(AudioPlayerService.class.getName(), started.getComponent().getClassName());
    serviceController.withIntent(started).startCommand(0, 1);
    activity = controller.start().resume().visible().get();
    // Runs the work the service and activity posted to the main thread, so the screen reflects the
    // playing track before the asserts.
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** @return the intent a notification button sent to the service */
  private Intent lastStartedService() {
    // The newest start is last in the list; after a button click it is the intent that button's
    // pending intent sent.
    List<Intent> started = shadowOf(app).getAllStartedServices();
    return started.get(started.size() - 1);
  }

  private String title() {
    return ((TextView) activity.findViewById(R.id.title)).getText().toString();
  }

  @Test
  public void playsTheOpenedFileInTheForegroundAndShowsItsTitle() throws Exception {
    File song = wav("song.wav");
    // Metadata is keyed by path, so it is registered under song.getPath(), the same path the
    // player opens.
    ShadowMediaMetadataRetriever.addMetadata(
        song.getPath(), MediaMetadataRetriever.METADATA_KEY_TITLE, "Blue");
    ShadowMediaMetadataRetriever.addMetadata(
        song.getPath(), MediaMetadataRetriever.METADATA_KEY_ARTIST, "Band");
    open(song);

    assertEquals("Blue", title());
    assertEquals("Band", ((TextView) activity.findViewById(R.id.artist)).getText().toString());
    Notification notification = shadowOf(service).getLastForegroundNotification();
    // 666 is the id the foreground notification is posted under. Its channel must not sit at
    // IMPORTANCE_NONE, where nothing would show.
    assertEquals(666, shadowOf(service).getLastForegroundNotificationId());
    NotificationManager manager = app.getSystemService(NotificationManager.class);
    assertNotEquals("the notification is shown", NotificationManager.IMPORTANCE_NONE,
        manager.getNotificationChannel(notification.getChannelId()).getImportance());
    assertEquals(true, service.getMediaPlayer().isPlaying());
  }

  @Test
  public void nextAndPreviousWalkTheFolderAudioFiles() throws Exception {
    wav("a.wav");
    File b = wav("b.wav");
    wav("c.wav");
    Files.write(new File(folder, "notes.txt").toPath(), "not audio".getBytes());
    open(b);

    // Starting from b.wav, next gives c.wav and next again wraps to a.wav, so notes.txt is never
    // reached. With no title metadata, the title shows the file name.
    activity.findViewById(R.id.btn_next).performClick();
    assertEquals("c.wav", title());
    activity.findViewById(R.id.btn_next).performClick();
    assertEquals("a.wav", title());
    // Previous on a.wav keeps a.wav; it does not wrap back to c.wav.
    activity.findViewById(R.id.btn_previous).performClick();
    assertEquals("a.wav", title());
  }

  @Test
  public void notificationButtonsPlayNextAndClose() throws Exception {
    File a = wav("a.wav");
    wav("b.wav");
    open(a);
    Notification notification = shadowOf(service).getLastForegroundNotification();
    // Inflates the notification's RemoteViews into real views so their buttons can be clicked.
    View controls = notification.contentView.apply(app, new FrameLayout(app));

    controls.findViewById(R.id.status_bar_next).performClick();
    // Robolectric records the start the button asked for but does not run it, so the intent is
    // handed to the service here with the next startId, 2, and 3 below.
    service.onStartCommand(lastStartedService(), 0, 2);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("b.wav", title());

    controls.findViewById(R.id.status_bar_collapse).performClick();
    service.onStartCommand(lastStartedService(), 0, 3);
    shadowOf(Looper.getMainLooper()).idle();
    // Collapse ends both sides: the activity finishes and the service stops itself.
    assertTrue(activity.isFinishing());
    assertTrue(shadowOf(service).isStoppedBySelf());
  }

  @Test
  public void playsAnOpenedFileThatIsNotTypedAsAudio() throws Exception {
    wav("a.wav");
    // This file has no extension, yet open sends it typed audio/x-wav. The player must play it and
    // use its bare name as the title, with a.wav beside it in the folder.
    File recording = wav("recording");
    open(recording);

    assertEquals("recording", title());
    assertEquals(true, service.getMediaPlayer().isPlaying());
  }
}
