package com.uc.vmlite.widgets.animation;

/**
 * Progress moves at a steady pace: it equals the fraction of the cycle.
 */
public class LinearProgressInterpolator implements ProgressInterpolator {
    @Override
    public float interpolate(float fraction) {
        return fraction;
    }
}
