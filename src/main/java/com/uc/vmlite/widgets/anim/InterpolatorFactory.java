package com.uc.vmlite.widgets.anim;

import android.view.animation.Interpolator;

/**
 * The easing curve of the given number, numbered as in DimenUtils.createCurveInterpolator.
 */
public class InterpolatorFactory {

    public static Interpolator create(int curve) {
        return DimenUtils.createCurveInterpolator(curve);
    }
}
