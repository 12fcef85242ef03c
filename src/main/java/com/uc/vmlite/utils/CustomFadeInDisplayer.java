package com.uc.vmlite.utils;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

/**
 * Fades an image in over 300 ms when it comes from the network or the disk; one from the memory
 * cache shows at once.
 */
public class CustomFadeInDisplayer extends FadeInBitmapDisplayer {
    public CustomFadeInDisplayer() {
        super(300, true, true, false);
    }
}
