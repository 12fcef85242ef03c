package com.uc.vmlite.widgets.interpolator;

import android.view.animation.Interpolator;

/**
 * Ease-in-out curve of a spinner arc, applied to one half of its cycle: the subclass picks which
 * part of the input drives it, and input outside that part holds at 0 or 1.
 */
public abstract class ProgressInterpolator implements Interpolator {

    protected float easeInOut(float input) {
        float t = Math.max(0f, Math.min(1f, input));
        return (float) (Math.cos((t + 1) * Math.PI) / 2.0) + 0.5f;
    }
}
