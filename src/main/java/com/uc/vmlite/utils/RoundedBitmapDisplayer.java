/*
 * Universal Image Loader display step that shows each loaded bitmap as a circular RoundedDrawable
 * inside an ImageView. A positive inset picks the bordered form, where a white ring of that width
 * surrounds the image and margin is ignored. Otherwise the circle is shrunk by margin and has no
 * ring.
 */
package com.uc.vmlite.utils;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

/**
 * 作用: 圆形图片
 */
public class RoundedBitmapDisplayer implements BitmapDisplayer{

    private boolean withBorder = false;
    protected final int margin;
    protected final int borderWidth;

    public RoundedBitmapDisplayer(int margin, int inset) {
        this.margin = margin;
        this.borderWidth = inset;
        this.withBorder = inset > 0;
    }

    public RoundedBitmapDisplayer() {
        this(0, 0);
    }

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        // Targets that don't wrap an ImageView are rejected with an exception rather than skipped.
        if (!(imageAware instanceof ImageViewAware)) {
            throw new IllegalArgumentException("ImageAware should wrap ImageView. ImageViewAware is expected.");
        }

        if(withBorder) imageAware.setImageDrawable(new RoundedDrawable(bitmap, true, borderWidth));
        else imageAware.setImageDrawable(new RoundedDrawable(bitmap, margin));
    }
}
