package com.uc.vmlite.widgets.animation;

/**
 * Maps the fraction of an animation cycle, 0 to 1, to the progress shown at that moment.
 */
public interface ProgressInterpolator {
    float interpolate(float fraction);
}
