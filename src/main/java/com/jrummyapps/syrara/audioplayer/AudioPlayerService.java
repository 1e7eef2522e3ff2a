/*
 * Plays audio files from one folder as a foreground service and keeps a custom media notification
 * in step with playback. A start intent builds the playlist from the chosen file's folder. play()
 * resets the single MediaPlayer, prepares the current entry asynchronously and reads its tags, and
 * PlayerListener starts playback once preparation finishes. Playback state, track details, errors
 * and stop requests are posted as EventBus events, and in-process clients reach the service
 * through LocalBinder. Notification buttons send PendingIntents back to onStartCommand, and
 * loadPlaylist must run before play, playNext or playPrevious because all of them read playlist
 * and currentIndex.
 */
package com.jrummyapps.syrara.audioplayer;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcelable;
import android.widget.RemoteViews;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.NotificationTarget;
import com.valdaza.root.browserfree.R;
import com.jrummyapps.android.files.FileType;
import com.jrummyapps.android.files.LocalFile;

import app.compat.PendingIntentFlags;
import app.core.AppContext;
import app.events.EventLogger;
import app.files.AndroidUtils;
import app.files.FileActions;
import org.greenrobot.eventbus.EventBus;
import app.util.Logger;
import audio.AudioCover;
import sorting.FileSortComparator;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class AudioPlayerService extends Service {

  /**
   * Action strings share one prefix; onStartCommand matches them exactly, and the notification
   * buttons send these same actions back to this service.
   */
  private static final String PKG = "com.jrummyapps.syrara.audioplayer";
  private static final String ACTION_PLAY = PKG + ".ACTION_START";
  private static final String ACTION_STOP = PKG + ".ACTION_STOP";
  private static final String ACTION_NEXT = PKG + ".ACTION_NEXT";
  private static final String ACTION_PREVIOUS = PKG + ".ACTION_PREVIOUS";
  private static final String ACTION_TOGGLE = PKG + ".ACTION_TOGGLE";
  private static final String ACTION_METADATA = PKG + ".ACTION_METADATA";

  /**
   * Created once in onCreate and reused for every track through reset(); released in onDestroy.
   */
  private MediaPlayer player;
  /**
   * Audio files of the opened file's folder in sorted order; null until loadPlaylist has run with
   * a file extra.
   */
  private List<LocalFile> playlist;
  /**
   * Position in playlist of the track being played; play() reads the entry at this index.
   */
  private int currentIndex;
  /**
   * Read from the start intent, default true; when set, finishing a track advances to the next
   * one, except after the last track.
   */
  private boolean autoPlay;
  /**
   * Cleared by play() right after prepareAsync and set again in onPrepared, so it is true only
   * once the current source has finished preparing.
   */
  private boolean prepared;
  private boolean playRandom;

  private boolean notificationEnabled = true;
  private NotificationManager notificationManager;
  /**
   * Both layouts stay null until startForegroundNotification runs, which is why several callers
   * check collapsedViews before touching the notification.
   */
  private RemoteViews collapsedViews;
  private RemoteViews expandedViews;
  private NotificationCompat.Builder notificationBuilder;

  private LocalBinder binder = new LocalBinder();
  /**
   * One object receives all MediaPlayer callbacks and turns them into EventBus events and
   * notification refreshes.
   */
  final class PlayerListener implements MediaPlayer.OnBufferingUpdateListener,
      MediaPlayer.OnCompletionListener,
      MediaPlayer.OnErrorListener,
      MediaPlayer.OnInfoListener,
      MediaPlayer.OnPreparedListener {

    @Override
    public void onBufferingUpdate(MediaPlayer player, int percent) {

    }

    @Override
    public void onCompletion(MediaPlayer player) {
      // Advances only while the finished track is not the last one, so with 3 entries playback
      // stops after index 2 instead of wrapping to 0 as playNext would.
      if (isAutoPlay() && getCurrentIndex() < getPlaylist().size() - 1) {
        playNext();
      }
    }

    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
      // Returning true marks the error as handled, which keeps MediaPlayer from also calling
      // onCompletion; other codes return false and fall through to completion.
      switch (what) {
        case -1010:
          // MEDIA_ERROR_UNSUPPORTED
        case -1007:
          // MEDIA_ERROR_MALFORMED
        case -1004:
          // MEDIA_ERROR_IO
        case -110:
          // MEDIA_ERROR_TIMED_OUT
        case 100:
          // MEDIA_ERROR_SERVER_DIED
          EventBus.getDefault().post(new PlaybackErrorEvent());
          return true;
        default:
          return false;
      }
    }

    @Override
    public boolean onInfo(MediaPlayer player, int what, int extra) {
      // Buffering start posts a loading state of true and buffering end posts false, so
      // subscribers see loading while the stream buffers.
      if (what == 701 || what == 702) {
        // 701 - MediaPlayer.MEDIA_INFO_BUFFERING_START
        // 702 - MediaPlayer.MEDIA_INFO_BUFFERING_END
        EventBus.getDefault().post(new PlaybackStateEvent(what == MediaPlayer.MEDIA_INFO_BUFFERING_START));
        return true;
      }
      return false;
    }

    @Override
    public void onPrepared(MediaPlayer player) {
      // Preparation is done, so the loading state posted by play() is cleared before playback
      // starts.
      EventBus.getDefault().post(new PlaybackStateEvent(false));
      player.start();
      // Refreshes the play/pause icon now that playback has begun; skipped while the notification
      // views are not built.
      if (notificationEnabled && collapsedViews != null) {
        updateNotification();
      }
      prepared = true;
    }
  }

  /**
   * Posted with true when a track starts preparing or buffering, and with false when preparation
   * or buffering ends.
   */
  public static final class PlaybackStateEvent {
    private final boolean loading;

    public PlaybackStateEvent(boolean loading) {
      this.loading = loading;
    }

    public boolean isLoading() {
      return loading;
    }
  }

  /**
   * Carries the tags read for a track; album and artist can be null, while title falls back to the
   * file name.
   */
  public static final class TrackInfoEvent {
    public final String title;
    public final LocalFile file;
    public final String album;
    public final String artist;

    public TrackInfoEvent(LocalFile file, String album, String artist, String title) {
      this.file = file;
      this.album = album;
      this.artist = artist;
      this.title = title;
    }
  }

  /**
   * Posted for the media error codes listed in onError; it carries no details.
   */
  public static final class PlaybackErrorEvent {

  }

  /**
   * Posted when the notification's stop action arrives, before the service stops itself.
   */
  public static final class StopEvent {

  }

  /**
   * Reads the title, artist and album tags, posts them as a TrackInfoEvent, then writes them into
   * both notification layouts and reloads the album art. If reading the tags fails, the title
   * becomes the file name and artist and album are null.
   */
  private void updateMetadata(LocalFile audioFile) {
    String title = null;
    String artist = null;
    String album = null;

    try {
      MediaMetadataRetriever retriever = new MediaMetadataRetriever();
      retriever.setDataSource(audioFile.getPath());
      artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
      title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
      album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);

      if (title == null) {
        title = audioFile.name;
      }
      // Example: artist "Band" and album "Band: Live" give ": Live" after the substring, and the
      // regex then removes the colon and the space to leave "Live".
      if (album != null && artist != null && album.startsWith(artist)) {
        album = album.substring(artist.length())
                     .replaceFirst(":?\\s+", ""); // strip a leading artist name from the album
      }

      retriever.release();
    }
    catch (Exception e) {
      title = audioFile.name;
      artist = null;
      album = null;
    }

    EventBus.getDefault().post(new TrackInfoEvent(audioFile, album, artist, title));

    if (notificationEnabled) {
      // Album art loads asynchronously into both layouts, while the text is set and the
      // notification posted at once, so the art appears when Glide finishes.
      loadAlbumArt(notificationBuilder.build(), audioFile);
      collapsedViews.setTextViewText(R.id.status_bar_track_name, title);
      expandedViews.setTextViewText(R.id.status_bar_track_name, title);
      collapsedViews.setTextViewText(R.id.status_bar_artist_name, artist);
      expandedViews.setTextViewText(R.id.status_bar_artist_name, artist);
      collapsedViews.setTextViewText(R.id.status_bar_album_name, album);
      expandedViews.setTextViewText(R.id.status_bar_album_name, album);
      updateNotification();
    }
  }

  /**
   * Builds a MediaPlayer and uses reflection on framework classes outside the public SDK to attach
   * a SubtitleController with a Handler. If any class, method or field is missing or access fails,
   * the plain player is returned, so callers always get a usable instance.
   */
  private MediaPlayer createMediaPlayer() {
    MediaPlayer player = new MediaPlayer();

    try {
      Class<?> mediaTimeProviderClass = Class.forName("android.media.MediaTimeProvider");
      Class<?> subtitleControllerClass = Class.forName("android.media.SubtitleController");
      Class<?> subtitleControllerAnchorClass = Class.forName("android.media.SubtitleController$Anchor");
      Class<?> subtitleControllerListenerClass = Class.forName("android.media.SubtitleController$Listener");
      Constructor constructor = subtitleControllerClass.getConstructor(new Class[]{Context.class, mediaTimeProviderClass, subtitleControllerListenerClass});
      Object subtitleInstance = constructor.newInstance(new Object[]{AppContext.getContext(), null, null});

      // The Handler binds to the calling thread's Looper; onCreate, which calls this method, runs
      // on the main thread.
      Field f = subtitleControllerClass.getDeclaredField("mHandler");
      f.setAccessible(true);
      try {
        f.set(subtitleInstance, new Handler());
      } catch (IllegalAccessException e) {
        return player;
      } finally {
        // Access is restored in finally whether or not the set succeeded.
        f.setAccessible(false);
      }

      // The anchor argument is null; only the controller is attached.
      Method setSubtitleAnchorMethod = player.getClass().getMethod("setSubtitleAnchor", subtitleControllerClass, subtitleControllerAnchorClass);
      setSubtitleAnchorMethod.invoke(player, subtitleInstance, null);
    } catch (Exception e) {/* Do nothing. Can't create a MediaPlayer with subtitles. */ }

    return player;
  }

  /**
   * Builds the two notification layouts, wires their buttons to service actions and puts the
   * service in the foreground under notification id 666. updateNotification and the album art
   * targets use the same id.
   */
  private void startForegroundNotification(LocalFile playingFile) {
    notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    collapsedViews = new RemoteViews(getPackageName(), R.layout.rb_musicplayer_statusbar);
    expandedViews = new RemoteViews(getPackageName(), R.layout.rb_musicplayer_statusbar_expanded);

    expandedViews.setImageViewResource(R.id.status_bar_album_art, R.drawable.album_cover);

    // setup intents
    Intent startIntent = new Intent(this, AudioPlayerActivity.class);
    startIntent.setAction("com.jrummyapps.syrara.audioplayer.ACTION_OPEN");
    // The opened file goes with the content intent, and FLAG_UPDATE_CURRENT replaces the extra of
    // an existing PendingIntent, so tapping the notification opens the activity on that file.
    startIntent.putExtra("com.jrummyapps.syrara.audioplayer.EXTRA_FILE", (Parcelable) playingFile);
    PendingIntent contentIntent = PendingIntent.getActivity(this, 0, startIntent, PendingIntentFlags.of(PendingIntent.FLAG_UPDATE_CURRENT));
    // All four service PendingIntents use request code 0, but their different actions make the
    // intents distinct, so each button keeps its own PendingIntent.
    int pendingIntentFlags = PendingIntentFlags.of(0);

    Intent previousIntent = new Intent(this, AudioPlayerService.class);
    previousIntent.setAction(ACTION_PREVIOUS);
    PendingIntent pendingPrevious = PendingIntent.getService(this, 0, previousIntent, pendingIntentFlags);

    Intent playIntent = new Intent(this, AudioPlayerService.class);
    playIntent.setAction(ACTION_TOGGLE);
    PendingIntent pendingPlay = PendingIntent.getService(this, 0, playIntent, pendingIntentFlags);

    Intent nextIntent = new Intent(this, AudioPlayerService.class);
    nextIntent.setAction(ACTION_NEXT);
    PendingIntent pendingNext = PendingIntent.getService(this, 0, nextIntent, pendingIntentFlags);

    Intent stopIntent = new Intent(this, AudioPlayerService.class);
    stopIntent.setAction(ACTION_STOP);
    PendingIntent pendingStop = PendingIntent.getService(this, 0, stopIntent, pendingIntentFlags);

    // register buttons to the intents
    collapsedViews.setOnClickPendingIntent(R.id.status_bar_play, pendingPlay);
    expandedViews.setOnClickPendingIntent(R.id.status_bar_play, pendingPlay);
    collapsedViews.setOnClickPendingIntent(R.id.status_bar_next, pendingNext);
    expandedViews.setOnClickPendingIntent(R.id.status_bar_next, pendingNext);
    collapsedViews.setOnClickPendingIntent(R.id.status_bar_prev, pendingPrevious);
    expandedViews.setOnClickPendingIntent(R.id.status_bar_prev, pendingPrevious);
    collapsedViews.setOnClickPendingIntent(R.id.status_bar_collapse, pendingStop);
    expandedViews.setOnClickPendingIntent(R.id.status_bar_collapse, pendingStop);

    // play() calls this right after prepareAsync, before the player has started, so the first icon
    // is normally the play icon until onPrepared refreshes it.
    if (player.isPlaying()) {
      collapsedViews.setImageViewResource(R.id.status_bar_play, R.drawable.button_pause);
      expandedViews.setImageViewResource(R.id.status_bar_play, R.drawable.button_pause);
    } else {
      collapsedViews.setImageViewResource(R.id.status_bar_play, R.drawable.button_play);
      expandedViews.setImageViewResource(R.id.status_bar_play, R.drawable.button_play);
    }

    String channelId = "";
    // Notification channels exist only from Android O, so a channel is ensured only there.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      channelId = FileActions.ensureChannel(this, "channel", "Main channel");
    }
    notificationBuilder = new NotificationCompat.Builder(this, channelId);
    notificationBuilder.getNotification().flags |= Notification.FLAG_NO_CLEAR;
    notificationBuilder
        .setSmallIcon(R.drawable.ic_stat_music)
        .setAutoCancel(false)
        .setOngoing(true)
        .setContentIntent(contentIntent)
        .setCustomContentView(collapsedViews)
        .setCustomBigContentView(expandedViews)
        .setTicker("");

    // startForeground both posts the notification and keeps the service in the foreground while
    // audio plays.
    startForeground(666, notificationBuilder.build());
  }

  /**
   * Reads the play options from the start intent and replaces the playlist with the audio files of
   * the opened file's folder; it does not start playback. Without a file extra, the previous
   * playlist and index stay as they were.
   */
  private void loadPlaylist(Intent intent) {
    playRandom = intent.getBooleanExtra("com.jrummyapps.syrara.audioplayer.EXTRA_PLAY_RANDOM", false);
    autoPlay = intent.getBooleanExtra("com.jrummyapps.syrara.audioplayer.EXTRA_AUTO_PLAY", true);
    LocalFile playingFile = intent.getParcelableExtra("com.jrummyapps.syrara.audioplayer.EXTRA_FILE");

    if (playingFile == null) {
      Logger.debug("No file to play");
      return;
    }

    playlist = new ArrayList<>();
    LocalFile parent = playingFile.getParentFile();
    // A file with no parent forms a one-entry playlist.
    if (parent == null) {
      playlist.add(playingFile);
    }
    else {
      for (LocalFile file : parent.listFiles()) {
        // The opened file is kept even when its type isn't AUDIO, so it can be found below.
        if (file.getFileType() == FileType.AUDIO || file.equals(playingFile)) {
          playlist.add(file);
        }
      }
    }
    // Sort before indexOf so currentIndex refers to the sorted order.
    FileSortComparator.sort(playlist, 0, false);
    currentIndex = playlist.indexOf(playingFile);
  }

  /**
   * Two identical Glide requests are made because each NotificationTarget updates one RemoteViews,
   * and each target reposts the notification under id 666 when its bitmap arrives. The cover's
   * signature keys Glide's cache, and a failed load shows the default album cover.
   */
  private void loadAlbumArt(Notification notification, LocalFile audioFile) {

    final AudioCover embeddedPicture = new AudioCover(audioFile.path);

    ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) Glide.with(this)
        .asBitmap()
        .load(embeddedPicture)
        .error(R.drawable.album_cover))
        .placeholder(null))
        .signature(embeddedPicture.getSignature()))
        .into(new NotificationTarget(this, R.id.status_bar_album_art, collapsedViews, notification, 666));

    ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) Glide.with(this)
        .asBitmap()
        .load(embeddedPicture)
        .error(R.drawable.album_cover))
        .placeholder(null))
        .signature(embeddedPicture.getSignature()))
        .into(new NotificationTarget(this, R.id.status_bar_album_art, expandedViews, notification, 666));
  }

  private void updateNotification() {

    // Does nothing when AndroidUtils reports that notifications are disabled, and leaves the icons
    // unchanged.
    if (!AndroidUtils.areNotificationsEnabled(getApplicationContext())) {
      return;
    }

    // Shows pause while playing and play otherwise, then reposts the builder, which holds these
    // same RemoteViews objects.
    if (player.isPlaying()) {
      collapsedViews.setImageViewResource(R.id.status_bar_play, R.drawable.button_pause);
      expandedViews.setImageViewResource(R.id.status_bar_play, R.drawable.button_pause);
    }
    else {
      collapsedViews.setImageViewResource(R.id.status_bar_play, R.drawable.button_play);
      expandedViews.setImageViewResource(R.id.status_bar_play, R.drawable.button_play);
    }
    notificationManager.notify(666, notificationBuilder.build());
  }


  public List<LocalFile> getPlaylist() {
    return playlist;
  }

  public MediaPlayer getMediaPlayer() {
    return player;
  }

  public int getCurrentIndex() {
    return currentIndex;
  }

  public boolean isAutoPlay() {
    return autoPlay;
  }

  public boolean isPrepared() {
    return prepared;
  }

  /**
   * Wraps to the start: with 3 entries, index 2 becomes 3, which is not below the size, so it
   * resets to 0.
   */
  public void playNext() {
    if (++currentIndex >= playlist.size()) {
      currentIndex = 0;
    }
    play();
  }

  /**
   * Restarts the player on the current entry with reset, data source and an asynchronous prepare,
   * so playback begins later in onPrepared. The notification is built only on the first call,
   * because notificationBuilder stays set afterwards. A null playlist or an out-of-range index
   * ends in the generic catch and is logged.
   */
  public void play() {
    EventLogger.newEvent("audio_player")
        .putObject("event", "play")
        .send();

    try {
      player.reset();
      player.setDataSource(this, Uri.fromFile(playlist.get(currentIndex)));
      player.prepareAsync();
      prepared = false;
      if (notificationEnabled && notificationBuilder == null) {
        startForegroundNotification(playlist.get(currentIndex));
      }
      // Loading is posted before the tags are read; onPrepared posts the matching false.
      EventBus.getDefault().post(new PlaybackStateEvent(true));
      updateMetadata(playlist.get(currentIndex));
    }
    catch (IOException e) {
      // swallow exception here
    }
    catch (Exception e) {
      Logger.error("Error playing audio file", e);
    }
  }

  public void playPrevious() {
    // Does not wrap: from index 1 or 0 the result is 0, so the first track plays again.
    if (--currentIndex <= 0) {
      currentIndex = 0;
    }
    play();
  }

  /**
   * A paused player is started before the seek, so seeking always leaves playback running.
   */
  public void seekTo(int ms) {
    if (!player.isPlaying()) {
      player.start();
    }
    player.seekTo(ms);
  }

  @Nullable
  @Override
  public IBinder onBind(Intent intent) {
    // Bound clients receive the LocalBinder and call the service's public methods directly.
    return binder;
  }

  @Override
  public void onCreate() {
    super.onCreate();

    // The listeners are attached once here, for the life of the player.
    final PlayerListener playerListener = new PlayerListener();

    player = createMediaPlayer();
    player.setAudioStreamType(AudioManager.STREAM_MUSIC);
    player.setOnPreparedListener(playerListener);
    player.setOnBufferingUpdateListener(playerListener);
    player.setOnInfoListener(playerListener);
    player.setOnErrorListener(playerListener);
    player.setOnCompletionListener(playerListener);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Stops and releases the player created in onCreate; the instance cannot be used after
    // release.
    player.stop();
    player.release();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // Any exception from an action is logged, including the null intent the system passes when it
    // restarts a sticky service, and the command still returns START_STICKY.
    try {
      String action = intent.getAction();
      if (action != null) {
        switch (action) {
          case ACTION_PLAY:
            // Only rebuilds the playlist; playback starts when play() is called later.
            loadPlaylist(intent);
            break;
          case ACTION_NEXT:
            playNext();
            break;
          case ACTION_PREVIOUS:
            playPrevious();
            break;
          case ACTION_TOGGLE:
            togglePlayback();
            break;
          case ACTION_STOP:
            // Subscribers are told first, then the notification is removed and the service asks to
            // stop; the player is only paused here because release happens in onDestroy.
            EventBus.getDefault().post(new StopEvent());
            stopForeground(true);
            stopSelf();
            if (player != null) {
              player.pause();
            }
            break;
          case ACTION_METADATA:
            // Posts the current track's details again; the guard covers a request that arrives
            // before any playlist was loaded.
            if (playlist != null && currentIndex < playlist.size()) {
              updateMetadata(playlist.get(currentIndex));
            }
        }
      }
    }
    catch (Exception e) {
      Logger.error(e);
    }
    return Service.START_STICKY;
  }

  /**
   * A player whose position has reached its duration counts as finished, and the current track is
   * prepared again from the start. Otherwise the player pauses or resumes where it is, and the
   * notification icon is refreshed.
   */
  public void togglePlayback() {
    if (player.getCurrentPosition() >= player.getDuration()) {
      play();
    }
    else if (player.isPlaying()) {
      player.pause();
      if (notificationEnabled && collapsedViews != null) {
        updateNotification();
      }
    }
    else {
      player.start();
      if (notificationEnabled && collapsedViews != null) {
        updateNotification();
      }
    }
  }

  /**
   * Gives in-process clients a direct reference to the running service.
   */
  public class LocalBinder extends Binder {

    public AudioPlayerService getService() {
      return AudioPlayerService.this;
    }
  }
}
