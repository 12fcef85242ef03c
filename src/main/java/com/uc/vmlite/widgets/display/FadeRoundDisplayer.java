package com.uc.vmlite.widgets.display;

import com.uc.vmlite.widgets.image.RoundedFadeInDisplayer;

/**
 * Fade-in display of a loaded image, with corners of cornerRadius pixels.
 */
public class FadeRoundDisplayer extends RoundedFadeInDisplayer {
    public FadeRoundDisplayer(int durationMillis, int cornerRadius) {
        super(durationMillis, cornerRadius);
    }
}
