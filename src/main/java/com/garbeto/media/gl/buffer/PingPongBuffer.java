package com.garbeto.media.gl.buffer;

import android.opengl.GLES20;

/**
 * Two framebuffers with their textures, drawn into in turn, so a pass can read the texture the
 * previous pass wrote. Made and used on a thread with a current EGL context.
 */
public class PingPongBuffer {
    private final int width;
    private final int height;
    private final int[] framebuffers = new int[2];
    private final int[] textures = new int[2];
    private int current;

    public PingPongBuffer(int width, int height) {
        this.width = width;
        this.height = height;
        GLES20.glGenFramebuffers(2, framebuffers, 0);
        GLES20.glGenTextures(2, textures, 0);
        for (int i = 0; i < 2; i++) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffers[i]);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, textures[i], 0);
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    /**
     * Directs drawing into the framebuffer whose turn it is.
     */
    public void begin() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffers[current]);
        GLES20.glViewport(0, 0, width, height);
    }

    /**
     * Ends the pass and returns the texture it drew; the next pass draws into the other one.
     */
    public int end() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        int texture = textures[current];
        current ^= 1;
        return texture;
    }

    public void release() {
        GLES20.glDeleteFramebuffers(2, framebuffers, 0);
        GLES20.glDeleteTextures(2, textures, 0);
    }
}
