/*
 * Plugs into the image loader as a BitmapDisplayer. It wraps each loaded bitmap in a rounded
 * drawable, sets it on the target, and fades the view in when the bitmap did not come from memory.
 */
package com.uc.vmlite.widgets.image;

import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * Shows a loaded image with rounded corners of cornerRadius pixels (0 for square ones) and fades
 * it in over durationMillis, unless it came from the memory cache, which shows at once.
 */
public class RoundedFadeInDisplayer implements BitmapDisplayer {

    private final int durationMillis;
    private final int cornerRadius;

    public RoundedFadeInDisplayer(int durationMillis, int cornerRadius) {
        this.durationMillis = durationMillis;
        this.cornerRadius = cornerRadius;
    }

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        View view = imageAware.getWrappedView();
        // With no view left to hold the image, nothing is set or animated.
        if (view == null) {
            return;
        }
        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(view.getResources(), bitmap);
        // The radius is in pixels; 0 draws square corners.
        drawable.setCornerRadius(cornerRadius);
        imageAware.setImageDrawable(drawable);
        // Memory cache hits, as when scrolling back to a row, appear at once with no fade.
        if (loadedFrom != LoadedFrom.MEMORY_CACHE) {
            AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
            fadeIn.setDuration(durationMillis);
            // Decelerate makes the fade quick at first and slow toward full opacity.
            fadeIn.setInterpolator(new DecelerateInterpolator());
            view.startAnimation(fadeIn);
        }
    }
}
