package com.uc.vmlite.ui.animation;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;

/**
 * Drives a phase from 0 to 1 along an easing curve and tells its listeners on every frame; the
 * listeners read the current value through getPhaseY.
 */
public class AdvanceAnimator {

    private final ValueAnimator.AnimatorUpdateListener updateListener;
    private final Animator.AnimatorListener animatorListener;
    private float phaseY = 1f;

    public AdvanceAnimator(ValueAnimator.AnimatorUpdateListener updateListener,
                           Animator.AnimatorListener animatorListener) {
        this.updateListener = updateListener;
        this.animatorListener = animatorListener;
    }

    public float getPhaseY() {
        return phaseY;
    }

    /** Used by the animator through reflection on the "phaseY" property. */
    public void setPhaseY(float phaseY) {
        this.phaseY = phaseY;
    }

    /**
     * An animator, not yet started, that moves the phase from 0 to 1 in duration ms along the
     * given curve.
     */
    public ObjectAnimator getAnimateY(long duration, AnimationUtils2.InterpolatorType type) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "phaseY", 0f, 1f);
        animator.setInterpolator(AnimationUtils2.getInterpolator(type));
        animator.setDuration(duration);
        if (updateListener != null) {
            animator.addUpdateListener(updateListener);
        }
        if (animatorListener != null) {
            animator.addListener(animatorListener);
        }
        return animator;
    }
}
