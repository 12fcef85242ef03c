/*
 * Hosts a video surface and a player control overlay inside a FrameLayout, and routes events
 * between them through a PlayerStateMachine. User actions and lifecycle calls become numbered
 * messages for the state machine. The set...State methods drive the controller's look and the
 * video view's open, start and pause calls. Playback callbacks from the video view go to the state
 * machine, the controller and an optional MediaPlayerListener, which also supplies option values.
 * createPlayer must run first: until then the video view, controller and state machine are null,
 * so most calls do nothing. A Handler holding this view weakly switches the video view's
 * background between black and transparent.
 */
package com.uc.vmlite.mediaplayer.core;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.uc.vmlite.R;
import com.uc.vmlite.mediaplayer.controller.PlayerController;
import com.uc.vmlite.mediaplayer.controller.PlayerCore;
import com.uc.vmlite.mediaplayer.engine.VideoPlayer;
import com.uc.vmlite.mediaplayer.mode.VideoInfo;
import com.uc.vmlite.mediaplayer.net.NetworkUtil;
import com.uc.vmlite.mediaplayer.net.VideoUtil;
import com.uc.vmlite.mediaplayer.state.PlayerStateMachine;
import com.uc.vmlite.mediaplayer.surface.VideoSurfaceView2;
import com.uc.vmlite.mediaplayer.surface.VideoViewCallback;
import com.uc.vmlite.utils.LogUtils.Logger;
import com.uc.vmlite.utils.ToastUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class MediaPlayerCore extends FrameLayout implements PlayerCore, VideoViewCallback {
    private static final String TAG = "ElveRixPlayer_" + MediaPlayerCore.class.getSimpleName();
    /**
     * Path that playVideo opens when setPrepareState runs. It must be set with setVPath before
     * that, because a null or empty value ends in an error toast instead of playback.
     */
    public String vPath;
    public String title;
    /**
     * Created in init, so it exists before createPlayer. It is only used for the delayed
     * background-colour messages handled by PlayerHandler.
     */
    protected PlayerHandler handler;
    private Context context;
    private PlayerStateMachine stateMachine;
    protected PlayerController controlUi;
    private int defaultHeight;
    private MediaPlayerListener listener;
    private FrameLayout.LayoutParams layoutParams;
    protected VideoSurfaceView2 videoView = null;
    /**
     * 0 selects the inline size, while 1, 3 and 4 select the full-screen size in setScreenType.
     * The value is also the layout passed to the controller, and setRenderView's back button
     * reacts only when it is 1.
     */
    public int screenType = 0;
    /**
     * Delay in milliseconds for the background messages from onResume and setPlayState. With the
     * default 0 they still run asynchronously, on a later pass of the message loop.
     */
    protected int messageDelay = 0;
    /**
     * onlySystemPlayer, surfaceType and fullCropEnable are read only in createPlayer, so their
     * setters must be called before it. Later changes never reach an existing video view.
     */
    private boolean onlySystemPlayer = false;
    private boolean fullCropEnable = false;
    private int surfaceType = 0;

    public MediaPlayerCore(Context context) {
        super(context);
        init(context);
    }

    public MediaPlayerCore(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void setOnlySystemPlayer(boolean onlySystemPlayer) {
        this.onlySystemPlayer = onlySystemPlayer;
    }

    public void setSufaceType(int sufaceType) {
        this.surfaceType = sufaceType;
    }

    public void setFullCropEnable(boolean fullCropEnable) {
        this.fullCropEnable = fullCropEnable;
    }

    /**
     * Shared by both constructors. The black background shows until the handler makes the video
     * view transparent, and no child views exist until createPlayer runs.
     */
    private void init(Context context) {
        this.context = context;
        setBackgroundColor(getResources().getColor(android.R.color.black));
        handler = new PlayerHandler(this);
    }

    /**
     * Stores the type before building, so the controller's first setView in createPlayer already
     * uses this layout.
     */
    public void setInitialScreenType(int screenType) {
        this.screenType = screenType;
        createPlayer();
    }


    /**
     * Order of steps: the surface is configured from the three flags, the controller is wired back
     * to this core, and the surface is added as a child before the controller lays out its view.
     * Only then is the state machine built and sent its first message, so any state hooks it
     * triggers find videoView and controlUi already set.
     */
    public void createPlayer() {
        Logger.log(TAG, "onCreate");
        videoView = new VideoSurfaceView2(context);
        videoView.initialize(onlySystemPlayer, surfaceType, fullCropEnable);
        videoView.setCallback(this);
        videoView.setBackgroundColor(0xff000000);
        videoView.setFixXY(false);
        controlUi = new PlayerController(context);
        controlUi.setCoreListener(this);
        addView(videoView.getView());
        controlUi.setView(screenType, this);
        stateMachine = new PlayerStateMachine(this);
        stateMachine.handleMessage(16777217);
    }

    public void setFixXY(boolean fitXY) {
        if (videoView != null) {
            videoView.setFixXY(fitXY);
        }
    }

    public void setMediaPlayerCallback(MediaPlayerListener listener) {
        this.listener = listener;
    }

    public void setDefaultHeight(int height) {
        defaultHeight = height;
    }

    /**
     * Re-lays out the controller for the new type, sends it the stored title again, and resizes
     * this view. An unknown type changes only the controller layout and the title.
     */
    public void setScreenType(int screen) {
        Logger.log(TAG, "setScreenType :" + screen);
        screenType = screen;
        if (controlUi != null) {
            controlUi.setView(screen, this);
        }
        setTitle(title);
        switch (screen) {
            case 0:
                switchDefaultScreenMode();
                break;
            case 1:
                switchFullScreenMode();
                break;
            // Types 3 and 4 use the same full-screen size as type 1 and differ only in the value
            // passed to the controller above.
            case 3:
                switchFullScreenMode();
                break;
            case 4:
                switchFullScreenMode();
                break;
            default:
                break;
        }
    }

    public void setVPath(String vPath) {
        this.vPath = vPath;
    }

    public String getVPath() {
        return vPath;
    }

    public void reportPlayEvent() {
        if (stateMachine != null) {
            stateMachine.handleMessage(16777220);
        }
    }

    /**
     * onDestroy sends this same message before releasing the surface.
     */
    public void reportPauseEvent() {
        if (stateMachine != null) {
            stateMachine.handleMessage(16777237);
        }
    }

    /**
     * True in state 4, whose entry pauses the video.
     */
    public boolean isPaused() {
        return getCurrState() == 4;
    }

    /**
     * Sends the play button's message; from the paused state it moves to state 3, which starts
     * the video again.
     */
    public void resumePlay() {
        if (stateMachine != null) {
            stateMachine.handleMessage(16777218);
        }
    }

    public void reportStopEvent() {
        if (stateMachine != null) {
            stateMachine.handleMessage(16777248);
        }
    }

    public void setTitle(String txt) {
        title = txt;
        if (controlUi != null) {
            controlUi.showMessage(txt);
        }
    }

    public String getTitle() {
        return title;
    }

    public void setSubTitle(String subTitle) {
        if (controlUi != null) {
            controlUi.showTitle(subTitle);
        }
    }

    /**
     * Passes the value to the same seek call as seekTo, but unlike seekTo it sends no
     * state-machine message.
     */
    public void seekToPosition(int second) {
        if (videoView != null) {
            videoView.seekTo(second, false);
        }
    }

    /**
     * The queued WINDOW_ON message cancels any pending WINDOW_OFF from onStop and makes the video
     * view transparent.
     */
    public void onResume() {
        Logger.log(TAG, "onResume");
        if (handler != null) {
            handler.sendEmptyMessageDelayed(PlayerHandler.MSG_VIDEO_VIEW_WINDOW_ON, messageDelay);
        }
        if (stateMachine != null) {
            stateMachine.handleMessage(16777236);
        }
    }

    /**
     * The state machine is told first. The black-background message is then queued rather than
     * applied directly, so a following onResume's WINDOW_ON can cancel it.
     */
    public void onStop() {
        Logger.log(TAG, "onStop");
        if (stateMachine != null) {
            stateMachine.handleMessage(16777235);
        }
        if (handler != null) {
            handler.sendEmptyMessageDelayed(PlayerHandler.MSG_VIDEO_VIEW_WINDOW_OFF, 0);
        }

    }

    /**
     * Order matters. controlUi is cleared first, so later callbacks and the 500 ms runnable from
     * setPlayState() become no-ops. The state machine is told before and after the surface is
     * released. Queued handler messages are then dropped before the views are removed.
     * stateMachine is kept, so getCurrState() still answers.
     */
    public void onDestroy() {
        Logger.log(TAG, "onDestroy");
        if (controlUi != null) {
            controlUi.enterIdleState();
            controlUi = null;
        }
        if (stateMachine != null) {
            stateMachine.handleMessage(16777237);
        }
        closePlayer();
        videoView = null;
        if (stateMachine != null) {
            stateMachine.handleMessage(16777217);
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        removeAllViews();
        context = null;
    }

    /**
     * Releases the surface's player but keeps the reference; onDestroy clears it right after.
     */
    private void closePlayer() {
        Logger.log(TAG, "closePlayer");
        if (videoView != null) {
            videoView.release();
        }
    }

    public void setInitState() {
        Logger.log(TAG, "setInitState");
        if (controlUi != null) {
            controlUi.enterInitState();
        }
    }

    /**
     * Shows loading and then opens vPath through checkNetwork2Play, first2PlayVideo and playVideo.
     * No network check happens on this path.
     */
    public void setPrepareState() {
        Logger.log(TAG, "setPrepareState");
        if (controlUi != null) {
            controlUi.enterLoadingState();
        }
        checkNetwork2Play();
    }

    /**
     * Updates the controller first, then sends message 16777249, so any hook that message triggers
     * runs after the controller change.
     */
    public void setBufferingState() {
        if (controlUi != null) {
            controlUi.enterStartState();
        }
        if (stateMachine != null) {
            stateMachine.handleMessage(16777249);
        }
    }

    public void setNoNetworkError() {
        Logger.log(TAG, "setNoNetErr");
        if (controlUi != null) {
            controlUi.enterResumeState();
        }
    }

    /**
     * Starts the video at once. The controller switches to its playing look only 500 ms later,
     * while the listener is told right away. The background becomes transparent after
     * messageDelay.
     */
    public void setPlayState(boolean showControl) {
        Logger.log(TAG, "setPlayState");
        if (videoView != null) {
            videoView.start();
        }
        if (handler != null) {
            int msg = PlayerHandler.MSG_NOTIFY_SURFACEVIEW_SHOW;
            // Removing before sending leaves at most one SURFACEVIEW_SHOW queued when play states
            // arrive in quick succession.
            handler.removeMessages(msg);
            handler.sendEmptyMessageDelayed(msg, messageDelay);
        }
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (controlUi != null) {
                    controlUi.enterPlayingState();
                }
            }
        }, 500);
        if (listener != null) {
            listener.onPlayStateChanged(showControl);
        }
    }

    public void setPauseState() {
        Logger.log(TAG, "setPauseState");
        if (videoView != null) {
            videoView.pause();
        }
        if (controlUi != null) {
            controlUi.enterPauseState();
        }
        if (listener != null) {
            listener.onPause();
        }
    }


    public void setStopState() {
        if (controlUi != null) {
            controlUi.enterErrorState();
        }
    }

    public void setFinishState() {
        if (controlUi != null) {
            controlUi.enterCompleteState();
        }
    }

    /**
     * Splits a playback error by connectivity. Without a network it shows the controller's resume
     * state through setNoNetworkError; otherwise it shows the controller's stop state.
     */
    public void setPlayErrState() {
        Logger.log(TAG, "setPlayErrState");
        if (!NetworkUtil.isNetworkAvailable(context)) {
            this.setNoNetworkError();
        } else {
            if (controlUi != null) {
                controlUi.enterStopState();
            }
        }
    }

    public void setRetryState() {
        if (controlUi != null) {
            controlUi.enterReleaseState();
        }
    }

    public void setStartState() {
        if (controlUi != null) {
            controlUi.enterBufferingState();
        }
    }


    private void checkNetwork2Play() {
        Logger.log(TAG, "checkNetwork2Play");
        first2PlayVideo();
    }

    private void first2PlayVideo() {
        Logger.log(TAG, "first2PlayVideo");
        playVideo(vPath);
    }

    /**
     * An empty or null path is refused before the surface is touched. Otherwise the path is set
     * and then opened, and the outcome arrives later through onPrepared or onError.
     */
    protected void playVideo(String path) {
        Logger.log(TAG, "playVideo vPath = " + path);
        if (TextUtils.isEmpty(path)) {
            ToastUtils.showLongRes(R.string.player_play_error);
            if (stateMachine != null) {
                // Reports the failure to the state machine, so its state does not stay in
                // preparing.
                stateMachine.handleMessage(16777222);
            }
            return;
        }
        if (videoView != null) {
            videoView.setVideoPath(path);
            videoView.openVideo();
        }
    }

    /**
     * 调整屏幕
     */
    private void setVideoScaleType(int screenType) {
        // Example: type 0 with setDefaultHeight never called gives MATCH_PARENT by VideoUtil's
        // default height. After setDefaultHeight(600) it gives MATCH_PARENT by 600. Type 1 fills
        // the parent both ways, and other values leave the size unchanged.
        switch (screenType) {
            case 0:
                setVideoAreaSize(LayoutParams.MATCH_PARENT, defaultHeight == 0 ? VideoUtil.getDefaultVideoHeight(context) : defaultHeight);
                break;
            case 1:
                setVideoAreaSize(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                break;
            default:
                break;
        }
    }

    /**
     * Reuses one params object for this view and mutates it in place on each call. The video view
     * gets separate centred params of the same size.
     */
    public void setVideoAreaSize(int width, int height) {
        Logger.log(TAG, "setVideoAreaSize");
        if (layoutParams == null) {
            layoutParams = new LayoutParams(width, height);
        }
        layoutParams.width = width;
        layoutParams.height = height;
        this.setLayoutParams(layoutParams);
        // A fresh object keeps the Gravity.CENTER of the video view apart from this view's own
        // params.
        LayoutParams lp = new LayoutParams(width, height);
        lp.gravity = Gravity.CENTER;
        lp.height = height;
        lp.width = width;
        if (videoView != null) {
            videoView.setLayoutParams(lp);
        }
    }

    private void switchFullScreenMode() {
        Logger.log(TAG, "switchFullScreenMode");
        setVideoScaleType(1);
    }

    private void switchDefaultScreenMode() {
        Logger.log(TAG, "switchDefaultScreenMode");
        setVideoScaleType(0);
    }

    @Override
    public int getDuration() {
        return videoView != null ? videoView.getDuration() : 0;
    }

    @Override
    public int getCurrentPosition() {
        return videoView != null ? videoView.getCurrentPosition() : 0;
    }

    @Override
    public int getBufferPercentage() {
        return videoView != null ? videoView.getBufferPercentage() : 0;
    }

    @Override
    public void start() {
        if (stateMachine != null) {
            stateMachine.handleMessage(16777240);
        }
    }

    @Override
    public void pause() {
        if (stateMachine != null) {
            stateMachine.handleMessage(16777241);
        }
    }

    /**
     * Seeks the surface first, then sends message 16777232 so the state machine sees a seek
     * already in progress.
     */
    @Override
    public void seekTo(int msec) {
        Logger.log(TAG, "onSeekTo msec = " + msec);
        if (videoView != null) {
            videoView.seekTo(msec, false);
        }
        if (stateMachine != null) {
            stateMachine.handleMessage(16777232);
        }
    }

    @Override
    public boolean isPlaying() {
        return videoView != null && videoView.isPlaying();
    }

    @Override
    public void onBufferingStart() {
        if (controlUi != null) {
            controlUi.enterSeekingState();
        }
        if (listener != null) {
            listener.onBufferingStart();
        }
    }

    @Override
    public void onBufferingEnd() {
        if (controlUi != null) {
            controlUi.enterSeekCompleteState();
        }
        if (listener != null) {
            listener.onBufferingEnd();
        }
    }

    @Override
    public void onRenderingStart() {
        if (listener != null) {
            listener.onRenderingStart();
        }
    }

    @Override
    public void onBufferingUpdate(int percent) {
        if (controlUi != null) {
            controlUi.onBufferingUpdate(percent);
        }
        if (listener != null) {
            listener.onBufferingUpdate(percent);
        }
    }

    /**
     * The state machine is told before the listener, so by the time the listener's onPrepared
     * runs, the state has already moved on.
     */
    @Override
    public void onPrepared(VideoPlayer player) {
        Logger.log(TAG, "onPrepared");
        if (stateMachine != null) {
            stateMachine.handleMessage(16777224);
        }
        if (listener != null) {
            listener.onPrepared(player);
        }
        if (handler != null) {
            handler.removeMessages(PlayerHandler.MSG_GET_VIDEO_VIEW);
            handler.sendEmptyMessage(PlayerHandler.MSG_GET_VIDEO_VIEW);
        }

    }

    /**
     * Always returns true, whatever the listener returns. When there is no listener, the error
     * still reaches the state machine.
     */
    @Override
    public boolean onError(VideoPlayer player, int what, int extra) {
        if (stateMachine != null) {
            stateMachine.handleMessage(16777233);
        }
        if (listener != null) {
            listener.onError(player, what, extra);
        }
        return true;
    }

    @Override
    public void onCompletion(VideoPlayer player) {
        if (stateMachine != null) {
            stateMachine.handleMessage(16777234);
        }
        if (listener != null) {
            listener.onCompletion(player);
        }
    }

    /**
     * Returns -1 before createPlayer. The state machine outlives onDestroy, so it still answers
     * afterwards.
     */
    @Override
    public int getCurrState() {
        return stateMachine != null ? stateMachine.getState() : -1;
    }

    @Override
    public void onSurfaceReady() {
        if (listener != null) {
            listener.onSurfaceReady();
        }
    }


    @Override
    public void onSeek(int position, boolean isPlaying, boolean isSeek) {
        if (listener != null) {
            listener.onSeek(position, isPlaying, isSeek);
        }
    }

    @Override
    public void onSeekComplete(VideoPlayer player) {
        if (listener != null) {
            listener.onSeekComplete(player);
        }
    }

    /**
     * Lets the listener take the payload parameters. With no listener the result is false.
     */
    @Override
    public boolean onHeaders(HashMap<String, String> payLoadParam) {
        if (listener != null) {
            return listener.applyOptions(payLoadParam);
        }
        return false;
    }

    /**
     * With no listener, the three option getters fall back to 0, 0 and null.
     */
    @Override
    public int getIntOption(int intOpt, String target) {
        if (listener != null) {
            return listener.getIntProperty(intOpt, target);
        }
        return 0;
    }

    @Override
    public float getFloatOption(int floatOpt, String target) {
        if (listener != null) {
            return listener.getFloatProperty(floatOpt, target);
        }
        return 0;
    }

    @Override
    public String getStringOption(int strOpt, String target) {
        if (listener != null) {
            return listener.getStringProperty(strOpt, target);
        }
        return null;
    }

    /**
     * onInfoUpdate is forwarded as onProgressUpdate, and onInfoProgress as onBufferingChanged.
     */
    @Override
    public void onInfoUpdate(int nCurrentTime) {
        if (listener != null) {
            listener.onProgressUpdate(nCurrentTime);
        }
    }


    @Override
    public void onInfoProgress(int percent) {
        if (listener != null) {
            listener.onBufferingChanged(percent);
        }
    }

    public void setBufferSize(long size) {
        if (videoView != null) {
            videoView.setPosition(size);
        }
    }

    public void setVideoQuality(int contextId) {
        if (videoView != null) {
            videoView.setStreamType(contextId);
        }
    }

    public void setDeinterlace(boolean capable) {
        if (videoView != null) {
            videoView.setMuted(capable);
        }
    }

    public int getVideoWidth() {
        return videoView != null ? videoView.getVideoWidth() : 0;
    }

    public int getVideoHeight() {
        return videoView != null ? videoView.getVideoHeight() : 0;
    }

    public float getVideoAspectRatio() {
        return videoView != null ? videoView.getVideoAspectRatio() : 0;
    }

    public boolean isInPlaybackState() {
        return videoView != null && videoView.isInPlaybackState();
    }

    /**
     * Dispatches controller clicks by view id. Ids not listed here are ignored.
     */
    @Override
    public void setRenderView(View v) {
        int id = v.getId();
        if (id == R.id.back_btn) {
            // Back acts only in full-screen type 1, where it queues the black-background message;
            // it changes no state.
            if (screenType == 1) {
                if (handler != null) {
                    handler.sendEmptyMessageDelayed(PlayerHandler.MSG_VIDEO_VIEW_WINDOW_OFF, 0);
                }
            }
        } else if (id == R.id.scale_button) {
            // Reapplies the size for the current type. Types 3 and 4 fall into the default branch
            // and are left unchanged.
            switch (screenType) {
                case 0:
                    switchDefaultScreenMode();
                    break;
                case 1:
                    switchFullScreenMode();
                    break;
                default:
                    break;
            }
        } else if (id == R.id.no_network_view) {
            // The state-machine message is sent only when a network is available; otherwise only a
            // short toast shows and the state stays the same.
            if (NetworkUtil.isNetworkAvailable(context)) {
                if (stateMachine != null) {
                    stateMachine.handleMessage(16777238);
                }
            } else {
                ToastUtils.showShortRes(R.string.g_network_error);
            }
        } else if (id == R.id.turn_button) {
            if (stateMachine != null) {
                stateMachine.handleMessage(16777223);
            }
        } else if (id == R.id.play_btn) {
            if (stateMachine != null) {
                stateMachine.handleMessage(16777218);
            }
        }
    }


    /**
     * Reports the surface's player state value, or 0 before createPlayer and after onDestroy.
     */
    @Override
    public int getCoreType() {
        return videoView != null ? videoView.getPlayerState() : 0;
    }

    /**
     * Both back helpers return false when there is no controller, for example after onDestroy.
     */
    public boolean isBackBlocked() {
        return controlUi != null ? controlUi.isFullScreen() : false;
    }

    @Override
    public int getVideoType() {
        return listener != null ? listener.getVideoType() : -1;
    }

    @Override
    public void setVideoLayout(int layout, float aspectRatio) {
        if (videoView != null) {
            videoView.setVideoLayout(layout, aspectRatio);
        }
    }

    @Override
    public void setVideoLayout(int mode) {
        if (videoView != null) {
            videoView.setVideoLayoutMode(mode);
        }
    }

    public void applyConfiguration(Configuration newConfig) {
        if (controlUi != null) {
            controlUi.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void setVideoSize(int width, int height) {
        if (listener != null) {
            listener.onVideoSizeChanged(width, height);
        }
    }

    public boolean handleBack() {
        return controlUi != null ? controlUi.isControlsVisible() : false;
    }

    public Bitmap getCurrentFrame() {
        return videoView != null ? videoView.getCurrentFrame() : null;
    }

    public void setLooping(boolean looping) {
        if (videoView != null) {
            videoView.setLooping(looping);
        }
    }

    @Override
    public boolean isPrepared() {
        return false;
    }

    @Override
    public int getQuality() {
        return 0;
    }

    @Override
    public ArrayList<VideoInfo> getVideoList() {
        return null;
    }

    /**
     * Holds the core through a WeakReference, so queued messages do not keep a destroyed view
     * alive.
     */
    protected static class PlayerHandler extends Handler {
        public final static int MSG_NOTIFY_SURFACEVIEW_SHOW = 5;
        private final static int MSG_VIDEO_VIEW_WINDOW_ON = 9;
        private final static int MSG_VIDEO_VIEW_WINDOW_OFF = 8;
        public final static int MSG_GET_VIDEO_VIEW = 16;
        private WeakReference<MediaPlayerCore> playerRef;

        PlayerHandler(MediaPlayerCore videoPlayer) {
            playerRef = new WeakReference<MediaPlayerCore>(videoPlayer);
        }

        @Override
        public void handleMessage(Message msg) {
            MediaPlayerCore player = playerRef.get();
            // Drops the message when the core has already been collected.
            if (player == null) return;
            switch (msg.what) {
                case MSG_VIDEO_VIEW_WINDOW_ON:
                    // A newer WINDOW_ON wins over a still-queued WINDOW_OFF, so resuming never
                    // ends with a black surface.
                    removeMessages(MSG_VIDEO_VIEW_WINDOW_OFF);
                    if (player.videoView != null) {
                        player.videoView.setBackgroundColor(Color.TRANSPARENT);
                    }
                    break;
                case MSG_NOTIFY_SURFACEVIEW_SHOW:
                    if (player.videoView != null) {
                        player.videoView.setBackgroundColor(Color.TRANSPARENT);
                    }
                    break;
                case MSG_VIDEO_VIEW_WINDOW_OFF:
                    if (player.videoView != null) {
                        player.videoView.setBackgroundColor(Color.BLACK);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
