package com.uc.vmlite.ui.animation;

import android.animation.TimeInterpolator;
import android.view.animation.DecelerateInterpolator;

/**
 * The app's shared animation curves.
 */
public class AnimationInterpolators {

    /** Starts fast and eases into place, as enter and exit slides do. */
    public static TimeInterpolator defaultInterpolator() {
        return new DecelerateInterpolator(1.5f);
    }
}
