package com.garbeto.media.gl;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.garbeto.media.gl.buffer.PingPongBuffer;
import com.garbeto.media.gl.filter.BaseFilter;

/**
 * Turns each decoded frame into a plain 2D texture of the frame's size, applying the frame's
 * transform matrix. The frame texture is an external (OES) one, as a decoder's SurfaceTexture
 * gives, or a 2D one.
 */
public class FrameRenderer {
    private static final String FRAGMENT_SHADER_OES =
            "#extension GL_OES_EGL_image_external : require\n"
                    + "precision mediump float;\n"
                    + "varying vec2 vTexCoord;\n"
                    + "uniform samplerExternalOES uTexture;\n"
                    + "void main() {\n"
                    + "    gl_FragColor = texture2D(uTexture, vTexCoord);\n"
                    + "}\n";

    private final BaseFilter filter;
    private PingPongBuffer buffer;
    private int width;
    private int height;
    private int frameTexture;
    private int outputTexture;
    private boolean dirty;
    private float[] transformMatrix = MatrixUtils.identity();

    public FrameRenderer(boolean externalTexture) {
        filter = new BaseFilter(externalTexture ? FRAGMENT_SHADER_OES : BaseFilter.FRAGMENT_SHADER_2D,
                externalTexture ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES : GLES20.GL_TEXTURE_2D) {
        };
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void init() {
        filter.init();
        buffer = new PingPongBuffer(width, height);
    }

    /**
     * Takes the texture holding the next frame; it is drawn when getTextureId is next read.
     */
    public void updateFrame(int frameTexture) {
        this.frameTexture = frameTexture;
        dirty = true;
    }

    public void setTransformMatrix(float[] transformMatrix) {
        if (transformMatrix != null) {
            this.transformMatrix = transformMatrix;
        }
        dirty = true;
    }

    public int getTextureId() {
        if (dirty) {
            outputTexture = filter.process(true, buffer, frameTexture, transformMatrix);
            dirty = false;
        }
        return outputTexture;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void release() {
        filter.release();
        if (buffer != null) {
            buffer.release();
            buffer = null;
        }
    }
}
