/*
 * Maps a curve name to a function of the elapsed fraction t, either directly through ease or
 * wrapped by getInterpolator for animators such as AdvanceAnimator's. Elastic and Bounce build
 * their ease-in by mirroring the ease-out, f(t) = 1 - out(1 - t). The in-out variants of Elastic,
 * Back and Bounce run the in curve over the first half and the out curve over the second, each
 * squeezed to half the time and half the distance.
 */
package com.uc.vmlite.ui.animation;

import android.view.animation.Interpolator;

/**
 * Robert Penner's easing curves by name. Each curve maps a fraction 0..1 of the duration to a
 * fraction of the distance, from 0 at the start to 1 at the end; Back overshoots on the way and
 * Elastic rings around its end.
 */
public class AnimationUtils2 {

    public enum InterpolatorType {
        Linear, EaseInQuad, EaseOutQuad, EaseInOutQuad, EaseInCubic, EaseOutCubic, EaseInOutCubic,
        EaseInQuart, EaseOutQuart, EaseInOutQuart, EaseInSine, EaseOutSine, EaseInOutSine,
        EaseInExpo, EaseOutExpo, EaseInOutExpo, EaseInCirc, EaseOutCirc, EaseInOutCirc,
        EaseInElastic, EaseOutElastic, EaseInOutElastic, EaseInBack, EaseOutBack, EaseInOutBack,
        EaseInBounce, EaseOutBounce, EaseInOutBounce
    }

    /**
     * The returned interpolator keeps type and calls ease on every frame, so nothing is looked up
     * or allocated per frame.
     */
    public static Interpolator getInterpolator(final InterpolatorType type) {
        return new Interpolator() {
            @Override
            public float getInterpolation(float input) {
                return ease(type, input);
            }
        };
    }

    /**
     * t is meant to lie in 0..1 and is not clamped, so an input outside that range just
     * extrapolates the formula. Linear has no case of its own and falls to default, which returns
     * t unchanged.
     */
    public static float ease(InterpolatorType type, float t) {
        switch (type) {
            case EaseInQuad:
                return t * t;
            case EaseOutQuad:
                return -t * (t - 2);
            case EaseInOutQuad:
                // Both halves meet at t = 0.5: 2·0.25 = 0.5, and -0.5 + 2 - 1 = 0.5.
                return t < 0.5f ? 2 * t * t : -2 * t * t + 4 * t - 1;
            case EaseInCubic:
                return t * t * t;
            case EaseOutCubic:
                return 1 + (t - 1) * (t - 1) * (t - 1);
            case EaseInOutCubic:
                return t < 0.5f ? 4 * t * t * t : 1 + 4 * (t - 1) * (t - 1) * (t - 1);
            case EaseInQuart:
                return t * t * t * t;
            case EaseOutQuart:
                return 1 - (t - 1) * (t - 1) * (t - 1) * (t - 1);
            case EaseInOutQuart:
                return t < 0.5f ? 8 * t * t * t * t : 1 - 8 * (t - 1) * (t - 1) * (t - 1) * (t - 1);
            case EaseInSine:
                return 1 - (float) Math.cos(t * Math.PI / 2);
            case EaseOutSine:
                return (float) Math.sin(t * Math.PI / 2);
            case EaseInOutSine:
                return (float) (1 - Math.cos(Math.PI * t)) / 2;
            case EaseInExpo:
                // 2^(10(t-1)) is about 0.001 at t = 0, so t == 0 is special-cased to start exactly
                // at 0. EaseOutExpo does the same at t = 1.
                return t == 0 ? 0 : (float) Math.pow(2, 10 * (t - 1));
            case EaseOutExpo:
                return t == 1 ? 1 : 1 - (float) Math.pow(2, -10 * t);
            case EaseInOutExpo:
                if (t == 0 || t == 1) {
                    return t;
                }
                return t < 0.5f ? (float) Math.pow(2, 20 * t - 10) / 2 : 1 - (float) Math.pow(2, 10 - 20 * t) / 2;
            case EaseInCirc:
                return 1 - (float) Math.sqrt(1 - t * t);
            case EaseOutCirc:
                return (float) Math.sqrt(1 - (t - 1) * (t - 1));
            case EaseInOutCirc:
                return t < 0.5f ? (1 - (float) Math.sqrt(1 - 4 * t * t)) / 2
                        : (1 + (float) Math.sqrt(1 - (2 * t - 2) * (2 * t - 2))) / 2;
            case EaseInElastic:
                return 1 - ease(InterpolatorType.EaseOutElastic, 1 - t);
            case EaseOutElastic:
                if (t == 0 || t == 1) {
                    return t;
                }
                // Decays as 2^(-10t) while it oscillates with period 0.3. The 0.075 shift is a
                // quarter period, so the sine is -1 at t = 0. The guard above keeps both ends
                // exact.
                return (float) (Math.pow(2, -10 * t) * Math.sin((t - 0.075) * 2 * Math.PI / 0.3)) + 1;
            case EaseInOutElastic:
                return t < 0.5f ? ease(InterpolatorType.EaseInElastic, 2 * t) / 2
                        : 0.5f + ease(InterpolatorType.EaseOutElastic, 2 * t - 1) / 2;
            case EaseInBack:
                // 1.70158 sets the overshoot, and 2.70158 is that plus 1, so t = 1 gives exactly
                // 1. The curve first dips below 0: at t = 0.5 it gives 0.25·(1.35079 - 1.70158) ≈
                // -0.088.
                return t * t * (2.70158f * t - 1.70158f);
            case EaseOutBack:
                return 1 + (t - 1) * (t - 1) * (2.70158f * (t - 1) + 1.70158f);
            case EaseInOutBack:
                return t < 0.5f ? ease(InterpolatorType.EaseInBack, 2 * t) / 2
                        : 0.5f + ease(InterpolatorType.EaseOutBack, 2 * t - 1) / 2;
            case EaseInBounce:
                return 1 - ease(InterpolatorType.EaseOutBounce, 1 - t);
            case EaseOutBounce:
                // Four parabolas share the curvature 7.5625 (2.75²), and each later bounce peaks
                // lower. The first segment reaches 1 at t = 1/2.75. The last gives
                // 7.5625·(0.125/2.75)² + 0.984375 = 0.015625 + 0.984375 = 1 at t = 1.
                if (t < 1 / 2.75f) {
                    return 7.5625f * t * t;
                } else if (t < 2 / 2.75f) {
                    t -= 1.5f / 2.75f;
                    return 7.5625f * t * t + 0.75f;
                } else if (t < 2.5f / 2.75f) {
                    t -= 2.25f / 2.75f;
                    return 7.5625f * t * t + 0.9375f;
                }
                t -= 2.625f / 2.75f;
                return 7.5625f * t * t + 0.984375f;
            case EaseInOutBounce:
                return t < 0.5f ? ease(InterpolatorType.EaseInBounce, 2 * t) / 2
                        : 0.5f + ease(InterpolatorType.EaseOutBounce, 2 * t - 1) / 2;
            default:
                return t;
        }
    }
}
