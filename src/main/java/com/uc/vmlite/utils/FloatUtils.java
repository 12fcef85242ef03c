/*
 * Compares two floats with a fixed absolute tolerance of 1e-6, whatever their magnitude.
 */
package com.uc.vmlite.utils;

public class FloatUtils {

    public static boolean isNearlyEqual(float a, float b) {
        final float PACKING = 1e-6f;
        return Math.abs(a - b) < PACKING;
    }

}
