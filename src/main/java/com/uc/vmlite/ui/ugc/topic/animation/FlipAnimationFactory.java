/*
 * Builds separate ValueAnimators that scale, rotate or fade one view, each setting the view
 * property itself from an update listener. Scale-up runs from 1 to 1.1 over 100 ms. Every other
 * animator runs for 200 ms, and all of them use the linear interpolator from AnimationUtils2.
 * Rotate-out and rotate-in are mirror halves of a quarter turn (0 to 90 and -90 to 0 degrees), so
 * playing them together on two views looks like one card turning into another. The fade-out
 * animator also resets the view it hides, so that view starts from a neutral alpha and rotation
 * the next time it is animated.
 */
package com.uc.vmlite.ui.ugc.topic.animation;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;

import com.uc.vmlite.ui.animation.AnimationUtils2;

/**
 * Holds no state; each call returns a new, unstarted animator tied to the given view, and the
 * caller starts, combines or cancels it.
 */
class FlipAnimationFactory {

    Animator createScaleUp(final View view) {
        // Grows to 110%. createScaleDown starts at 1.1, so running it after this one gives a short
        // pop that ends at normal size.
        ValueAnimator animator = ValueAnimator.ofFloat(1f, 1.1f);
        animator.setDuration(100);
        animator.setInterpolator(AnimationUtils2.getInterpolator(AnimationUtils2.InterpolatorType.Linear));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The same animated value feeds both axes, so the scale stays uniform.
                view.setScaleX((Float) animation.getAnimatedValue());
                view.setScaleY((Float) animation.getAnimatedValue());
            }
        });
        return animator;
    }

    Animator createScaleDown(final View view) {
        ValueAnimator animator = ValueAnimator.ofFloat(1.1f, 1f);
        // The shrink lasts 200 ms, twice the 100 ms grow, so the pop rises quickly and settles
        // more slowly.
        animator.setDuration(200);
        animator.setInterpolator(AnimationUtils2.getInterpolator(AnimationUtils2.InterpolatorType.Linear));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setScaleX((Float) animation.getAnimatedValue());
                view.setScaleY((Float) animation.getAnimatedValue());
            }
        });
        return animator;
    }

    Animator createRotateOut(View view) {
        return createRotation(view, 0, 90);
    }

    Animator createRotateIn(View view) {
        return createRotation(view, -90, 0);
    }

    Animator createFadeOut(View view) {
        return buildFadeOut(view);
    }

    Animator createFadeIn(View view) {
        return buildFadeIn(view);
    }

    private Animator createRotation(final View view, int start, int end) {
        // ofInt yields whole degrees, so the listener unboxes an Integer, and the 90-degree sweep
        // moves in integer steps.
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.setDuration(200);
        animator.setInterpolator(AnimationUtils2.getInterpolator(AnimationUtils2.InterpolatorType.Linear));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setRotation((Integer) animation.getAnimatedValue());
            }
        });
        return animator;
    }


    private Animator buildFadeOut(final View view) {
        final ValueAnimator animator = ValueAnimator.ofFloat(1f, 0f);
        animator.setDuration(200);
        animator.setInterpolator(AnimationUtils2.getInterpolator(AnimationUtils2.InterpolatorType.Linear));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                view.setAlpha(value);
                // The end check uses a tolerance rather than an exact comparison with 0f. Once it
                // is reached, the view is hidden and its alpha and rotation go back to 1 and 0, so
                // no fade or flip state is left on it.
                if (isNearZero(value)) {
                    view.setVisibility(View.GONE);
                    view.setAlpha(1f);
                    view.setRotation(0f);
                }
            }
        });
        return animator;
    }

    private Animator buildFadeIn(View view) {
        final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(200);
        animator.setInterpolator(AnimationUtils2.getInterpolator(AnimationUtils2.InterpolatorType.Linear));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Fade-in never changes visibility, so the caller must make the view visible
                // before starting it.
                view.setAlpha((Float) animation.getAnimatedValue());
            }
        });
        return animator;
    }


    private boolean isNearZero(float value) {
        // Any magnitude below 0.0001 counts as zero: 0.00005 passes the check, while 0.001 does
        // not.
        return Math.abs(value) < 0.0001f;
    }
}
