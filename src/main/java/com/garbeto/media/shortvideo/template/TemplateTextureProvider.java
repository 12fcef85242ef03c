package com.garbeto.media.shortvideo.template;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;

import com.garbeto.media.nier.EglHelper;
import com.garbeto.media.nier.FormattedLogger;
import com.garbeto.media.shortvideo.playback.Player;
import com.garbeto.media.shortvideo.playback.PlayerCallbacks;

import java.io.File;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The frames of a template: its pictures, each shown for an equal share of the template's length,
 * at 25 frames a second. The effect engine draws the template over them. The data source is the
 * template's media file; the pictures come from the falcon.json beside it.
 *
 * NormalPlayer drives it through Player: release() and start() rewind, and setPosition() and
 * seekTo() move to a position.
 */
public class TemplateTextureProvider implements Player {
    private static final long FRAME_INTERVAL_US = 1000000L / 25;

    private TemplateConfig config;
    private ReentrantLock lock;
    private EglHelper eglHelper;
    private EGLSurface eglSurface;
    private PlayerCallbacks.ErrorListener errorListener;
    private Listener listener;
    private int[] textures;
    private int viewWidth;
    private int viewHeight;
    private volatile boolean started;
    private volatile boolean paused;
    private volatile boolean finished;
    private volatile long lastFrameUs = -1;

    @Override
    public void setDataSource(String path) {
        File dir = new File(path).getParentFile();
        config = dir == null ? null : TemplateConfigIo.read(new File(dir, TemplateConfigIo.EFFECT_FILE));
    }

    @Override
    public void setLock(ReentrantLock lock) {
        this.lock = lock;
    }

    /**
     * Called with the EGL context current: the pictures are loaded into textures here.
     */
    @Override
    public void setupEgl(EglHelper eglCore, EGLSurface surface) {
        this.eglHelper = eglCore;
        this.eglSurface = surface;
        if (config != null && eglCore != null) {
            loadTextures();
        }
    }

    private void loadTextures() {
        List<TemplateConfig.TemplatePicture2> pictures = config.getPictures();
        textures = new int[Math.max(1, pictures.size())];
        GLES20.glGenTextures(textures.length, textures, 0);
        for (int i = 0; i < textures.length; i++) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            Bitmap bitmap = i < pictures.size() ? decode(pictures.get(i).path) : null;
            if (bitmap == null) {
                // An empty template, or a picture that cannot be read, shows black.
                bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
                if (i < pictures.size() && errorListener != null) {
                    errorListener.onError("TemplateTextureProvider", "loadTextures", 2009, "picture unreadable:" + pictures.get(i).path);
                }
            }
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
            bitmap.recycle();
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    /**
     * Decodes at most about twice the template's size.
     */
    private Bitmap decode(String path) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= getWidth() && options.outHeight / (sample * 2) >= getHeight()) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            FormattedLogger.logError("TemplateTextureProvider", "cannot decode " + path);
        }
        return bitmap;
    }

    /**
     * Drops the textures, making the EGL context current for it under the shared lock.
     */
    @Override
    public void releaseTextures() {
        if (textures == null || eglHelper == null) {
            return;
        }
        lock.lock();
        try {
            eglHelper.makeCurrent(eglSurface);
            GLES20.glDeleteTextures(textures.length, textures, 0);
            eglHelper.makeNothingCurrent();
        } finally {
            lock.unlock();
        }
        textures = null;
    }

    /**
     * Pictures are stored upright, so texture coordinates are flipped vertically.
     */
    @Override
    public float[] getTransformMatrix() {
        float[] matrix = new float[16];
        Matrix.setIdentityM(matrix, 0);
        Matrix.translateM(matrix, 0, 0, 1, 0);
        Matrix.scaleM(matrix, 0, 1, -1, 1);
        return matrix;
    }

    @Override
    public boolean isPrepared() {
        return started && textures != null;
    }

    /**
     * Frames follow the times passed to fetchFrame, so the next fetch simply returns a frame at
     * once.
     */
    @Override
    public void seekTo(long position) {
        lastFrameUs = -1;
        finished = false;
    }

    @Override
    public void setPosition(long positionUs) {
        seekTo(positionUs);
    }

    @Override
    public void setSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
    }

    @Override
    public void start() {
        seekTo(0);
        started = true;
        paused = false;
    }

    @Override
    public void pause() {
        paused = true;
    }

    @Override
    public void resume() {
        paused = false;
    }

    @Override
    public void reset() {
        started = false;
        seekTo(0);
    }

    @Override
    public void release() {
        started = false;
    }

    /**
     * Without a template there is nothing to wait for.
     */
    @Override
    public boolean isFrameReady() {
        return config == null || isPrepared();
    }

    @Override
    public boolean usesExternalTexture() {
        // The pictures are plain 2D textures, not external ones.
        return false;
    }

    @Override
    public boolean hasFrames() {
        return config != null;
    }

    @Override
    public int getWidth() {
        return config != null && config.getSettings().getWidth() > 0 ? config.getSettings().getWidth() : viewWidth;
    }

    @Override
    public int getHeight() {
        return config != null && config.getSettings().getHeight() > 0 ? config.getSettings().getHeight() : viewHeight;
    }

    @Override
    public boolean isFinished() {
        return finished || config == null;
    }

    @Override
    public long convertTime(long time) {
        return time;
    }

    /**
     * Returns the frame for ptsUs once a frame interval has passed since the last one, or right
     * after a seek even while paused; otherwise waits up to windowMs and returns null. Past the
     * template's length, or once the sound has ended, the frames are finished.
     */
    @Override
    public FrameInfo fetchFrame(long ptsUs, long windowMs, boolean soundEnded) {
        long durationUs = config == null ? 0 : config.getSettings().getDuration() * 1000;
        if (soundEnded || (durationUs > 0 && ptsUs >= durationUs)) {
            finished = true;
        }
        if (!started || textures == null || finished) {
            return null;
        }
        boolean due = lastFrameUs < 0 || (!paused && ptsUs - lastFrameUs >= FRAME_INTERVAL_US);
        if (!due) {
            try {
                Thread.sleep(Math.max(1, Math.min(windowMs, (lastFrameUs + FRAME_INTERVAL_US - ptsUs) / 1000)));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return null;
        }
        lastFrameUs = ptsUs;
        int index = durationUs > 0 ? (int) Math.min(textures.length - 1, ptsUs * textures.length / durationUs) : 0;
        return new FrameInfo(textures[index], ptsUs);
    }

    @Override
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void setErrorListener(PlayerCallbacks.ErrorListener listener) {
        this.errorListener = listener;
    }
}
