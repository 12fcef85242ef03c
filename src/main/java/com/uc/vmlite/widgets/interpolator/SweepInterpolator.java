package com.uc.vmlite.widgets.interpolator;

/**
 * The arc's sweep grows over the whole input, slowly at both ends.
 */
public class SweepInterpolator extends ProgressInterpolator {
    @Override
    public float getInterpolation(float input) {
        return easeInOut(input);
    }
}
