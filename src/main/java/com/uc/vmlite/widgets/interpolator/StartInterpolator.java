package com.uc.vmlite.widgets.interpolator;

/**
 * The arc's start holds during the first half of the input and catches up in the second half.
 */
public class StartInterpolator extends ProgressInterpolator {
    @Override
    public float getInterpolation(float input) {
        return easeInOut((input - 0.5f) * 2);
    }
}
