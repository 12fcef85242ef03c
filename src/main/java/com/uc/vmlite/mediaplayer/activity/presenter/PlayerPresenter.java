/*
 * Connects a host Activity to a MediaPlayerCore view and relays the player's callbacks to a
 * PlaybackListener. onCreate puts the player on screen and asks for permission, and only after it
 * is granted does setupPlayer configure the source, restore the saved position and report the core
 * type. The Activity's lifecycle and broadcast hooks drive pause, resume, stop and teardown, and
 * the resumed, restarted and screenOn flags they set decide how later errors and resume requests
 * are handled. Below Ice Cream Sandwich with core type 0, the player is destroyed on stop and
 * rebuilt on restart.
 */
package com.uc.vmlite.mediaplayer.activity.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.uc.vmlite.R;
import com.uc.vmlite.mediaplayer.activity.controller.MediaInfoProvider;
import com.uc.vmlite.mediaplayer.activity.tracker.PlaybackListener;
import com.uc.vmlite.mediaplayer.core.MediaPlayerCore;
import com.uc.vmlite.mediaplayer.core.MediaPlayerListener;
import com.uc.vmlite.mediaplayer.engine.VideoPlayer;
import com.uc.vmlite.permission.component.core.PermissionUtils;
import com.uc.vmlite.permission.component.listener.ComponentCallback;
import com.uc.vmlite.utils.ToastUtils;
import com.uc.vmlite.utils.Logger;

import java.util.HashMap;

public class PlayerPresenter implements MediaPlayerListener, View.OnClickListener {
    /**
     * Compared against the first argument of onVideoSizeChanged; a match is treated as the end of
     * playback.
     */
    private static final int MSG_ON_COMPLETE = 4353;
    private Context context;
    private PlaybackListener listener;
    private MediaPlayerCore player;
    /**
     * Set in onResume and cleared in onActivityPause; onError only reports an end instead of
     * delegating while it is false.
     */
    private boolean resumed = false;
    /**
     * Set by onRestart and consumed by the next onError, which clears it whether or not it
     * rebuilds the player.
     */
    private boolean restarted = false;
    /**
     * Cleared on screen-off and set on screen-on broadcasts; while false, a state=1 broadcast does
     * not resume a paused player.
     */
    private boolean screenOn = true;
    private String tag = PlayerPresenter.class.getSimpleName();
    private MediaInfoProvider videoInfo;

    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        return false;
    }

    @Override
    public void onProgressUpdate(int currentTime) {
    }

    @Override
    public void onRenderingStart() {
    }

    @Override
    public void onSurfaceReady() {
    }

    public PlayerPresenter(Context context, MediaInfoProvider mediaInfoProvider) {
        this.context = context;
        this.videoInfo = mediaInfoProvider;
    }

    public void setListener(PlaybackListener playbackListener) {
        this.listener = playbackListener;
    }

    public void onCreate(Bundle bundle) {
        Logger.info(this.tag, "onCreate");
        // The context is cast to Activity here and in later calls, so it must be an Activity
        // instance.
        this.player = new MediaPlayerCore(this.context);
        ((Activity) this.context).setContentView(this.player);
        PermissionUtils.requestWithSettingsFallback((Activity) this.context, new ComponentCallback() {
            @Override
            public void onGranted() {
                // setupPlayer runs only on grant, so if permission is denied the player stays on
                // screen without a source and the user just sees a toast.
                PlayerPresenter.this.setupPlayer();
                if (PlayerPresenter.this.listener != null) {
                    PlayerPresenter.this.listener.onSeekEnd();
                }
            }

            @Override
            public void onDenied() {
                ToastUtils.showShortRes(R.string.player_video_cant_play);
            }

            @Override
            public void onShowRationale() {
                ToastUtils.showShortRes(R.string.player_video_cant_play);
            }
        });
    }

    private void setupPlayer() {
        Logger.info(this.tag, "onCreateMediaPlayer->");
        this.player.setOnlySystemPlayer(false);
        this.player.setInitialScreenType(3);
        this.player.setMediaPlayerCallback(this);
        this.player.setOnClickListener(this);
        this.player.setVPath(this.videoInfo.getUrl());
        this.player.setTitle(this.videoInfo.getDisplayName());
        this.player.setSubTitle(this.videoInfo.getSource());
        this.player.setScreenType(3);
        int position = this.videoInfo.getSavedPosition();
        int status = this.videoInfo.getStatus();
        // A saved position is restored only when it is not 0, not -1 and not equal to the status
        // value; for example saved 15000 with status 0 seeks to 15000, while saved -1 leaves
        // playback at the start.
        if (position != 0 && position != status && position != -1) {
            this.player.seekTo(position);
        }
        // The core type is read from the player only after it has been given its path, flags and
        // seek, and is then handed to the listener.
        this.player.reportPlayEvent();
        if (this.listener != null) {
            this.listener.setCoreType(this.player.getCoreType());
        }
    }

    public void onBackPressed() {
        // Back finishes the Activity only when the player does not consume the press itself, is
        // not blocking back, and a listener and context exist; the session is then reported with
        // end type 1.
        if (this.player != null && !this.player.handleBack() && this.listener != null && this.context != null && !this.player.isBackBlocked()) {
            this.listener.onPlayEnd(1);
            ((Activity) this.context).finish();
        }
    }

    public void onResume() {
        Logger.info(this.tag, "onResume->");
        this.resumed = true;
        if (this.player != null) {
            this.player.onResume();
        }
    }

    public void onRestart() {
        Logger.info(this.tag, "onRestart->");
        this.restarted = true;
        // Rebuild path for SDK levels below Ice Cream Sandwich with core type 0, where onStop
        // destroyed the player; a fresh MediaPlayerCore replaces the old one and is set up again.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH && this.player != null && this.player.getCoreType() == 0) {
            if (this.listener != null) {
                this.listener.onSeekStart();
            }
            this.player = null;
            this.player = new MediaPlayerCore(this.context);
            ((Activity) this.context).setContentView(this.player);
            setupPlayer();
        }
    }

    public void onActivityPause() {
        Logger.info(this.tag, "onPause->");
        this.resumed = false;
        if (this.player != null) {
            this.player.reportPauseEvent();
        }
    }

    public void onStop() {
        Logger.info(this.tag, "onStop->");
        if (this.player != null) {
            if (this.listener != null) {
                // The position is handed to the listener before the player is stopped or
                // destroyed, while getCurrentPosition can still read it.
                this.listener.setSavedPosition(getCurrentPosition());
            }
            // On newer SDK levels or any core other than 0 the player is only stopped and kept for
            // resume; otherwise the session is ended with type 1 and the player is destroyed, to
            // be rebuilt by onRestart.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH || this.player.getCoreType() != 0) {
                this.player.onStop();
                return;
            }
            if (this.listener != null) {
                this.listener.onPlayEnd(1);
            }
            this.player.onDestroy();
        }
    }

    public void onDestroy() {
        if (this.player != null) {
            this.player.onDestroy();
        }
    }

    public void onBroadcastReceive(Context context, Intent intent) {
        Logger.info(this.tag, "onBroadcastReceive->");
        // A state extra of 0 pauses a playing player; 1 resumes a paused one, but only while the
        // screen is on.
        if (intent != null && intent.hasExtra("state")) {
            int state = intent.getIntExtra("state", -1);
            if (state == 0) {
                if (this.player != null && this.player.isPlaying()) {
                    this.player.reportPauseEvent();
                }
            } else if (this.player != null && state == 1 && this.player.isPaused()) {
                if (this.player != null && this.screenOn) {
                    this.player.resumePlay();
                }
            }
        }
        // Pause when the screen turns off and block resuming until it is on again
        if (intent != null && intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            this.screenOn = false;
            if (this.player != null && this.player.isPlaying()) {
                this.player.reportPauseEvent();
            }
        } else if (intent != null && intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            this.screenOn = true;
        }
    }

    public int getCurrentPosition() {
        if (this.player != null) {
            return this.player.getCurrentPosition();
        }
        return -1;
    }

    public void onConfigurationChanged(Configuration configuration) {
        if (this.player != null) {
            this.player.applyConfiguration(configuration);
        }
    }

    @Override
    public void onVideoSizeChanged(int i, int i2) {
        // Only the MSG_ON_COMPLETE value (4353) as first argument has an effect: the listener gets
        // end type 2 and the Activity finishes.
        if (i == MSG_ON_COMPLETE) {
            finishWithEndType(2);
        }
    }

    private void finishWithEndType(int endType) {
        if (this.listener != null) {
            this.listener.onPlayEnd(endType);
        }
        if (this.context != null) {
            ((Activity) this.context).finish();
        }
    }

    @Override
    public void onBufferingStart() {
        if (this.listener != null) {
            this.listener.onBufferingStart();
        }
    }

    @Override
    public void onBufferingEnd() {
        if (this.listener != null) {
            this.listener.onBufferingEnd();
        }
    }

    @Override
    public void onSeek(int position, boolean isPlaying, boolean isSeek) {
        Logger.info(this.tag, "onSeekTo mesc = " + position + " status" + isPlaying);
        if (this.listener != null) {
            this.listener.onSeek(position, isPlaying, isSeek);
        }
    }

    @Override
    public int getVideoType() {
        if (this.videoInfo != null) {
            return this.videoInfo.getVideoType();
        }
        return -1;
    }

    @Override
    public boolean applyOptions(HashMap<String, String> options) {
        return false;
    }

    @Override
    public int getIntProperty(int intOpt, String target) {
        return 0;
    }

    @Override
    public float getFloatProperty(int floatOpt, String target) {
        return 0.0f;
    }

    @Override
    public String getStringProperty(int strOpt, String target) {
        return null;
    }

    @Override
    public void onBufferingUpdate(int percent) {
    }

    @Override
    public void onBufferingChanged(int percent) {
    }

    /**
     * Play-state changes from the player reach the listener as onPrepare, whatever the value of
     * showControl.
     */
    @Override
    public void onPlayStateChanged(boolean showControl) {
        Logger.info(this.tag, "onVideoPlay");
        if (this.listener != null) {
            this.listener.onPrepare();
        }
    }

    @Override
    public void onPause() {
        // A pause from the player reaches the listener as onRelease.
        Logger.info(this.tag, "onVideoPause");
        if (this.listener != null) {
            this.listener.onRelease();
        }
    }

    @Override
    public void onSeekComplete(VideoPlayer videoPlayer) {
    }

    @Override
    public void onCompletion(VideoPlayer videoPlayer) {
        Logger.info(this.tag, "onCompletion");
        if (this.listener != null) {
            this.listener.onComplete(0L);
        }
    }

    @Override
    public void onPrepared(VideoPlayer videoPlayer) {
        // Preparation completing is what the listener sees as onStart.
        Logger.info(this.tag, "onPrepared");
        if (this.listener != null) {
            this.listener.onStart();
        }
    }

    @Override
    public boolean onError(VideoPlayer videoPlayer, int what, int extra) {
        Logger.info(this.tag, "onError");
        // After a restart, an error from core type 0 on Ice Cream Sandwich or newer ends the
        // session with type 1, destroys the player and builds a new one; restarted is cleared
        // either way, so only the first error after a restart takes this path.
        if (this.restarted) {
            if (!(this.player == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH || this.player.getCoreType() != 0)) {
                if (this.listener != null) {
                    this.listener.onPlayEnd(1);
                }
                this.player.onDestroy();
                this.player = null;
                this.player = new MediaPlayerCore(this.context);
                ((Activity) this.context).setContentView(this.player);
                setupPlayer();
                if (this.listener != null) {
                    this.listener.onSeekStart();
                }
            }
            this.restarted = false;
        } else if (!this.resumed) {
            if (this.listener != null) {
                this.listener.onPlayEnd(1);
            }
        } else if (this.listener != null) {
            return this.listener.onError(what, extra);
        }
        // Every branch that does not delegate reports the error as handled.
        return true;
    }

    @Override
    public void onClick(View view) {
        // Only the back button id is handled; it follows the same rules as the hardware back key.
        if (view.getId() == R.id.back_btn) {
            Logger.info(this.tag, "onClick back_btn->");
            onBackPressed();
        }
    }
}
