package com.garbeto.media.shortvideo.playback;

import android.opengl.EGLSurface;

import com.garbeto.media.nier.EglHelper;

import java.util.concurrent.locks.ReentrantLock;

public interface Player {
    void setDataSource(String path);

    void setLock(ReentrantLock lock);

    void release();

    float[] getTransformMatrix();

    boolean isPrepared();

    void seekTo(long position);

    void setSize(int width, int height);

    void start();

    void pause();

    void resume();

    void reset();

    boolean usesExternalTexture();

    void setPosition(long positionUs);

    boolean hasFrames();

    int getWidth();

    int getHeight();

    boolean isFinished();

    boolean isFrameReady();

    void releaseTextures();

    long convertTime(long time);

    /**
     * The result pairs one frame texture with its timestamp, and the sound-ended flag is chosen
     * per call.
     */
    Player.FrameInfo fetchFrame(long ptsUs, long windowMs, boolean soundEnded);

    void setupEgl(EglHelper eglCore, EGLSurface surface);

    void setListener(Player.Listener listener);

    void setErrorListener(PlayerCallbacks.ErrorListener listener);

    public interface Listener {
    }

    /**
     * Fields are public and mutable, so anyone holding this object can change texture or timestamp
     * for every other holder.
     */
    public static class FrameInfo {

        public int textureId;
        public long timestamp;
        public FrameInfo(int textureId, long timestamp) {
            this.textureId = textureId;
            this.timestamp = timestamp;
        }
    }
}
