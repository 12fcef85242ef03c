/*
 * Draws one texture onto a quad that fills the viewport, with a GL program built in init. process
 * draws into a PingPongBuffer and returns the texture it filled. draw puts the texture on the
 * window framebuffer. Call init on the GL thread with a current EGL context before process or
 * draw, and call release on that thread too. The fragment shader and texture target come from the
 * subclass, so one drawQuad serves 2D and external textures alike.
 */
package com.garbeto.media.gl.filter;

import android.opengl.GLES20;

import com.garbeto.media.gl.MatrixUtils;
import com.garbeto.media.gl.buffer.PingPongBuffer;
import com.garbeto.media.nier.FormattedLogger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws a texture on a full quad with a vertex matrix (placement) and a texture matrix (which part
 * of the texture). Subclasses give the fragment shader and the texture target it samples.
 */
public abstract class BaseFilter {
    /**
     * Positions are multiplied by uMvpMatrix and texture coordinates by uTexMatrix. Only the xy of
     * the transformed coordinate reaches the fragment shader.
     */
    private static final String VERTEX_SHADER =
            "uniform mat4 uMvpMatrix;\n"
                    + "uniform mat4 uTexMatrix;\n"
                    + "attribute vec4 aPosition;\n"
                    + "attribute vec4 aTexCoord;\n"
                    + "varying vec2 vTexCoord;\n"
                    + "void main() {\n"
                    + "    gl_Position = uMvpMatrix * aPosition;\n"
                    + "    vTexCoord = (uTexMatrix * aTexCoord).xy;\n"
                    + "}\n";
    /**
     * Public so a subclass that samples a plain 2D texture can use it, as FrameRenderer does.
     */
    public static final String FRAGMENT_SHADER_2D =
            "precision mediump float;\n"
                    + "varying vec2 vTexCoord;\n"
                    + "uniform sampler2D uTexture;\n"
                    + "void main() {\n"
                    + "    gl_FragColor = texture2D(uTexture, vTexCoord);\n"
                    + "}\n";
    /**
     * The four clip-space corners in triangle-strip order: bottom-left, bottom-right, top-left,
     * top-right. Together they cover the whole viewport.
     */
    private static final FloatBuffer POSITIONS = floats(-1, -1, 1, -1, -1, 1, 1, 1);
    /**
     * Texture corners in the same order as POSITIONS, so texture point (0,0) lands on clip point
     * (-1,-1).
     */
    private static final FloatBuffer TEX_COORDS = floats(0, 0, 1, 0, 0, 1, 1, 1);
    /**
     * One shared identity matrix stands in for whichever matrix a call does not set.
     */
    private static final float[] IDENTITY = MatrixUtils.identity();

    private final String fragmentShader;
    private final int textureTarget;
    /**
     * Zero until init and again after release. release uses zero to tell whether a program exists.
     */
    private int program;
    private int positionLocation;
    private int texCoordLocation;
    private int mvpMatrixLocation;
    private int texMatrixLocation;

    /**
     * textureTarget is what drawQuad binds texId to, such as GL_TEXTURE_2D or
     * GL_TEXTURE_EXTERNAL_OES. It must match the sampler type in fragmentShader.
     */
    protected BaseFilter(String fragmentShader, int textureTarget) {
        this.fragmentShader = fragmentShader;
        this.textureTarget = textureTarget;
    }

    public void init() {
        program = GLES20.glCreateProgram();
        int vertexShader = compile(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER);
        int fragShader = compile(GLES20.GL_FRAGMENT_SHADER, fragmentShader);
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragShader);
        GLES20.glLinkProgram(program);
        // Deleting after linking is allowed. The linked program keeps the shaders until
        // glDeleteProgram in release.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragShader);
        // A failed link is logged and init carries on. The lookups below then give -1 locations.
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] == 0) {
            FormattedLogger.logError("BaseFilter", "link failed: " + GLES20.glGetProgramInfoLog(program));
        }
        // Looked up once here by the names used in VERTEX_SHADER, then reused on every drawQuad.
        positionLocation = GLES20.glGetAttribLocation(program, "aPosition");
        texCoordLocation = GLES20.glGetAttribLocation(program, "aTexCoord");
        mvpMatrixLocation = GLES20.glGetUniformLocation(program, "uMvpMatrix");
        texMatrixLocation = GLES20.glGetUniformLocation(program, "uTexMatrix");
    }

    /**
     * Draws the part of texId that texMatrix picks into target, cleared first when clear is true,
     * and returns the texture drawn.
     */
    public int process(boolean clear, PingPongBuffer target, int texId, float[] texMatrix) {
        target.begin();
        if (clear) {
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        }
        // The identity vertex matrix makes the quad fill the viewport that target.begin set. Only
        // texMatrix decides which part of texId is shown.
        drawQuad(texId, IDENTITY, texMatrix);
        return target.end();
    }

    /**
     * Draws texId to the window framebuffer over a width x height viewport.
     */
    public void draw(int width, int height, int texId, float[] mvpMatrix) {
        // Binding framebuffer 0 undoes any PingPongBuffer binding, so the picture goes to the
        // window surface.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glViewport(0, 0, width, height);
        drawQuad(texId, mvpMatrix, IDENTITY);
    }

    public void release() {
        // The zero check makes a second release, or a release before init, do nothing.
        if (program != 0) {
            GLES20.glDeleteProgram(program);
            program = 0;
        }
    }

    /**
     * Binds the program and texture, loads both matrices and draws. It then turns the attributes
     * off and unbinds the texture, so no state is left for the next filter.
     */
    private void drawQuad(int texId, float[] mvpMatrix, float[] texMatrix) {
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(textureTarget, texId);
        GLES20.glUniformMatrix4fv(mvpMatrixLocation, 1, false, mvpMatrix, 0);
        GLES20.glUniformMatrix4fv(texMatrixLocation, 1, false, texMatrix, 0);
        GLES20.glEnableVertexAttribArray(positionLocation);
        // Two floats per vertex, stride 0, so the values are read packed, as floats laid them out.
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, POSITIONS);
        GLES20.glEnableVertexAttribArray(texCoordLocation);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, TEX_COORDS);
        // Four vertices as a triangle strip make two triangles that cover the quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(texCoordLocation);
        GLES20.glBindTexture(textureTarget, 0);
    }

    /**
     * The shader handle is returned even when compiling fails. The failure is logged and then
     * surfaces again as a link failure in init.
     */
    private static int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            FormattedLogger.logError("BaseFilter", "compile failed: " + GLES20.glGetShaderInfoLog(shader));
        }
        return shader;
    }

    /**
     * Makes a direct buffer in native byte order for glVertexAttribPointer. Each float takes 4
     * bytes, so eight values take 32 bytes.
     */
    private static FloatBuffer floats(float... values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // put leaves the position after the last value, so it is reset to 0 for GL to read from
        // the first float.
        buffer.put(values).position(0);
        return buffer;
    }
}
