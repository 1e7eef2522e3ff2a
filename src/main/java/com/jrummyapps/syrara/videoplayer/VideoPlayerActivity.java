/*
 * Plays a video file taken from the launching intent in full screen and keeps the screen on while
 * it plays. onCreate builds a black layout holding an ExtendedVideoView, restores any saved
 * position, then calls startPlayback, which sets the path and a media controller and installs a
 * prepared listener that sizes the view to the video's aspect ratio, starts playback and seeks to
 * the saved position. onSaveInstanceState stores the current position under "position" so a
 * recreated activity resumes there, and onDestroy stops the player. Each helper branches on
 * ExtendedVideoView or VideoView so the same code drives either view type.
 */
package com.jrummyapps.syrara.videoplayer;

import android.app.Activity;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import java.io.File;

import video.ExtendedVideoView;

import mg.IntentFiles;

import app.events.EventLogger;

import app.util.ToastUtils;

public class VideoPlayerActivity extends Activity {

    /**
     * Typed as View so the helpers can branch on ExtendedVideoView or VideoView; it is set to null
     * in onDestroy.
     */
    private View videoView;
    /**
     * Filled from the saved bundle in onCreate; the prepared listener seeks only when it is above
     * zero, so 0 means play from the start.
     */
    int savedPosition;

    /**
     * Returns 0 when the view is neither type, which includes after onDestroy has set it to null,
     * because instanceof is false for null.
     */
    private int getPlaybackPosition() {
        if (videoView instanceof ExtendedVideoView) {
            return ((ExtendedVideoView) videoView).getCurrentPosition();
        }
        if (videoView instanceof VideoView) {
            return ((VideoView) videoView).getCurrentPosition();
        }
        return 0;
    }

    private void startPlayback() {
        // If getFile yields null, getAbsolutePath below throws, and the catch in onCreate turns
        // that into a toast and finish().
        File videoFile = IntentFiles.getFile(getIntent());

        if (videoView instanceof ExtendedVideoView) {
            final ExtendedVideoView extendedView = (ExtendedVideoView) videoView;
            extendedView.setVideoPath(videoFile.getAbsolutePath());
            extendedView.setMediaController(new MediaController(this));
            extendedView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    // The view is resized from the decoded video size, which is only known once
                    // the player is prepared.
                    fitVideoToScreen(mediaPlayer);
                    extendedView.start();
                    // The seek is done here rather than in onCreate because the player cannot seek
                    // before it is prepared.
                    if (savedPosition > 0) extendedView.seekTo(savedPosition);
                }
            });
        } else if (videoView instanceof VideoView) {
            final VideoView plainView = (VideoView) videoView;
            plainView.setVideoPath(videoFile.getAbsolutePath());
            plainView.setMediaController(new MediaController(this));
            plainView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    fitVideoToScreen(mediaPlayer);
                    plainView.start();
                    if (savedPosition > 0) plainView.seekTo(savedPosition);
                }
            });
        }
    }

    private void releasePlayer() {
        if (videoView instanceof ExtendedVideoView) {
            ((ExtendedVideoView) videoView).stopAndRelease();
        } else if (videoView instanceof VideoView) {
            ((VideoView) videoView).stopPlayback();
        }
    }

    /**
     * Fits the video inside the display while keeping its aspect ratio. For example, a 1920x1080
     * video on a 1080x1920 display gives 1.778 > 0.5625, so the view becomes 1080 wide and
     * 1080/1.778 = 607 high. A 1080x1920 video on a 1920x1080 display gives 0.5625 < 1.778, so the
     * view becomes 0.5625*1080 = 607 wide and 1080 high.
     */
    void fitVideoToScreen(MediaPlayer mediaPlayer) {
        float videoProportion = (float) mediaPlayer.getVideoWidth() / (float) mediaPlayer.getVideoHeight();
        int width = getWindowManager().getDefaultDisplay().getWidth();
        int height = getWindowManager().getDefaultDisplay().getHeight();

        float screenProportion = (float) width / (float) height;
        ViewGroup.LayoutParams lp = videoView.getLayoutParams();
        if (videoProportion > screenProportion) {
            lp.width = width;
            lp.height = (int) ((float) width / videoProportion);
        } else {
            lp.width = (int) (videoProportion * (float) height);
            lp.height = height;
        }
        videoView.setLayoutParams(lp);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        EventLogger.logEvent("launched_video_player");
        // Stops the display from sleeping while this window is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        RelativeLayout layout = new RelativeLayout(this);
        layout.setBackgroundColor(Color.BLACK);

        videoView = new ExtendedVideoView(this);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                0, 1);
        params.gravity = Gravity.CENTER;
        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // -1 is the value RelativeLayout uses for a true rule, so the view is centred in the
        // layout.
        relativeParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        layout.addView(videoView, relativeParams);

        setContentView(layout);

        // The position must be read before startPlayback so the prepared listener sees it.
        if (bundle != null) {
            savedPosition = bundle.getInt("position");
        }

        // Any failure while setting up playback shows a toast and closes the activity.
        try {
            startPlayback();
        } catch (Exception e) {
            ToastUtils.show("Error playing video");
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check keeps a second onDestroy from stopping the player twice.
        if (videoView != null) {
            releasePlayer();
            videoView = null;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // The key must match the one onCreate reads.
        bundle.putInt("position", getPlaybackPosition());
    }
}
