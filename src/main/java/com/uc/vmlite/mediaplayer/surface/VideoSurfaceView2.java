/*
 * Wraps a VideoPlayer engine from PlayerFactory and a rendering surface from SurfaceController,
 * and forwards the engine's events to a VideoViewCallback. The object needs initialize() before
 * anything else, because that creates the surface, the main-looper handler and playerManager.
 * Playback opens only once setCallback and setVideoPath have run and the surface exposes a live
 * Surface; onSurfaceCreated retries openVideo until then. The shared prepared flag is set by
 * PreparedHandler. Together with isInPlaybackState, which asks the callback for its state, that
 * flag gates almost every query and control. Seeks requested before preparation are stored and
 * replayed in onPrepared.
 */
package com.uc.vmlite.mediaplayer.surface;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.uc.vmlite.common.Analytics;
import com.uc.vmlite.mediaplayer.engine.PlayerFactory;
import com.uc.vmlite.mediaplayer.engine.VideoPlayer;
import com.uc.vmlite.mediaplayer.net.ThrowableUtil;
import com.uc.vmlite.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

public class VideoSurfaceView2 implements PlayerCallback {

    private String tag = "ElveRixPlayer_" + VideoSurfaceView2.class.getSimpleName();

    // All the stuff we need for playing and showing a video
    private SurfaceController surfaceManager;
    /**
     * Created by surfaceManager in createSurface; openVideo waits until its getSurface() is
     * non-null.
     */
    private PlayerSurface surface;

    private Context context;
    /**
     * Set only by PreparedHandler.onPrepared and cleared when openVideo builds a new player or on
     * release; while false, most getters return 0 or false and controls do nothing.
     */
    private boolean prepared;
    private String url;
    private int videoWidth, videoHeight;
    /**
     * While non-null, openVideo only rebinds the display instead of creating another player, so
     * repeated surface creations reuse this one instance.
     */
    private VideoPlayer mediaPlayer = null;
    /**
     * Last percent reported by bufferingUpdateListener, reset to 0 whenever openVideo creates a
     * new player.
     */
    private int bufferPercent = 0;
    private boolean fitXY = false;
    private boolean looping;
    /**
     * Passed to setVideoLayout whenever the player type is 1; nothing in this class changes it
     * from 1.
     */
    private int layoutMode = 1;

    private Uri videoUri;
    private long position;
    private VideoPlayer.VideoSizeListener userSizeListener;
    private VideoViewCallback callback;
    private PreparedHandler preparedListener;
    private Map<String, String> headers;
    private PlayerFactory playerManager;
    /**
     * Main-looper handler created in initialize; setDisplay and onSurfaceChanged post to it, so
     * initialize must run before either of them.
     */
    private Handler handler;

    public VideoSurfaceView2(Context context) {
        this.context = context;
    }

    /**
     * Order matters: the surface is created first so surface.initialize() at the end has something
     * to act on, and playerManager must be set before openVideo or onSurfaceChanged read the
     * player type; useApollo goes to selectMode unchanged, while format and scaled go only to the
     * SurfaceController.
     */
    public void initialize(boolean useApollo, int format, boolean scaled) {

        createSurface(format, scaled);

        handler = new Handler(Looper.getMainLooper());
        videoWidth = 0;
        videoHeight = 0;

        playerManager = PlayerFactory.getInstance();

        playerManager.selectMode(useApollo, context);
        if (null != surface) {
            surface.initialize();
        }
    }

    /**
     * Hands this object to the controller as its PlayerCallback before the surface exists, so the
     * controller can call back into onSurfaceCreated, onSurfaceChanged and onSurfaceDestroyed.
     */
    private void createSurface(int format, boolean scaled) {
        surfaceManager = new SurfaceController(context);
        surfaceManager.setPlaybackHost(this);
        surface = surfaceManager.createSurface(format, scaled);
    }

    /**
     * Null before initialize and after release, and the view setters below then do nothing.
     */
    public View getView() {
        if (null != surface)
            return surface.getSurfaceView();

        return null;
    }

    public void setCallback(VideoViewCallback callback) {
        this.callback = callback;
    }

    public void setBackgroundColor(int backgroundColor) {
        View view = getView();
        if (null != view)
            view.setBackgroundColor(backgroundColor);
    }

    public void setLayoutParams(ViewGroup.LayoutParams params) {
        View view = getView();
        if (null != view)
            view.setLayoutParams(params);
    }

    // return player type
    @Override
    public int getPlayerState() {
        // Reports the factory's player type, or -1 before initialize or after release, when
        // playerManager is null.
        if (null != playerManager) {
            return playerManager.getPlayerType();
        }
        return -1;
    }

    @Override
    public int getVideoWidth() {

        try {
            // Reads the live width from the player, not the videoWidth field; returns 0 unless
            // prepared and in a playback state, or if the player throws.
            if (mediaPlayer != null && prepared && isInPlaybackState()) {
                return mediaPlayer.getVideoWidth();
            }
        } catch (Exception e) {
            if (LogUtils.Logger.debugEnabled)
                e.printStackTrace();
        }
        return 0;
    }

    @Override
    public int getVideoHeight() {
        try {
            if (mediaPlayer != null && prepared && isInPlaybackState()) {
                return mediaPlayer.getVideoHeight();
            }
        } catch (Exception e) {
            if (LogUtils.Logger.debugEnabled)
                e.printStackTrace();
        }
        return 0;
    }

    public float getVideoAspectRatio() {
        try {
            // The height check guards the division: a 1280 by 720 video gives about 1.78, while a
            // height of 0 returns 0f instead of dividing.
            if (mediaPlayer != null && prepared && isInPlaybackState() && mediaPlayer.getVideoHeight() > 0) {
                return (float) mediaPlayer.getVideoWidth() / mediaPlayer.getVideoHeight();
            }
        } catch (Exception e) {
            if (LogUtils.Logger.debugEnabled)
                e.printStackTrace();
        }
        return 0f;
    }

    public void setFixXY(boolean fitXY) {
        this.fitXY = fitXY;

        if (surfaceManager != null)
            surfaceManager.setFitXY(this.fitXY);
    }

    public void requestVideoFocus() {
        View view = getView();
        if (null != view)
            view.requestFocus();
    }

    public void setVideoLayout(int layout, float aspectRatio) {
        LogUtils.Logger.debug(tag, "setVideoLayout mode = " + layout + " userRatio = " + aspectRatio);
        // Ignored until playback is prepared, since the width, height and ratio it passes would
        // all be 0 before that.
        if (prepared && isInPlaybackState()) {
            if (surfaceManager != null) {
                surfaceManager.setVideoLayout(layout, aspectRatio, getVideoWidth(), getVideoHeight(),
                                              getVideoAspectRatio());
            }
        }
    }

    public void setVideoLayoutMode(int mode) {
        LogUtils.Logger.debug(tag, "setVideoLayout mode = " + mode);
        if (prepared && isInPlaybackState()) {
            if (surfaceManager != null) {
                surfaceManager.setScaleMode(mode);
            }
        }
    }

    /**
     * Sets video path.
     *
     * @param path the path of the video.
     */
    public void setVideoPath(String path) {
        // url is kept apart from the Uri because openVideo uses it as the plain data source and
        // getCurrentFrame feeds it to MediaMetadataRetriever.
        url = path;
        setVideoURI(Uri.parse(path));
    }

    /**
     * Sets video URI.
     *
     * @param uri the URI of the video.
     */
    public void setVideoURI(Uri uri) {
        // Called directly without setVideoPath, url stays null and openVideo returns without
        // opening anything.
        videoUri = uri;
        LogUtils.Logger.warn(tag, "setVideoURI mSeekWhenPrepared = " + seekWhenPrepared);
        // May return early if the callback or surface is not ready; onSurfaceCreated calls
        // openVideo again later.
        openVideo();
        View view = getView();
        if (null != view) {
            view.requestLayout();
            view.invalidate();
        }
        LogUtils.Logger.info(tag, "statistics setVideoURI time = " + System.currentTimeMillis());
    }

    /**
     * Written by seekTo while playback is not prepared, replayed and zeroed in onPrepared, and
     * also captured as the start position of each new PreparedHandler.
     */
    private int seekWhenPrepared;  // recording the seek position while preparing

    /**
     * Needs url, videoUri, callback and a surface with a live Surface, otherwise it returns. If a
     * player exists it only rebinds the display; otherwise it builds a player, attaches every
     * listener, sets the data source, binds the display and starts asynchronous preparation,
     * leaving prepared false until onPrepared runs.
     */
    public void openVideo() {
        LogUtils.Logger.warn(tag, "openVideo");
        if (url == null || videoUri == null) {
            return;
        }

        if (callback == null || surface == null || surface.getSurface() == null) {
            // not ready for playback just yet, will try again later
            return;
        }

        LogUtils.Logger.warn(tag, "openVideo mIsPrepared = " + prepared);
        try {
            if (mediaPlayer != null) {
                setDisplay();
                return;
            }

            // Clear cached values so the getters do not report the previous video's duration or
            // buffer level before onPrepared.
            prepared = false;
            duration = -1;
            bufferPercent = 0;

            mediaPlayer = PlayerFactory.getInstance().create(context);
            reset();
            // The handler copies seekWhenPrepared now; later seekTo calls made before preparation
            // update it through setPosition.
            preparedListener = new PreparedHandler(seekWhenPrepared);

            mediaPlayer.setOnPreparedListener(preparedListener);
            mediaPlayer.setOnVideoSizeChangedListener(videoSizeListener);
            mediaPlayer.setOnCompletionListener(completionListener);
            mediaPlayer.setOnErrorListener(errorListener);
            mediaPlayer.setOnBufferingUpdateListener(bufferingUpdateListener);
            mediaPlayer.setOnInfoListener(infoListener);
            mediaPlayer.setOnSeekCompleteListener(seekCompleteListener);

            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setStatisticListener(headersListener);
            mediaPlayer.setExternalValueListener(propertyProvider);
            final int playerType = playerManager.getPlayerType();

            // Headers are passed only through the Uri overload, and only for player type 2, or
            // type 0 on API 14 and above; every other case uses the plain url string without
            // headers.
            if (this.headers != null && ((playerType == 2) ||
                                         (playerType == 0 &&
                                          Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH))) {
                mediaPlayer.setDataSource(context, videoUri, this.headers);
            } else {
                mediaPlayer.setDataSource(this.url);
            }

            // The binding itself is posted to the main looper, so it may run after prepareAsync
            // has begun.
            setDisplay();

            mediaPlayer.setScreenOnWhilePlaying(true);
            mediaPlayer.prepareAsync();
            // setLooping only stores the flag, so a change made after this call does not reach the
            // current player.
            mediaPlayer.setLooping(this.looping);
        } catch (final Throwable ex) {
            if (LogUtils.Logger.debugEnabled) {
                ex.printStackTrace();
            }
            Analytics.getInstance().logEvent("player_crash", "class",
                                             VideoSurfaceView2.class.getSimpleName(), "function",
                                             "openVideo", "crash",
                                             ThrowableUtil.throwableToString(ex));

            if (callback != null) {
                callback.onError(mediaPlayer, 1, 0);
            }
        }
    }

    @Override
    public void onSurfaceChanged() {
        // Skipped before setCallback or after release, since both the readiness notice and the
        // player type depend on these.
        if (null == callback || null == playerManager) {
            return;
        }

        LogUtils.Logger.debug(tag, "surfaceChanged");

        final int playerType = playerManager.getPlayerType();

        // The display is rebound only for player type 0 on API 14 and above once prepared.
        if (mediaPlayer != null && surface != null && playerType != 1 &&
            playerType == 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && prepared) {
            setDisplay();
        }

        // The notice is posted, and its conditions are checked again when it runs because release
        // may have cleared the player in between.
        handler.post(new Runnable() {

            @Override
            public void run() {
                if (callback != null && mediaPlayer != null && prepared && isInPlaybackState())
                    callback.onSurfaceReady();
            }
        });

        // For player type 1 the layout is recomputed against the changed surface.
        if (playerType == 1 && mediaPlayer != null) {
            setVideoLayout(layoutMode, 0);
        }
    }

    @Override
    public void onSurfaceCreated() {
        LogUtils.Logger.warn(tag, "surfaceCreated mSeekWhenPrepared1 = " + seekWhenPrepared);
        openVideo();
    }

    @Override
    public void onSurfaceDestroyed() {
        LogUtils.Logger.warn(tag, "surfaceDestroyed mSeekWhenPrepared1 = " + seekWhenPrepared);
        // The player is stopped but kept, so the next onSurfaceCreated goes through openVideo and
        // only rebinds the display.
        detachDisplay();
    }

    private void setDisplay() {
        LogUtils.Logger.debug(tag, "setDisplay");
        if (null == mediaPlayer || null == surfaceManager)
            return;
        // Posted to the main looper and null-checked again when it runs, since release may clear
        // mediaPlayer or surfaceManager first; a failing bind is swallowed.
        handler.post(new Runnable() {

            @Override
            public void run() {
                if (null != mediaPlayer && null != surfaceManager) {
                    try {
                        surfaceManager.bindOutput(mediaPlayer);
                    } catch (Exception e) {
                        if (LogUtils.Logger.debugEnabled)
                            e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * The field is always updated, but the player receives the value only when playback is
     * prepared.
     */
    public void setPosition(long position) {
        if (mediaPlayer != null && prepared && isInPlaybackState()) {
            mediaPlayer.setStartPosition(position);
        }
        this.position = position;
    }

    public void setStreamType(int streamType) {
        if (mediaPlayer != null && prepared && isInPlaybackState()) {
            // The stream type value is forwarded to the engine as its cache size.
            mediaPlayer.setCacheSize(streamType);
        }
    }

    public void setMuted(boolean flag) {
        if (mediaPlayer != null && prepared && isInPlaybackState()) {
            mediaPlayer.setMuted(flag);
        }
    }

    public void release() {
        // Pauses, stops, resets and then releases the engine before tearing down the surface
        // objects, and nulls every reference afterwards; setCallback and initialize must run again
        // before this object can play.
        stop();
        detachDisplay();
        reset();
        suspend();

        if (surfaceManager != null) {
            surfaceManager.release();
        }

        if (surface != null) {
            surface.release();
        }
        surface = null;
        surfaceManager = null;
        mediaPlayer = null;
        callback = null;
        prepared = false;
        playerManager = null;
    }

    public boolean start() {
        LogUtils.Logger.info(tag, "start");
        // Returns true only when the player was playable and its start() call did not throw.
        if (mediaPlayer != null && prepared && isInPlaybackState()) {
            try {
                mediaPlayer.start();
                return true;
            } catch (Exception e) {
                if (LogUtils.Logger.debugEnabled) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    public void pause() {
        LogUtils.Logger.info(tag, "pause");
        // Acts only while the player reports it is playing, so calling it when already paused does
        // nothing.
        if (mediaPlayer != null && prepared && isInPlaybackState() && isPlaying()) {
            try {
                mediaPlayer.pause();
                LogUtils.Logger.info(tag, "pause real");
            } catch (Exception e) {
                if (LogUtils.Logger.debugEnabled) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void stop() {
        LogUtils.Logger.info(tag, "stop");
        // Pauses the engine rather than stopping it; detachDisplay is the method that calls the
        // engine's stop().
        if (mediaPlayer != null && prepared && isInPlaybackState() && isPlaying()) {
            try {
                mediaPlayer.pause();
            } catch (Exception e) {
                if (LogUtils.Logger.debugEnabled) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void detachDisplay() {
        // Stops the engine but keeps the mediaPlayer reference, so openVideo treats the player as
        // still existing.
        if (null != mediaPlayer) {
            try {
                mediaPlayer.stop();
            } catch (Exception ex) {
                if (LogUtils.Logger.debugEnabled) {
                    ex.printStackTrace();
                }
            }
        }
    }

    public void reset() {
        if (null != mediaPlayer) {
            try {
                mediaPlayer.reset();
            } catch (Exception ex) {
                if (LogUtils.Logger.debugEnabled) {
                    ex.printStackTrace();
                }
            }
        }
    }

    public void suspend() {
        // Releases the engine but does not clear mediaPlayer; release nulls it afterwards.
        if (null != mediaPlayer) {
            try {
                mediaPlayer.release();
            } catch (Exception ex) {
                if (LogUtils.Logger.debugEnabled) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * -1 means unknown; cached after the first positive read and cleared when openVideo creates a
     * player.
     */
    private int duration = -1;

    public int getDuration() {
        if (mediaPlayer != null && prepared && isInPlaybackState()) {
            // A value of 0 or less is not cached, so the player is asked again on the next call.
            if (duration > 0)
                return duration;

            try {
                duration = mediaPlayer.getDuration();
                return duration;
            } catch (Exception e) {
                if (LogUtils.Logger.debugEnabled) {
                    e.printStackTrace();
                }
            }
        }
        // Any unprepared or failing call resets the cache and returns -1, unlike the other
        // getters, which return 0.
        duration = -1;
        return duration;
    }

    public int getCurrentPosition() {
        if (mediaPlayer != null && prepared && isInPlaybackState()) {
            try {
                return mediaPlayer.getCurrentPosition();
            } catch (Exception e) {
                if (LogUtils.Logger.debugEnabled) {
                    e.printStackTrace();
                }
                return 0;
            }
        }
        return 0;
    }

    public void seekTo(int msec, boolean isSeek) {
        LogUtils.Logger.info(tag, "seekTo Buffer msec = " + msec);
        // When playable, the callback hears onSeek with the current playing flag before the engine
        // seeks.
        if (mediaPlayer != null && prepared && isInPlaybackState()) {
            if (callback != null) {
                callback.onSeek(msec, isPlaying(), isSeek);
            }

            try {
                mediaPlayer.seekTo(msec);
            } catch (Exception e) {
                if (LogUtils.Logger.debugEnabled) {
                    e.printStackTrace();
                }
            }
        } else {
            // Otherwise the target is kept for onPrepared: seekTo(5000, false) before preparation
            // makes onPrepared seek to 5000 with isSeek true.
            seekWhenPrepared = msec;

            if (null != preparedListener) {
                preparedListener.setPosition(msec);
            }
        }
    }

    public boolean isPlaying() {
        if (mediaPlayer != null && prepared && isInPlaybackState()) {
            try {
                return mediaPlayer.isPlaying();
            } catch (Exception e) {
                if (LogUtils.Logger.debugEnabled) {
                    e.printStackTrace();
                }
                return false;
            }

        }
        return false;
    }

    public int getBufferPercentage() {
        if (mediaPlayer != null && prepared && isInPlaybackState()) {
            return bufferPercent;
        }

        return 0;
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
    public Bitmap getCurrentFrame() {
        // Type 2 asks the engine for a frame; type 0 on API 10 and above opens a separate
        // retriever on url; other types return null.
        if (mediaPlayer == null || null == playerManager) {
            return null;
        }

        final int playerType = playerManager.getPlayerType();

        if (playerType == 2 && (prepared && isInPlaybackState())) {
            try {
                return mediaPlayer.getCurrentFrame();
            } catch (Exception e) {
                if (LogUtils.Logger.debugEnabled) {
                    e.printStackTrace();
                }
            }
        } else if (playerType == 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1 &&
                   prepared && isInPlaybackState()) {
            MediaMetadataRetriever retriever = null;

            try {
                retriever = new MediaMetadataRetriever();
                retriever.setDataSource(url);
                // frame time is in microseconds
                return retriever.getFrameAtTime(getCurrentPosition() * 1000L);
            } catch (Exception ex) {
                if (LogUtils.Logger.debugEnabled) {
                    ex.printStackTrace();
                }
            } finally {
                // The retriever is released even when the frame call succeeds, because finally
                // runs after the return.
                if (retriever != null) {
                    try {
                        retriever.release();
                    } catch (Exception ex) {
                        if (LogUtils.Logger.debugEnabled) {
                            ex.printStackTrace();
                        }
                    }
                }
            }
        }

        return null;
    }

    public boolean isInPlaybackState() {

        // The state comes from the callback, so this is false before setCallback and after release
        // even if a player exists.
        if (callback == null || mediaPlayer == null)
            return false;

        // states 0, 1 and 6 are not playback states
        final int nState = callback.getCurrState();
        return !(nState == 0 || nState == 1 || nState == 6);
    }

    /**
     * One instance per created player; its own position is a second start point, separate from
     * seekWhenPrepared.
     */
    private final class PreparedHandler implements VideoPlayer.PreparedListener {

        private int position;

        public PreparedHandler(int position) {
            this.position = position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onPrepared(VideoPlayer player) {
            LogUtils.Logger.info(tag, "onPrepared");
            // Set before notifying the callback so that queries the callback makes from onPrepared
            // already pass the prepared check.
            prepared = true;
            if (callback != null) {
                callback.onPrepared(mediaPlayer);
            }

            videoWidth = player.getVideoWidth();
            videoHeight = player.getVideoHeight();
            // With known dimensions the surface is fixed to the video size, and the pending seek
            // and auto-start run here only if the surface already reports that size; if it reports
            // a different size, neither happens here.
            if (videoWidth != 0 && videoHeight != 0 && surface != null) {
                surface.setFixedSize(videoWidth, videoHeight);
                if (surface.getSurfaceWidth() == videoWidth &&
                    surface.getSurfaceHeight() == videoHeight) {
                    // The surface already has the video size, so seek and start here.
                    if (seekWhenPrepared != 0) {
                        LogUtils.Logger.warn(tag, "onPrepared mSeekWhenPrepared1 = " +
                                                  seekWhenPrepared);
                        seekTo(seekWhenPrepared, true);
                        seekWhenPrepared = 0;
                    }
                    // Auto-start happens only when the callback's state is 3.
                    if (callback != null && callback.getCurrState() == 3) {
                        start();
                    }
                }
            } else {
                // The video size is not known yet, so seek and start anyway.
                if (seekWhenPrepared != 0) {
                    LogUtils.Logger.warn(tag, "onPrepared mSeekWhenPrepared2 = " +
                                              seekWhenPrepared);
                    seekTo(seekWhenPrepared, true);
                    seekWhenPrepared = 0;
                }
                if (callback != null && callback.getCurrState() == 3) {
                    start();
                }
            }

            LogUtils.Logger.warn(tag, "onPrepared position = " + position);
            // This seek uses the handler's own position, set at creation or by setPosition, and
            // runs whichever branch was taken above.
            if (position > 0) {
                LogUtils.Logger.warn(tag, "seekTo position = " + position);
                seekTo(position, true);
                position = 0;
            }

            // A callback reached above may have released this object, which clears both fields.
            if (playerManager == null || mediaPlayer == null) {
                return;
            }
            if (playerManager.getPlayerType() == 1) {
                setVideoLayout(layoutMode, 0);
            }
        }
    }

    /**
     * Refreshes the cached size through getVideoWidth and getVideoHeight, which return 0 until
     * prepared, while the user listener gets the raw event values. Type 1 recomputes the layout;
     * other types resize the surface only when both cached dimensions are nonzero.
     */
    private VideoPlayer.VideoSizeListener videoSizeListener = new VideoPlayer.VideoSizeListener() {

        @Override
        public void onVideoSizeChanged(VideoPlayer mp, int width, int height) {
            LogUtils.Logger.debug(tag, "onVideoSizeChanged width = " + width + " height = " + height);
            videoWidth = getVideoWidth();
            videoHeight = getVideoHeight();

            if (userSizeListener != null) {
                userSizeListener.onVideoSizeChanged(mp, width, height);
            }

            if (playerManager != null && mediaPlayer != null &&
                playerManager.getPlayerType() == 1) {
                setVideoLayout(layoutMode, 0);
            } else if (videoWidth != 0 && videoHeight != 0 && surface != null) {
                surface.setFixedSize(videoWidth, videoHeight);
            }
        }
    };

    private VideoPlayer.CompletionListener completionListener =
            new VideoPlayer.CompletionListener() {

                @Override
                public void onCompletion(VideoPlayer mp) {
                    if (callback != null) {
                        callback.onCompletion(mp);
                    }
                }
            };

    /**
     * Stops the engine before reporting; the callback's return value tells the engine whether the
     * error was handled, and false is returned when there is no callback.
     */
    private VideoPlayer.ErrorListener errorListener = new VideoPlayer.ErrorListener() {

        @Override
        public boolean onError(VideoPlayer mp, int framework_err, int impl_err) {
            LogUtils.Logger.warn(tag, "Error: " + framework_err + "," + impl_err);

            if (mediaPlayer != null) {
                mediaPlayer.stop();
            }

            if (callback != null) {
                return callback.onError(mediaPlayer, framework_err, impl_err);
            }

            return false;
        }
    };

    private VideoPlayer.BufferingUpdateListener bufferingUpdateListener =
            new VideoPlayer.BufferingUpdateListener() {

                @Override
                public void onBufferingUpdate(VideoPlayer mp, int percent) {
                    bufferPercent = percent;
                    if (callback != null) {
                        callback.onBufferingUpdate(percent);
                    }
                }
            };

    /**
     * Buffering codes are asked from the current engine, while 602, 607 and 610 are matched as
     * they stand, and extra is forwarded for the last two; every path returns false.
     */
    private VideoPlayer.InfoListener infoListener = new VideoPlayer.InfoListener() {

        @Override
        public boolean onInfo(VideoPlayer mp, int what, int extra) {
            if (mediaPlayer == null) {
                return false;
            }

            if (what == mediaPlayer.getBufferingStartCode()) {
                LogUtils.Logger.info(tag, "BufferingStart currPos = " + getCurrentPosition());
                if (callback != null) {
                    callback.onBufferingStart();
                }
            } else if (what == mediaPlayer.getBufferingEndCode()) {
                LogUtils.Logger.info(tag, "BufferingEnd");
                if (callback != null) {
                    callback.onBufferingEnd();
                }
            } else if (what == 602) {
                LogUtils.Logger.info(tag, "onInfo T3");
            } else if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                LogUtils.Logger.info(tag, "onInfo rendering start");
                if (callback != null) {
                    callback.onRenderingStart();
                }
            } else if (what == 607) {
                if (callback != null) {
                    callback.onInfoUpdate(extra);
                }
            } else if (what == 610) {
                if (callback != null) {
                    callback.onInfoProgress(extra);
                }
            }

            return false;
        }
    };

    /**
     * Forwards the field, not the event argument, to the callback.
     */
    private VideoPlayer.SeekCompleteListener seekCompleteListener =
            new VideoPlayer.SeekCompleteListener() {

                @Override
                public void onSeekComplete(VideoPlayer mp) {
                    if (callback != null) {
                        callback.onSeekComplete(mediaPlayer);
                    }
                }
            };

    /**
     * Forwards the engine's statistics map to onHeaders and returns the callback's answer, or
     * false without a callback.
     */
    private VideoPlayer.StatisticListener headersListener = new VideoPlayer.StatisticListener() {

        @Override
        public boolean upload(HashMap<String, String> map) {
            if (callback != null) {
                return callback.onHeaders(map);
            }

            return false;
        }
    };

    /**
     * Lets the engine pull options by category and name from the callback; without a callback it
     * gets 0, 0.0f or null.
     */
    private VideoPlayer.ExternalValueListener propertyProvider =
            new VideoPlayer.ExternalValueListener() {

                @Override
                public int getIntValue(int type, String name) {
                    if (callback != null) {
                        return callback.getIntOption(type, name);
                    }

                    return 0;
                }

                @Override
                public float getFloatValue(int type, String name) {
                    if (callback != null) {
                        return callback.getFloatOption(type, name);
                    }

                    return 0.0f;
                }

                @Override
                public String getStringValue(int type, String name) {
                    if (callback != null) {
                        return callback.getStringOption(type, name);
                    }

                    return null;
                }
            };

    /**
     * Only stored; openVideo applies it to the next player it creates.
     */
    public void setLooping(boolean looping) {
        this.looping = looping;
    }
}
