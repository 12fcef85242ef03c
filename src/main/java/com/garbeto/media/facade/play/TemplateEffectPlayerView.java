/*
 * Plays a template instead of a single media file, getting a TemplatePlayer from the overridden
 * ensurePlayer. initPlayer writes the template config under a base directory, points the player at
 * it, and queues the inherited apply-and-prepare task when a surface exists. startPending is set
 * at construction, so playback begins as soon as prepare runs. Finish notices go to a no-op, so
 * that listener never moves the state to finish (6).
 */
package com.garbeto.media.facade.play;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import com.garbeto.media.shortvideo.playback.PlayerCallbacks;
import com.garbeto.media.shortvideo.template.TemplateConfig;
import com.garbeto.media.shortvideo.template.TemplateConfigIo;
import com.garbeto.media.shortvideo.template.TemplatePlayer;
import com.garbeto.media.shortvideo.timeline.Segment;

public class TemplateEffectPlayerView extends EffectPlayerView {
    private String basePath = null;
    private String configPath;
    private String musicPath;

    public TemplateEffectPlayerView(Context context) {
        super(context);
        init();
    }

    public TemplateEffectPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init();
    }

    public TemplateEffectPlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Runs after the field initializers, so playerNotifyListener is already non-null when handed
     * to the base class.
     */
    private void init() {
        startPending = true;
        setNotifyViewListener(playerNotifyListener);
    }

    /**
     * set the template resource directory and load the template
     * @param configResourcePath path
     * @param config init config
     */
    public synchronized void initPlayer(String configResourcePath, TemplateConfig config) {
        // basePath is joined directly to file names below, so it needs a trailing separator; an
        // existing player is stopped and dropped before a new one is built.
        basePath = configResourcePath;
        if (basePath != null && player != null) {
            Log.i("DebugEffectEditor", "initPlayer mMagicPlayer != null stop this first :" + player);
            player.requestStop();
            player.releaseAndWait();
            player = null;
        }
        dataSource = basePath;
        videoWidth = config.getSettings().getWidth();
        videoHeight = config.getSettings().getHeight();
        duration = config.getSettings().getDuration();
        // startPosition mirrors duration, so a later applyStartPosition keeps the same cut-off.
        startPosition = duration;
        resourcePath = basePath + config.getSettings().getName();
        configPath = basePath + "config.json";

        TemplateConfigIo.generateConfig(basePath, config);

        ensurePlayer();
        player.setMediaPath(basePath);
        // A duration of 0 or less leaves the player's cut-off unset.
        if (duration > 0) {
            player.setCutOffMs(duration);
        }
        if (resourcePath != null) {
            player.setSource(resourcePath, rangeStart, rangeEnd);
        }

        if (musicPath != null) {
            player.onSourceEvent(musicPath);
        }
        Segment segment = new Segment();
        segment.startTime = 0L;
        segment.endTime = -1L;
        player.onEffectChanged(segment);
        if (surface != null) {
            // apply settings and prepare
            scheduleAction(5001);
        }
        // Notifies at once, and prepare() can notify again when the queued task runs.
        if (onPreparedListener != null) {
            onPreparedListener.onPrepare();
        }
        if (sizeListener != null) {
            sizeListener.onVideoSizeChanged(videoWidth, videoHeight);
        }
        // auto scale mode
        applyScaleMode(2);
    }

    @Override
    protected void ensurePlayer() {
        if (player != null) {
            return;
        }
        player = new TemplatePlayer();
    }

    /**
     * Set the bounds before initPlayer: surface callbacks only fill a zero bound, and initPlayer
     * lays out with the current bounds.
     */
    public void setMaxWidth(int width) {
        maxWidth = width;
    }

    public void setMaxHeight(int height) {
        maxHeight = height;
    }

    protected PlayerCallbacks.FinishListener playerNotifyListener = mp -> {
        onNotify(mp);
    };

    // finish notifications are ignored for template playback
    private static void onNotify(PlayerCallbacks mp) {
    }
}
