package com.uc.vmlite.widgets.display;

import com.uc.vmlite.widgets.image.RoundedFadeInDisplayer;

/**
 * Fade-in display of a loaded image, with corners of cornerRadius pixels.
 */
public class FadeInDisplayer extends RoundedFadeInDisplayer {
    public FadeInDisplayer(int durationMillis, int cornerRadius) {
        super(durationMillis, cornerRadius);
    }
}
