/*
 * Runs a dialog-style audio player docked to the bottom of the screen, while the playback state
 * lives in AudioPlayerService. onCreate starts and binds the service, asking it either to play the
 * file from the launching intent or, for the open action, to resend metadata for what is already
 * playing. Once bound, the connection enables the controls and, if the track is prepared, starts
 * progressUpdater, which polls the media player every 200 ms until the shared finishing flag is
 * raised. EventBus events from the service drive the loading spinner, track text and cover art,
 * error text and closing.
 */
package com.jrummyapps.syrara.audioplayer;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.valdaza.root.browserfree.R;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.widget.cpb.CircularProgressBar;
import com.jrummyapps.android.widget.discreteseekbar.DiscreteSeekBar;
import com.jrummyapps.rootbrowser.ui.playpauseanimation.PlayPauseView;

import app.delegate.BaseActivity;
import app.files.FileActions;
import org.greenrobot.eventbus.EventBus;
import app.util.Logger;
import app.util.ToastUtils;
import audio.AudioCover;

import mg.IntentFiles;

import org.greenrobot.eventbus.ThreadMode;

import theme.ThemeColors;

import org.greenrobot.eventbus.Subscribe;

public class AudioPlayerActivity extends BaseActivity
  implements DiscreteSeekBar.OnProgressChangeListener, View.OnClickListener {

  /**
   * Created along with the activity on the main thread, so progressUpdater's posts run there and
   * can touch views.
   */
  final Handler handler = new Handler();
  /**
   * Turns seek bar values on a 0 to 1000 scale into the time shown in the bubble. With a 180000 ms
   * track, value 500 gives 0.5 * 180000 = 90000 ms, which is passed as 90 s to formatDuration.
   * Before the service connects, the raw value is shown instead.
   */
  private final DiscreteSeekBar.NumericTransformer numericTransformer =
    new DiscreteSeekBar.NumericTransformer() {
      @Override
      public int transform(int value) {
        return 0;
      }

      @Override
      public String transformToString(int value) {
        AudioPlayerService player = AudioPlayerActivity.this.playerService;
        if (player != null) {
          return FileActions.formatDuration(
            ((int)
              (
                (value * 1.0f / 1000) *
                player.getMediaPlayer().getDuration()
              )) /
              1000
          );
        }

        return Integer.toString(value);
      }

      @Override
      public boolean useStringTransform() {
        return true;
      }
    };
  final Runnable progressUpdater =
    new Runnable() {
      @Override
      public void run() {
        // A finishing activity raises the flag and returns before any player access, which ends
        // the loop for good.
        if (isFinishing()) {
          finishing = true;
          return;
        }

        updateProgress();
        // The flag is checked after the update, so a loading event or onDestroy that sets it ends
        // polling at the next tick.
        if (!finishing) {
          handler.postDelayed(this, 200);
        }
      }
    };
  private final ServiceConnection serviceConnection = new ServiceConnection() {
    @Override
    public void onServiceConnected(
      ComponentName componentName,
      IBinder iBinder
    ) {
      playerService =
        ((AudioPlayerService.LocalBinder) iBinder).getService();
      if (playerService == null) {
        return;
      }

      // With the open action the service is already playing, so play() is skipped and the controls
      // are enabled straight away; otherwise a failed play leaves them disabled.
      boolean isPlaying = true;
      if (
        !"com.jrummyapps.syrara.audioplayer.ACTION_OPEN".equals(
          getIntent().getAction()
        )
      ) {
        try {
          playerService.play();
        } catch (Exception e) {
          ToastUtils.show("Error playing media");
          isPlaying = false;
        }
      }

      setControlEnabled(playPauseButton, isPlaying);
      setControlEnabled(nextButton, isPlaying);
      setControlEnabled(previousButton, isPlaying);

      int currentIndex = playerService.getCurrentIndex();
      if (currentIndex >= 0) {
        // An unprepared track gets its progress loop from the PlaybackStateEvent handler once
        // loading ends.
        if (!playerService.isPrepared()) {
          // Player has not been prepared yet
          return;
        }

        // Player is prepared; start the progress updates
        progressUpdater.run();
        progressCircle.setVisibility(View.INVISIBLE);
        updatePlayIcon(R.drawable.ic_pause_white_24dp);
      }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
      playerService = null;
    }
  };
  /**
   * Shared stop signal for progressUpdater, set by onDestroy and by loading events and cleared
   * when loading ends.
   */
  boolean finishing;
  AudioPlayerService playerService;
  TextView titleText;
  TextView artistText;
  ImageView albumArt;
  ImageButton nextButton;
  PlayPauseView playPauseButton;
  ImageButton previousButton;
  DiscreteSeekBar progressBar;
  TextView progressText;
  TextView durationText;
  CircularProgressBar progressCircle;
  /**
   * Last icon passed to updatePlayIcon; updateProgress uses it to avoid asking for the pause state
   * on every tick.
   */
  private int currentIconRes;
  /**
   * Fraction of the track seen at the last tick, from 0 to 1; the seek bar moves only when
   * progress goes past it.
   */
  private float lastProgress;
  private Drawable placeholderArt;

  private boolean isPlaying() {
    return playerService != null && playerService.getMediaPlayer().isPlaying();
  }

  /**
   * Picks the platform's dialog theme without an action bar, in the variant that matches the app's
   * dark or light setting.
   */
  @Override
  public int getActivityThemeResId() {
    //noinspection ResourceType
    return getThemeColors()
      .isDarkTheme()
      ? android.R.style.Theme_DeviceDefault_Dialog_NoActionBar
      : android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar;
  }

  @Override
  public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
  }

  @Override
  public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
  }

  /**
   * Converts the 0 to 1000 bar position to milliseconds, so progress 250 on a 200000 ms track
   * seeks to 50000.
   */
  @Override
  public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
    if (playerService == null) {
      return;
    }
    playerService.seekTo(
      (int)
        (
          playerService.getMediaPlayer().getDuration() *
          ((1.0f * seekBar.getProgress()) / 1000)
        )
    );
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Docks the window to the bottom and stretches it across the screen; setFinishOnTouchOutside
    // then closes it when the user taps outside.
    WindowManager.LayoutParams params = getWindow().getAttributes();
    params.gravity = Gravity.FILL_HORIZONTAL | Gravity.BOTTOM;
    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
    getWindow().setAttributes(params);

    super.onCreate(savedInstanceState);
    setFinishOnTouchOutside(true);
    setContentView(R.layout.rb_activity_musicplayer);
    EventBus.getDefault().register(this);

    albumArt = (ImageView) findViewById(R.id.album_art);
    progressCircle = (CircularProgressBar) findViewById(R.id.progressCircle);
    progressBar = (DiscreteSeekBar) findViewById(R.id.progressBar);
    titleText = (TextView) findViewById(R.id.title);
    artistText = (TextView) findViewById(R.id.artist);
    progressText = (TextView) findViewById(R.id.text_progress);
    durationText = (TextView) findViewById(R.id.text_duration);
    playPauseButton = (PlayPauseView) findViewById(R.id.btn_play);
    nextButton = (ImageButton) findViewById(R.id.btn_next);
    previousButton = (ImageButton) findViewById(R.id.btn_previous);
    placeholderArt =
      ContextCompat.getDrawable(this, R.drawable.ic_music_player_100dp);
    progressBar.setOnProgressChangeListener(this);
    // The 1000-step scale is what the transformer, the seek and the progress math all assume.
    progressBar.setMax(1000);
    progressBar.setNumericTransformer(this.numericTransformer);
    titleText.setText(R.string.loading);
    nextButton.setOnClickListener(this);
    playPauseButton.setOnClickListener(this);
    previousButton.setOnClickListener(this);

    // Text and the next/previous icons turn white on the dark theme and take the other constant on
    // the light theme; the play/pause view is not tinted here.
    int color =
      getThemeColors().isDarkTheme() ? 0xFFFFFFFF : 0xDE000000;
    titleText.setTextColor(color);
    artistText.setTextColor(color);
    progressText.setTextColor(color);
    durationText.setTextColor(color);
    nextButton.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    previousButton.setColorFilter(color, PorterDuff.Mode.SRC_IN);

    Intent serviceIntent = new Intent(this, AudioPlayerService.class);
    if (
      "com.jrummyapps.syrara.audioplayer.ACTION_OPEN".equals(
        getIntent().getAction()
      )
    ) {
      // An existing instance of the player should already be running.
      // Pull the "now playing" information.
      serviceIntent.setAction("com.jrummyapps.syrara.audioplayer.ACTION_METADATA");
    } else {
      // A new intent has been sent to play the file. Restart the player.
      LocalFile file = IntentFiles.getFile(getIntent());
      serviceIntent.setAction("com.jrummyapps.syrara.audioplayer.ACTION_START");
      serviceIntent.putExtra("com.jrummyapps.syrara.audioplayer.EXTRA_FILE", (Parcelable) file);
    }

    // A started service stays alive after unbind, which is why onDestroy decides on its own
    // whether to stop it.
    startService(serviceIntent);
    bindService(serviceIntent, this.serviceConnection, Context.BIND_AUTO_CREATE);

    // Controls stay disabled, and fully transparent through setControlEnabled, until the service
    // connection enables them.
    setControlEnabled(playPauseButton, false);
    setControlEnabled(nextButton, false);
    setControlEnabled(previousButton, false);
  }

  void setControlEnabled(View button, boolean enabled) {
    button.setEnabled(enabled);
    button.setAlpha(enabled ? 1f : 0f);
  }

  void updatePlayIcon(int resId) {
    this.currentIconRes = resId;
    // State 1 shows when the pause icon is asked for or playback is running, so asking for the
    // play icon while the player still plays keeps state 1. playerService must be non-null here.
    if (
      resId == R.drawable.ic_pause_white_24dp ||
      playerService.getMediaPlayer().isPlaying()
    ) {
      playPauseButton.setState(1);
    } else {
      playPauseButton.setState(0);
    }
  }

  void updateProgress() {
    int duration = playerService.getMediaPlayer().getDuration();
    int progress = playerService.getMediaPlayer().getCurrentPosition();

    durationText.setText(FileActions.formatDuration(duration / 1000));
    progressText.setText(FileActions.formatDuration(progress / 1000));

    // Skipped while the user drags the thumb so polling does not fight the touch; the time labels
    // still update.
    if (!progressBar.isDragging()) {
      // For example, 45000 of 180000 ms gives 0.25 and the bar moves to 250; a zero duration gives
      // 0 instead of dividing by zero.
      float percent =
        duration == 0 ? 0 : ((1.0f * progress) / duration);
      // Only forward moves are applied. After a drop, such as a backward seek or a new track,
      // lastProgress is still updated, so the next tick moves the bar again.
      if (percent > this.lastProgress) {
        progressBar.setProgress((int) (1000 * percent));
      }
      lastProgress = percent;

      // The end of the track or a paused player switches to the play icon; the pause icon is asked
      // for only when it is not already current.
      if (progress >= duration || !playerService.getMediaPlayer().isPlaying()) {
        updatePlayIcon(R.drawable.ic_play_arrow_white_24dp);
      } else if (
        this.currentIconRes != R.drawable.ic_pause_white_24dp &&
        playerService.getMediaPlayer().isPlaying()
      ) {
        updatePlayIcon(R.drawable.ic_pause_white_24dp);
      }
    }
  }

  @Override
  public void onClick(View view) {
    // Exceptions from the service calls are logged instead of being passed on.
    try {
      int viewId = view.getId();
      if (viewId == R.id.btn_next) {
        playerService.playNext();
      } else if (viewId == R.id.btn_previous) {
        playerService.playPrevious();
      } else if (viewId == R.id.btn_play) {
        playerService.togglePlayback();
        updatePlayIcon(
          playerService.getMediaPlayer().isPlaying()
            ? R.drawable.ic_pause_white_24dp
            : R.drawable.ic_play_arrow_white_24dp
        );
      }
    } catch (Exception e) {
      Logger.error("Error playing music file. Corrupt file?", e);
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
    finishing = true;
    // Unbinding alone does not stop a started service; it is stopped only when the activity is
    // really finishing and no playback is reported, so a playing track keeps running.
    unbindService(serviceConnection);
    if (isFinishing() && !isPlaying()) {
      Logger.debug("Stopping AudioPlayerService...");
      stopService(new Intent(this, AudioPlayerService.class));
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(AudioPlayerService.PlaybackStateEvent event) {
    progressCircle.setVisibility(
      event.isLoading() ? View.VISIBLE : View.INVISIBLE
    );

    // Loading raises the flag to stop polling; when loading ends the flag is cleared and
    // progressUpdater restarts with an immediate update.
    if (event.isLoading()) {
      finishing = true;
    } else {
      finishing = false;
      progressUpdater.run();
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(AudioPlayerService.StopEvent event) {
    finish();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(AudioPlayerService.PlaybackErrorEvent event) {
    artistText.setText(R.string.unable_to_play_audio);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(AudioPlayerService.TrackInfoEvent event) {
    titleText.setText(event.title);
    artistText.setText(event.artist);

    // The earlier cover request is cleared and the placeholder shown before the new load, so a
    // slow load for the old track does not land on the new one.
    Glide.with(this).clear(albumArt);

    albumArt.setImageDrawable(placeholderArt);
    AudioCover artwork = new AudioCover(event.file.path);
    // The cover's signature separates cache entries per cover, and a failed load falls back to
    // album_cover.
    RequestBuilder<Drawable> request = Glide.with(this).load(artwork).error(R.drawable.album_cover);
    request.placeholder(null).signature(artwork.getSignature()).into(albumArt);
  }
}
