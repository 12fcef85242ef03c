package com.garbeto.media.gl.filter;

import android.opengl.GLES20;

/**
 * Copies a 2D texture as it is.
 */
public class DefaultFilter extends BaseFilter {
    public DefaultFilter() {
        super(FRAGMENT_SHADER_2D, GLES20.GL_TEXTURE_2D);
    }
}
