package com.uc.vmlite.widgets.anim;

import android.view.animation.Interpolator;

import com.uc.vmlite.ui.animation.AnimationUtils2;

/**
 * Easing curves picked by number: the number is the position of the curve in
 * AnimationUtils2.InterpolatorType, so 0 is Linear, 3 EaseInOutQuad, 6 EaseInOutCubic and 8
 * EaseOutQuart.
 */
public class DimenUtils {

    public static CurveInterpolator createCurveInterpolator(int curve) {
        return new CurveInterpolator(AnimationUtils2.InterpolatorType.values()[curve]);
    }

    public static class CurveInterpolator implements Interpolator {
        private final AnimationUtils2.InterpolatorType type;

        CurveInterpolator(AnimationUtils2.InterpolatorType type) {
            this.type = type;
        }

        @Override
        public float getInterpolation(float input) {
            return AnimationUtils2.ease(type, input);
        }
    }
}
