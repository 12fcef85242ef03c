/*
 * Decodes the first video track of a file or content URI on a background thread into a
 * SurfaceTexture. On the GL thread, it then copies each new frame through a FrameRenderer into a
 * texture of the set size. The thread paces frames in waitUntil, against the optional IClock or
 * against real time anchored at the first frame. It shares only the volatile clock and
 * frameAvailable fields with the GL side. Decoding begins at the first drawFrame after a start
 * call, a path and a positive size are all set. setDataSource with a new path and release both
 * stop it and delete its texture, so they make GL calls too.
 */
package com.garbeto.media.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.os.SystemClock;
import android.view.Surface;

import com.elverix.falcon2.base.IClock;
import com.garbeto.media.codec.MediaCodecFactory;
import com.garbeto.media.codec.MediaCodecWrapper;
import com.garbeto.media.common.io.StreamCloser;
import com.garbeto.media.gl.FrameRenderer;
import com.garbeto.media.nier.FormattedLogger;

import java.nio.ByteBuffer;

/**
 * Plays the video track of one file into a texture. A decoder thread renders each frame to a
 * SurfaceTexture once the clock reaches its time; drawFrame, on the GL thread, hands out the
 * latest frame. Until a frame is there, or without a file, the input texture is handed back.
 */
public class TexturePlayer {
    private final Context context;
    private PlayerConfig config = new PlayerConfig();
    /**
     * Volatile because the decode thread reads it in waitUntil while startWithClock may replace
     * it; null means pacing by real time.
     */
    private volatile IClock clock;
    /**
     * Set by start or startWithClock and cleared by release; while it is false, drawFrame hands
     * back the input texture.
     */
    private boolean started;
    private String path;
    private int width;
    private int height;

    private int frameTexture;
    private SurfaceTexture surfaceTexture;
    private Surface surface;
    private FrameRenderer renderer;
    private DecodeThread decodeThread;
    /**
     * Set by the SurfaceTexture frame callback outside the GL thread, hence volatile.
     */
    private volatile boolean frameAvailable;
    /**
     * Stays true after the first latched frame, so drawFrame keeps returning the last frame while
     * no newer one arrives, also after a non-looping file ends.
     */
    private boolean hasFrame;
    private final float[] transformMatrix = new float[16];

    public TexturePlayer(Context context) {
        this.context = context;
    }

    public void setConfig(PlayerConfig config) {
        this.config = config;
    }

    /**
     * Frames follow the file's own pace from the first drawn frame.
     */
    public void start() {
        startWithClock(null);
    }

    /**
     * Frames follow the clock's time.
     */
    public void startWithClock(IClock clock) {
        this.clock = clock;
        started = true;
    }

    /**
     * A new path stops the current file; null plays nothing.
     */
    public void setDataSource(String path) {
        // Equal paths, both null included, leave the running decoder and the shown frame
        // untouched.
        if (path == null ? this.path == null : path.equals(this.path)) {
            return;
        }
        // The next drawFrame starts decoding the new path on the GL thread.
        stopDecoding();
        this.path = path;
    }

    public void setSize(int width, int height) {
        // A renderer built for the old size is released here and rebuilt lazily in drawFrame; an
        // unchanged size keeps it.
        if (renderer != null && (width != this.width || height != this.height)) {
            renderer.release();
            renderer = null;
        }
        this.width = width;
        this.height = height;
    }

    public int drawFrame(int textureId) {
        if (!started || path == null || width <= 0 || height <= 0) {
            return textureId;
        }
        if (decodeThread == null) {
            // Started lazily so that the OES texture is generated on the thread that calls
            // drawFrame.
            startDecoding();
        }
        if (frameAvailable) {
            // Clearing the flag before updateTexImage means a frame arriving during the update
            // raises it again rather than being lost; updateTexImage needs the GL context, so
            // latching happens here and not in the callback.
            frameAvailable = false;
            surfaceTexture.updateTexImage();
            surfaceTexture.getTransformMatrix(transformMatrix);
            hasFrame = true;
        }
        if (!hasFrame) {
            return textureId;
        }
        if (renderer == null) {
            renderer = new FrameRenderer(true);
            renderer.setSize(width, height);
            renderer.init();
        }
        renderer.updateFrame(frameTexture);
        renderer.setTransformMatrix(transformMatrix);
        return renderer.getTextureId();
    }

    public void release() {
        // The path and size are kept, but a new start call is needed before frames are drawn
        // again.
        stopDecoding();
        if (renderer != null) {
            renderer.release();
            renderer = null;
        }
        started = false;
    }

    private void startDecoding() {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        frameTexture = textures[0];
        // A SurfaceTexture fed by a decoder writes into a GL_TEXTURE_EXTERNAL_OES texture, so that
        // is the target used.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, frameTexture);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        surfaceTexture = new SurfaceTexture(frameTexture);
        surfaceTexture.setOnFrameAvailableListener(texture -> frameAvailable = true);
        surface = new Surface(surfaceTexture);
        decodeThread = new DecodeThread(path, surface);
        decodeThread.start();
    }

    private void stopDecoding() {
        if (decodeThread != null) {
            // The interrupt ends the loops in decode and waitUntil and makes a pending sleep
            // throw. The join then waits until the decoder is closed, so the surface is released
            // only once nothing renders into it.
            decodeThread.interrupt();
            try {
                decodeThread.join();
            } catch (InterruptedException e) {
                // Restores the caller's interrupt flag; the thread reference is dropped even if
                // the join was cut short.
                Thread.currentThread().interrupt();
            }
            decodeThread = null;
        }
        if (surface != null) {
            surface.release();
            surfaceTexture.release();
            GLES20.glDeleteTextures(1, new int[]{frameTexture}, 0);
            surface = null;
            surfaceTexture = null;
        }
        // Cleared so that a new file shows the input texture until its own first frame arrives.
        hasFrame = false;
        frameAvailable = false;
    }

    private class DecodeThread extends Thread {
        private final String source;
        private final Surface output;
        /**
         * Real time, in ms, at which pts 0 of the current pass is due; -1 until waitUntil anchors
         * it, and reset at each loop.
         */
        private long startMs = -1;
        /**
         * Added to every pts after a loop, so times keep rising across passes instead of
         * restarting at zero.
         */
        private long loopOffsetMs;
        private long lastPtsMs;

        DecodeThread(String source, Surface output) {
            super("TexturePlayer");
            this.source = source;
            this.output = output;
        }

        @Override
        public void run() {
            MediaExtractor extractor = new MediaExtractor();
            MediaCodecWrapper decoder = null;
            try {
                if (source.startsWith("content:")) {
                    extractor.setDataSource(context, Uri.parse(source), null);
                } else {
                    extractor.setDataSource(source);
                }
                MediaFormat format = null;
                // Stops at the first video track; the other tracks stay unselected, so
                // readSampleData returns only video samples.
                for (int i = 0; i < extractor.getTrackCount() && format == null; i++) {
                    MediaFormat track = extractor.getTrackFormat(i);
                    String mime = track.getString(MediaFormat.KEY_MIME);
                    if (mime != null && mime.startsWith("video/")) {
                        extractor.selectTrack(i);
                        format = track;
                    }
                }
                if (format == null) {
                    FormattedLogger.logError("TexturePlayer", "no video track in " + source);
                    return;
                }
                decoder = MediaCodecFactory.createSurfaceDecoder(format, output);
                decoder.startCodec();
                decode(extractor, decoder);
            } catch (Exception e) {
                FormattedLogger.logError("TexturePlayer", "play " + source + " failed: " + e.getMessage());
            } finally {
                StreamCloser.close(decoder);
                StreamCloser.close(extractor);
            }
        }

        private void decode(MediaExtractor extractor, MediaCodecWrapper decoder) throws InterruptedException {
            ByteBuffer[] inputs = decoder.getInputBuffers();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean inputDone = false;
            while (!isInterrupted()) {
                if (!inputDone) {
                    // Waits at most 10 ms for an input buffer, so the loop keeps polling output
                    // and checking for interruption.
                    int index = decoder.dequeueInputBuffer(10000);
                    if (index >= 0) {
                        int size = extractor.readSampleData(inputs[index], 0);
                        // A negative size means the extractor has no more samples, and an empty
                        // buffer flagged end of stream tells the decoder so.
                        if (size < 0) {
                            decoder.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            decoder.queueInputBuffer(index, 0, size, extractor.getSampleTime(), 0);
                            extractor.advance();
                        }
                    }
                }
                // Negative results, such as a timeout or a format change, carry no frame and are
                // skipped.
                int index = decoder.dequeueOutputBuffer(info, 10000);
                if (index < 0) {
                    continue;
                }
                boolean end = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                // For example, if the previous pass ended with lastPtsMs 2960, a frame at 40 ms in
                // the next pass gets ptsMs 3000.
                long ptsMs = loopOffsetMs + info.presentationTimeUs / 1000;
                lastPtsMs = Math.max(lastPtsMs, ptsMs);
                waitUntil(ptsMs);
                // The buffer is held until it is due and rendered to the surface only if it has
                // data, so the empty end-of-stream buffer makes no frame.
                decoder.releaseOutputBuffer(index, info.size > 0);
                if (end) {
                    if (!config.loop) {
                        return;
                    }
                    // Rewinds to the sync sample at or before 0 and flushes. startMs -1 re-anchors
                    // real-time pacing, so the first frame of the new pass shows at once, while an
                    // IClock keeps its own time.
                    extractor.seekTo(0, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                    decoder.flushCodec();
                    inputDone = false;
                    startMs = -1;
                    loopOffsetMs = lastPtsMs;
                }
            }
        }

        /**
         * Sleeps until the clock, or the time since the first frame, reaches ptsMs.
         */
        private void waitUntil(long ptsMs) throws InterruptedException {
            while (!isInterrupted()) {
                IClock current = clock;
                long nowMs;
                if (current != null) {
                    current.update();
                    nowMs = current.time();
                } else {
                    if (startMs < 0) {
                        // Anchors so this first frame is due now; for example, ptsMs 0 at
                        // elapsedRealtime 5000 gives startMs 5000, so a frame at 40 ms waits until
                        // 5040.
                        startMs = SystemClock.elapsedRealtime() - ptsMs;
                    }
                    nowMs = SystemClock.elapsedRealtime() - startMs;
                }
                if (nowMs >= ptsMs) {
                    return;
                }
                // Sleeps at most 20 ms at a time, so an interruption or a changed clock is noticed
                // quickly.
                Thread.sleep(Math.min(20, ptsMs - nowMs));
            }
        }
    }
}
