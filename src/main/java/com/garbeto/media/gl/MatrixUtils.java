package com.garbeto.media.gl;

import android.opengl.Matrix;

/**
 * 4x4 matrices for the filters: texture matrices pick a part of a texture, vertex matrices place
 * the picture in the viewport.
 */
public class MatrixUtils {

    public static float[] identity() {
        float[] matrix = new float[16];
        Matrix.setIdentityM(matrix, 0);
        return matrix;
    }

    /**
     * Narrows a texture matrix to the crop rectangle of a width x height frame.
     */
    public static void applyCrop(float[] matrix, int width, int height, int cropX, int cropY, int cropWidth, int cropHeight) {
        Matrix.translateM(matrix, 0, (float) cropX / width, (float) cropY / height, 0);
        Matrix.scaleM(matrix, 0, (float) cropWidth / width, (float) cropHeight / height, 1);
    }

    /**
     * Scales a vertex matrix so a srcWidth x srcHeight picture keeps its shape in a dstWidth x
     * dstHeight viewport. Mode 0 crops to fill, 1 fits inside, 2 crops portrait pictures and fits
     * the others.
     */
    public static void applyScale(float[] matrix, int mode, int srcWidth, int srcHeight, int dstWidth, int dstHeight) {
        if (srcWidth <= 0 || srcHeight <= 0 || dstWidth <= 0 || dstHeight <= 0) {
            return;
        }
        boolean crop = mode == 0 || (mode == 2 && srcHeight > srcWidth);
        float ratio = ((float) srcWidth / srcHeight) / ((float) dstWidth / dstHeight);
        float scaleX = crop ? Math.max(1f, ratio) : Math.min(1f, ratio);
        float scaleY = crop ? Math.max(1f, 1f / ratio) : Math.min(1f, 1f / ratio);
        Matrix.scaleM(matrix, 0, scaleX, scaleY, 1);
    }
}
