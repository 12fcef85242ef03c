/*
 * Hosts a video surface inside a LinearLayout, drives a NormalPlayer against it, and sizes that
 * surface to crop or fit the video. The surface is a SurfaceView on versions before JELLY_BEAN_MR2
 * and a TextureView otherwise. Surface callbacks record sizes and queue an ActionTask, which
 * applies settings and prepares the player only once both a data source and a surface exist.
 * setDataSource queues that task when a surface already exists, and a new surface queues it
 * regardless. The view's monitor plus surfaceLock guard surface and player, and an int state (see
 * stateName) gates start().
 */
package com.garbeto.media.facade.play;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.widget.LinearLayout;

import com.garbeto.media.nier.FormattedLogger;
import com.garbeto.media.common.log.ThreadLogger;
import com.garbeto.media.core.thread.TaskRunner;
import com.garbeto.media.shortvideo.metadata.MediaMetadata;
import com.garbeto.media.shortvideo.playback.NormalPlayer;
import com.garbeto.media.shortvideo.playback.PlayerCallbacks;
import com.garbeto.media.shortvideo.timeline.ClipTimeline;
import com.garbeto.media.utils.MediaUtil;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class EffectPlayerView extends LinearLayout{

    /**
     * Receives the rotation-corrected video size from setDataSource and the laid-out view size
     * from onLayout.
     */
    public interface SizeListener {
        public void onVideoSizeChanged(int videoWidth, int videoHeight);
        public void onViewSizeChanged(int viewWidth, int viewHeight);
    }

    private Context context;

    /**
     * SurfaceView or TextureView, chosen by API level in createPlayerView; the scale modes resize
     * it only through its LayoutParams.
     */
    private View videoView;
    /**
     * Bounding box that the scale modes fit or crop into; surface callbacks fill each bound only
     * while it is still zero, so a value set earlier wins.
     */
    protected int maxWidth;
    protected int maxHeight;
    /**
     * Video size after width and height are swapped for 90 or 270 degree rotation.
     */
    protected int videoWidth;
    protected int videoHeight;
    /**
     * Size last handed to the player via setViewSize; surface callbacks and the scale modes both
     * overwrite it.
     */
    private int displayWidth;
    private int displayHeight;
    /**
     * Rendering target, set by the surface callbacks and cleared by detachSurface, always under
     * surfaceLock.
     */
    protected Surface surface;

    private PlayerCallbacks.ErrorListener onErrorListener;
    protected PlayerCallbacks.PrepareListener onPreparedListener;
    private PlayerCallbacks.Action onCompletionListener;
    private PlayerCallbacks.Marker onStateListener;
    protected SizeListener sizeListener;

    /* Effects */
    private boolean hasEffect;
    private boolean looping = false;
    /**
     * Handed to the player in setDataSource only when hasEffect is true.
     */
    private ClipTimeline effectConfig = new ClipTimeline();

    private float speed = 1f;
    protected String dataSource = null;
    protected NormalPlayer player;
    // 0 = crop to fill, 1 = fit inside, 2 = auto
    private int scaleMode = 2;

    // see stateName() for the meaning of each state value
    protected int state = 1;

    private HandlerThread handlerThread;
    private Handler workHandler;
    /**
     * Most recent ActionTask; scheduleAction reuses it so repeated calls replace one another, and
     * it is cleared when it runs.
     */
    ActionTask pendingTask;
    /**
     * Last known position, so getCurrentPosition still answers after the player is released.
     */
    private long lastPosition = 0;
    private float volume = 1.0f;

    protected String resourcePath;
    protected long rangeStart;
    protected long rangeEnd;

    /**
     * Set when start() arrives before the player is ready; prepare() consumes it by calling
     * start().
     */
    protected boolean startPending = false;

    /**
     * Playback length in ms, passed to the player as its cut-off and used to clamp
     * getCurrentPosition.
     */
    protected long duration;
    /**
     * -1 means unset; setDataSource fills it with the media duration and applyStartPosition copies
     * it into duration.
     */
    protected long startPosition = -1L;

    /**
     * Guards the surface handoff between UI callbacks and the action task; it must be reentrant
     * because applyAction holds it while applySettings and prepare lock it again.
     */
    private Lock surfaceLock = new ReentrantLock();
    /**
     * Built with no looper argument, so it posts to the thread that constructs the view.
     */
    private Handler mainHandler = new Handler();

    public EffectPlayerView(Context context) {
        this(context, null);
    }

    public EffectPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Creates the child view and the worker thread before any setter can run, because
     * scheduleAction needs workHandler.
     */
    public EffectPlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        createPlayerView();
        startWorkerThread();
    }

    public void setOnErrorListener(PlayerCallbacks.ErrorListener onErrorListener) {
        this.onErrorListener = onErrorListener;
    }

    public void setOnPreparedListener(PlayerCallbacks.PrepareListener onPreparedListener) {
        this.onPreparedListener = onPreparedListener;
    }

    /**
     * getLooper blocks until the started thread has a looper, so workHandler is usable as soon as
     * this returns.
     */
    private void startWorkerThread() {
        handlerThread = new HandlerThread("EffectPlayerView#");
        handlerThread.start();
        workHandler = new Handler(handlerThread.getLooper());
    }

    /**
     * Both branches test the same API level, so release() casts videoView to the type that got the
     * callback.
     */
    private void createPlayerView() {
        if (MediaUtil.isVerLessThan(Build.VERSION_CODES.JELLY_BEAN_MR2)) {
            videoView = new SurfaceView(context);
            ((SurfaceView)videoView).setZOrderOnTop(true);
        } else {
            videoView = new TextureView(context);
        }
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        videoView.setLayoutParams(layoutParams);
        if (MediaUtil.isVerLessThan(Build.VERSION_CODES.JELLY_BEAN_MR2)) {
            ((SurfaceView)videoView).getHolder().addCallback(surfaceCallback);
        } else {
            ((TextureView)videoView).setSurfaceTextureListener(textureListener);
        }
        addView(videoView);
    }


    private void setState(int state) {
        FormattedLogger.logDebug("Player", "update state from %s to %s", stateName(this.state), stateName(state));
        this.state = state;
    }

    /**
     * Default finish hook installed by applySettings; notices from any player other than the
     * current one are ignored. Subclasses can replace it via setNotifyViewListener.
     */
    protected PlayerCallbacks.FinishListener notifyListener = new PlayerCallbacks.FinishListener() {
        @Override
        public void onFinished(PlayerCallbacks mp) {
            if (mp == player) {
                FormattedLogger.logDebug("DebugEffectEditor", "mOnNotifyViewListener() mState = STATE_FINISH ");
                setState(6);
            }
        }
    };

    /**
     * Installed as the player's finish listener. With a completion listener it sets state 7,
     * notifies, then pauses and rewinds to 0. Otherwise, when looping, it seeks to 0 and plays
     * again in state 3; with neither, the state is unchanged.
     */
    private PlayerCallbacks.Action completionAction = new PlayerCallbacks.Action() {
        @Override
        public void run() {
            if (onCompletionListener != null) {
                setState(7);
                onCompletionListener.run();
                if (player != null) {
                    player.pauseSpeedPlayer();
                    player.internalSeek(0, true);
                }
            } else if (looping && player != null) {
                player.requestSeek(0);
                player.requestPlay();
                setState(3);
            }
        }
    };

    /**
     * sets the data source
     * @param dataSource path
     */
    public synchronized void setDataSource(String dataSource) {
        // The previous source's player is stopped, waited on and dropped, so ensurePlayer builds a
        // fresh one.
        if (this.dataSource != null && player != null) {
            player.requestStop();
            player.releaseAndWait();
            player.setNotifyListener(null);
            player = null;
        }

        this.dataSource = dataSource;
        MediaMetadata mediaMetadata = new MediaMetadata(dataSource);
        videoWidth = mediaMetadata.getWidth();
        videoHeight = mediaMetadata.getHeight();
        startPosition = mediaMetadata.getDuration();
        int rotation = mediaMetadata.getDegree();
        // Example: a 1920x1080 file tagged 90 degrees ends with videoWidth 1080 and videoHeight
        // 1920.
        if (rotation == 90 || rotation == 270) {
            videoWidth = mediaMetadata.getHeight();
            videoHeight = mediaMetadata.getWidth();
        }

        // The player must exist before applyStartPosition so the cut-off reaches it; setCutOffMs
        // below pushes the same duration again.
        ensurePlayer();
        applyStartPosition();
        player.setMediaPath(this.dataSource);
        player.setCutOffMs(duration);

        if (resourcePath != null) {
            player.setSource(resourcePath, rangeStart, rangeEnd);
        }
        if (hasEffect) {
            player.addEffect(effectConfig);
        }

        // Without a surface, preparing waits until a surface callback queues the task.
        if (surface != null) {
            // apply settings and prepare
            scheduleAction(5001);
        }

        if (sizeListener != null) {
            sizeListener.onVideoSizeChanged(videoWidth, videoHeight);
        }
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    /**
     * Stored so applySettings reapplies it to any player created later.
     */
    public void setVolume(float volume) {
        this.volume = volume;
        if (player != null) {
            player.setTrackVolume(volume);
        }
    }

    /**
     * No-op while startPosition is -1; otherwise startPosition becomes duration and, if a player
     * exists, its cut-off.
     */
    protected void applyStartPosition() {
        if (startPosition == -1) {
            return;
        }
        duration = startPosition;

        if (player != null) {
            player.setCutOffMs(duration);
        }
    }

    public boolean isStopped() {
        return (state == 5);
    }

    /**
     * Blocks until the player finishes releasing; the state becomes 5 even when there was no
     * player.
     */
    public synchronized void releasePlayer() {
        if (player != null) {
            player.requestStop();
            player.releaseAndWait();
            player.setNotifyListener(null);
            player = null;
        }
        setState(5);
    }

    /**
     * Ends the view's use: it unhooks the surface callbacks and quits the worker looper, after
     * which posted actions are no longer delivered.
     */
    public void release() {
        releasePlayer();
        if (MediaUtil.isVerLessThan(Build.VERSION_CODES.JELLY_BEAN_MR2)) {
            ((SurfaceView)videoView).getHolder().removeCallback(surfaceCallback);
            surfaceCallback = null;
        } else {
            ((TextureView)videoView).setSurfaceTextureListener(null);
            textureListener = null;
        }

        handlerThread.quit();
    }

    /**
     * Clears surface first so a concurrent action task sees no surface; then, if a player exists,
     * detaches it and releases it, leaving state 5.
     */
    public synchronized void detachSurface() {
        surfaceLock.lock();
        surface = null;
        try {
            if (player != null) {
                player.detachSurface();
                releasePlayer();
            }
        } finally {
            surfaceLock.unlock();
        }
    }

    /**
     * Plays at once only from prepare (2), pause (4) or finish (6) with a player present. From any
     * other state it sets startPending so prepare() starts playback later; in an allowed state
     * with no player it does nothing.
     */
    public void start(){
        FormattedLogger.logDebug("%s try to start",this);
        // only pause, prepare and finish states may start playing right away
        if (state == 4 || state == 2 || state == 6) {
            if (player != null) {
                FormattedLogger.logDebug("%s start",this);
                player.requestPlay();
                setState(3);
            }
        } else {
            startPending = true;
        }
    }

    /**
     * Example: with duration 10000 and the player reporting 10040 this returns 10000; in state 7
     * it returns duration whatever the player says.
     */
    public long getCurrentPosition(){
        if (player != null) {
            lastPosition = player.currentPositionMs();
        }
        if(lastPosition > duration){
            lastPosition = duration;
        }
        if (state == 7) {
            lastPosition = duration;
        }

        return lastPosition;
    }

    /**
     * The template subclass overrides this to build a different player; a player is only created
     * when none exists.
     */
    protected void ensurePlayer() {
        if (player != null) {
            return;
        }
        player = new NormalPlayer();
    }


    /**
     * Pushes surface, sizes, source, volume and every listener to the player, and does nothing
     * until both a surface and a player exist.
     */
    private synchronized void applySettings() {
        if (surface == null) {
            return;
        }

        if (player == null) {
            return;
        }

        try {
            surfaceLock.lock();
            player.setMediaPath(dataSource);
            player.attachSurface(surface);
            player.setViewSize(displayWidth, displayHeight);
            player.setSource(resourcePath, rangeStart, rangeEnd);

            player.setPlayerVolume(volume);
            player.setErrorCallback(onErrorListener);
            player.setFinishListener(completionAction);
            player.setPrepareListener(onPreparedListener);
            player.setMarkerListener(onStateListener);
            player.setNotifyListener(this.notifyListener);

        } finally {
            surfaceLock.unlock();
        }
    }

    /**
     * Calls requestPrepare, moves to state 2 and notifies, then honours a deferred start(). That
     * start runs after surfaceLock is released, and startPending is cleared only once it returns.
     */
    private synchronized void prepare() {
        if (player == null) {
            return;
        }
        try {
            surfaceLock.lock();
            player.requestPrepare();
            setState(2);

            if (onPreparedListener != null) {
                onPreparedListener.onPrepare();
            }
        } finally {
            surfaceLock.unlock();
        }

        if (startPending) {
            start();
            startPending = false;
        }
    }

    /**
     * Settings must go first so the player is prepared with the surface and listeners already
     * attached.
     */
    private synchronized void applySettingsAndPrepare() {
        if (surface == null) {
            return;
        }

        if (player == null) {
            return;
        }
        applySettings();
        prepare();
    }

    /**
     * 0 crops to fill, 1 fits inside, and 2 or any other value chooses by orientation.
     */
    protected void applyScaleMode(int scaleMode) {

        switch (scaleMode) {
            case 0:
                layoutCropToFill();
                break;

            case 1:
                layoutFitInside();
                break;

            case 2:
                layoutAuto();
                break;
            default:
                layoutAuto();
        }
    }

    /**
     * Scales by the larger ratio so the video covers maxWidth x maxHeight, and centres the
     * overflow with a negative margin. Example: box 1080x1920, video 1920x1080: widthRatio 0.5625,
     * heightRatio about 1.778, width (int)(1.778*1920)=3413, height 1920, leftMargin
     * -(3413-1080)/2 = -1166.
     */
    private void layoutCropToFill() {

        LayoutParams params = (LayoutParams) videoView.getLayoutParams();
        int measuredWidth = videoView.getWidth();
        int measuredHeight = videoView.getHeight();
        int marginLeft = 0;
        int marginTop = 0;

        float widthRatio = (float) this.maxWidth / this.videoWidth;
        float heightRatio = (float) this.maxHeight / this.videoHeight;

        if (widthRatio == heightRatio) {
            // When the view already measures exactly the target, 4 px are taken off so the
            // requested size never equals the current measured size.
            params.width = (measuredWidth == this.maxWidth ? this.maxWidth - 4 : this.maxWidth);
            params.height = (measuredHeight == this.maxHeight ? this.maxHeight - 4 : this.maxHeight);
        } else if (widthRatio > heightRatio) {
            int afterHeight = (int) (widthRatio * this.videoHeight);
            params.width = (measuredWidth == this.maxWidth ? this.maxWidth - 4 : this.maxWidth);
            params.height = (measuredHeight == afterHeight ? afterHeight - 4 : afterHeight);

            marginTop = -(afterHeight - this.maxHeight) / 2;
        } else {
            int afterWidth = (int) (heightRatio * this.videoWidth);
            params.width = (measuredWidth == afterWidth ? afterWidth - 4 : afterWidth);
            params.height = (measuredHeight == this.maxHeight ? this.maxHeight - 4 : this.maxHeight);

            marginLeft = -(afterWidth - this.maxWidth) / 2;
        }

        params.leftMargin = marginLeft;
        params.topMargin = marginTop;

        // The final params size, including any 4 px reduction, becomes the view size sent to the
        // player.
        this.displayWidth = params.width;
        this.displayHeight = params.height;

        videoView.setLayoutParams(params);
    }

    /**
     * Scales by the smaller ratio so the whole video fits, centred with positive margins. Same
     * example: beforeHeight (int)(1080*0.5625)=607, width 1080, topMargin (1920-607)/2 = 656.
     */
    private void layoutFitInside() {
        LayoutParams params = (LayoutParams) videoView.getLayoutParams();
        int measuredWidth = videoView.getWidth();
        int measuredHeight = videoView.getHeight();
        int marginLeft = 0;
        int marginTop = 0;
        float widthRatio = (float) this.maxWidth / this.videoWidth;
        float heightRatio = (float) this.maxHeight / this.videoHeight;
        if (widthRatio == heightRatio) {
            params.width = (measuredWidth == this.maxWidth ? this.maxWidth - 4 : this.maxWidth);
            params.height = (measuredHeight == this.maxHeight ? this.maxHeight - 4 : this.maxHeight);
        } else if (widthRatio > heightRatio) {
            int beforeWidth = (int) (this.videoWidth * heightRatio);
            params.width = (measuredWidth == beforeWidth ? beforeWidth - 4 : beforeWidth);
            params.height = (measuredHeight == this.maxHeight ? this.maxHeight - 4 : this.maxHeight);
            marginLeft = (this.maxWidth - beforeWidth) / 2;
        } else {
            int beforeHeight = (int) (this.videoHeight * widthRatio);
            params.width = (measuredWidth == this.maxWidth ? this.maxWidth - 4 : this.maxWidth);
            params.height = (measuredHeight == beforeHeight ? beforeHeight - 4 : beforeHeight);
            marginTop = (this.maxHeight - beforeHeight) / 2;
        }
        params.leftMargin = marginLeft;
        params.topMargin = marginTop;
        this.displayWidth = params.width;
        this.displayHeight = params.height;
        videoView.setLayoutParams(params);
    }

    /**
     * Portrait video (taller than wide) crops to fill; landscape and square video fit inside.
     */
    private void layoutAuto(){
        if(videoHeight > videoWidth){
            layoutCropToFill();
        }else{
            layoutFitInside();
        }
    }

    /**
     * On the TextureView path, availability only records sizes and lays out. The Surface and the
     * prepare task come from the first size change while surface is still null.
     */
    private TextureView.SurfaceTextureListener textureListener = new TextureView.SurfaceTextureListener(){

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            if (maxWidth == 0) {
                maxWidth = width;
            }
            if (maxHeight == 0) {
                maxHeight = height;
            }
            displayWidth = width;
            displayHeight = height;
            applyScaleMode(scaleMode);
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            updateSurface(surface, width, height, EffectPlayerView.this.surface == null);
        }

        // Keeps the Surface before detachSurface nulls it, so it can still be released; returning
        // true lets the TextureView release the SurfaceTexture itself.
        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            Surface created = EffectPlayerView.this.surface;
            detachSurface();
            if (created != null) {
                created.release();
            }
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {}
    };

    /**
     * ensurePlayer runs first so the queued task finds a player. The cancel targets mainHandler,
     * where surfaceChanged posts, while the new task goes to the worker through scheduleAction.
     */
    private void updateSurface(SurfaceTexture surfaceTexture, int width, int height, boolean createSurface) {
        if(pendingTask != null){
            mainHandler.removeCallbacks(pendingTask);
        }

        ensurePlayer();
        surfaceLock.lock();
        if (createSurface) {
            surface = new Surface(surfaceTexture);
        }

        if (maxWidth == 0) {
            maxWidth = width;
        }
        if (maxHeight == 0) {
            maxHeight = height;
        }
        surfaceLock.unlock();
        if (createSurface) {
            // apply settings and prepare
            scheduleAction(5001);
        }

        displayWidth = width;
        displayHeight = height;
        if (player != null) {
            player.setViewSize(width, height);
        }
    }

    /**
     * On the SurfaceView path the Surface is taken from the holder, not created, so
     * surfaceDestroyed only detaches it.
     */
    private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            Log.i("DebugEffectEditor", "SurfaceView surfaceCreated holder:" + holder);
            surfaceLock.lock();
            try {
                surface = holder.getSurface();
            } finally {
                surfaceLock.unlock();
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            Log.i("DebugEffectEditor", "SurfaceView surfaceChanged holder:" + holder + ", width:" + width + ", height:" + height);
            // Drops any queued main-thread task so each size change leads to a single apply.
            if(pendingTask != null){
                mainHandler.removeCallbacks(pendingTask);
            }

            surfaceLock.lock();
            if (surface == null) {
                surface = holder.getSurface();
            }

            if (maxWidth == 0) {
                maxWidth = width;
            }
            if (maxHeight == 0) {
                maxHeight = height;
            }
            surfaceLock.unlock();


            displayWidth = width;
            displayHeight = height;
            FormattedLogger.logDebug("DebugEffectEditor", "updateSurfaceTexture set mDisplayWidth :" + displayWidth + " mDisplayHeight: " +displayHeight);
            if (player != null) {
                player.setViewSize(width, height);
            }
            // A fresh ActionTask has action 0, which applyAction treats as apply settings and
            // prepare.
            pendingTask = new ActionTask();
            mainHandler.post(pendingTask);
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            Log.i("DebugEffectEditor", "SurfaceView surfaceDestroyed holder:" + holder);
            detachSurface();
        }
    };

    /**
     * Reports every laid-out size to sizeListener, whether or not it changed.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        FormattedLogger.logDebug("DebugEffectEditor", "onLayout " + left + "," + top + "," + right + "," + bottom);
        if (sizeListener != null) {
            sizeListener.onViewSizeChanged(right - left, bottom - top);
        }
    }

    /**
     * run() executes on whichever handler posted it and forwards applyAction to TaskRunner. It
     * clears pendingTask so the next scheduleAction makes a new task.
     */
    private class ActionTask implements Runnable {
        private int action;
        ThreadLogger logger = new ThreadLogger(this.getClass().getName());
        private void setAction(int action) {
            this.action = action;
        }

        @Override
        public void run() {
            logger.log("start run");
            TaskRunner.post(this::applyAction);
            pendingTask = null;
            logger.log("end run");
            logger.finish();
        }

        private void applyAction() {
            // Takes the view monitor and then surfaceLock, the same order as detachSurface, and
            // acts only when both a data source and a surface are set.
            synchronized (EffectPlayerView.this) {
            surfaceLock.lock();
            try {
                if (dataSource != null && surface != null) {
                    // 5001: apply settings and prepare, 5002: apply settings, 5003: prepare
                    switch (action) {
                        case 5001:
                            applySettingsAndPrepare();
                            break;
                        case 5002:
                            applySettings();
                            break;
                        case 5003:
                            prepare();
                            break;
                        default:
                            applySettingsAndPrepare();
                            break;
                    }
                }
            } finally {
                surfaceLock.unlock();
            }
            }
        }
    }

    /**
     * Reuses the pending task and reposts it after removing its earlier post, so calls made before
     * it runs collapse into one run with the last action. Example: 5002 then 5003 in quick
     * succession runs only 5003.
     */
    protected void scheduleAction(int action) {
        if (pendingTask == null) {
            pendingTask = new ActionTask();
        }
        pendingTask.setAction(action);
        workHandler.removeCallbacks(pendingTask);
        workHandler.post(pendingTask);
    }

    /**
     * Takes effect only at the next applySettings, which is where the listener reaches the player.
     */
    protected void setNotifyViewListener(PlayerCallbacks.FinishListener listener) {
        this.notifyListener = listener;
    }

    /**
     * Log names for the int states; any value outside 1 to 7 prints STATE_UNKNOWN.
     */
    private static String stateName(int state) {
        switch (state) {
            case 1:
                return "STATE_IDLE";
            case 2:
                return "STATE_PREPARE";
            case 3:
                return "STATE_PLAYING";
            case 4:
                return "STATE_PAUSE";
            case 5:
                return "STATE_STOP";
            case 6:
                return "STATE_FINISH";
            case 7:
                return "STATE_COMPLETION";
            default:
                return "STATE_UNKNOWN";
        }
    }
}
