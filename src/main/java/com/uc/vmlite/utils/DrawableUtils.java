package com.uc.vmlite.utils;

import android.graphics.drawable.GradientDrawable;

public class DrawableUtils {

    /** A filled rectangle of the given colour with corners of the given radius in pixels. */
    public static GradientDrawable createRoundRectDrawable(float cornerRadius, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(cornerRadius);
        drawable.setColor(color);
        return drawable;
    }
}
