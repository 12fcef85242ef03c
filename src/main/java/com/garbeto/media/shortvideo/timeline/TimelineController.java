/*
 * Renders each frame for a given time: a single segment set with setSource takes priority,
 * otherwise the clip at that millisecond of the timeline is drawn. configure stores the autoPlay
 * flag, which decides whether the renderer follows ClockSync, and replaces the frame buffer. pause
 * releases only the frame buffer; stop also releases the renderer so that a later call builds a
 * new one.
 */
package com.garbeto.media.shortvideo.timeline;

import android.content.Context;

import com.garbeto.media.gl.buffer.PingPongBuffer;
import com.garbeto.media.player.PlayerConfig;
import com.garbeto.media.player.TexturePlayer;
import com.elverix.falcon2.base.IClock;

/**
 * Draws video frames onto a texture from either one source segment or a clip timeline. The
 * renderer is created lazily, and again after stop.
 */
public class TimelineController {
    private Context context;
    /**
     * The timeline field always has a default object, but it is only consulted after setTimeline
     * sets this flag.
     */
    private boolean hasTimeline;

    private Segment source = null;
    private ClipTimeline timeline = new ClipTimeline();
    private ClockSync clockSync;
    private PingPongBuffer frameBuffer;
    private boolean autoPlay;
    private TexturePlayer renderer;
    private boolean initialized;

    public TimelineController(Context context) {
        this.context = context;
    }

    public void setClock(IClock clock) {

    }

    public void setTimeline(ClipTimeline timeline) {
        this.timeline = timeline;
        hasTimeline = true;
    }

    public void setDataPath(String path) {

    }

    public void setSource(Segment segment) {
        source = segment;
    }

    /**
     * The synced flag only matters on the call that creates the renderer. Later calls never switch
     * between clock-driven and free-running start.
     */
    private void ensureRenderer(boolean synced) {
        if (!initialized) {
            initialized = true;
            renderer = new TexturePlayer(context);
            renderer.setConfig(new PlayerConfig());
            clockSync = new ClockSync();
            if (synced) {
                renderer.startWithClock(clockSync);
            } else {
                renderer.start();
            }
        }
    }

    private void ensurePrepared(boolean synced) {
        // With neither a segment nor a timeline set, no renderer is created yet.
        if (source != null || hasTimeline) {
            ensureRenderer(synced);
        }
    }

    public void start() {
        // Unlike configure, this creates the renderer even when no source or timeline has been
        // set.
        ensureRenderer(autoPlay);
        renderer.setDataSource(null);
    }

    public void configure(int width, int height) {
        configure(width, height, false);
    }

    public void configure(int width, int height, boolean autoPlay) {
        this.autoPlay = autoPlay;
        // Each call releases the previous buffer first, so the size can be changed by calling
        // configure again.
        if (this.frameBuffer != null) {
            this.frameBuffer.release();
        }
        this.frameBuffer = new PingPongBuffer(width, height);
        ensurePrepared(autoPlay);
    }

    public int process(int width, int height, int textureId, long endPts) {
        return renderFrame(width, height, textureId, endPts);
    }

    public void stop() {
        if (this.frameBuffer != null) {
            this.frameBuffer.release();
            this.frameBuffer = null;
        }
        if (this.renderer != null) {
            renderer.release();
            renderer = null;
        }
        // Clearing this makes the next ensureRenderer build a new renderer and ClockSync.
        initialized = false;
    }

    public void pause() {
        // The renderer is kept, so frames can still be drawn after pause.
        if (this.frameBuffer != null) {
            this.frameBuffer.release();
            this.frameBuffer = null;
        }
    }

    public void setOutputPath(String path) {

    }

    private int renderFrame(int width, int height, int textureId, long timeUs) {
        ensurePrepared(autoPlay);
        int tex = textureId;

        if (source != null) {
            // One source file
            renderer.setDataSource(source.path);
            renderer.setSize(width, height);
            tex = renderer.drawFrame(textureId);
        } else if (hasTimeline) {
            // A list of clips
            long timeMs = timeUs / 1000L;
            Clip clip = timeline.getClipAt(timeMs);
            if (clip != null) {
                // The clip's offset is pushed into the clock on every frame before drawing, so the
                // renderer follows the current clip's timing.
                clockSync.setOffsetMs(clip.offsetMs);
                renderer.setDataSource(clip.path);
                renderer.setSize(width, height);
                tex = renderer.drawFrame(textureId);
            }
        }

        // When no clip covers the time, or neither source is set, the input texture id is returned
        // unchanged.
        return tex;
    }
}
