/*
 * Builds and starts linear alpha animations with the nineoldandroids ValueAnimator. fadeOut writes
 * each animated value straight into the view's alpha through ViewHelper and returns the running
 * animator. fadeIn only produces values from 0 to 1 and leaves it to the caller's update listener
 * to apply them. Both hook optional Runnables into the animator's lifecycle callbacks and start
 * the animator before returning.
 */
package com.uc.vmlite.utils;

import android.view.View;
import android.view.animation.LinearInterpolator;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

public class AnimationUtils2 {
    /**
     * Runs values 1 to 0 linearly and sets each value as the view's alpha. listener
     * runs from onAnimationEnd, and only when non-null.
     */
    public static ValueAnimator fadeOut(final View view, final Runnable listener) {
        // Fixed 300 ms run. The animator is returned so a caller can cancel or query it.
        ValueAnimator fadeout = ValueAnimator.ofFloat(new float[]{1f, 0f});
        fadeout.setDuration(300L);
        fadeout.setInterpolator(new LinearInterpolator());
        fadeout.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // With the linear interpolator the value falls evenly over time, e.g. 0.5 at 150
                // ms of the 300.
                float value = (Float)animation.getAnimatedValue();
                ViewHelper.setAlpha(view, value);
            }
        });
        fadeout.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if(listener != null)  {
                    listener.run();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        fadeout.start();
        return fadeout;
    }

    /**
     * start runs from onAnimationStart and ended from onAnimationEnd. Each is skipped when null. The
     * caller's listener gets every update.
     */
    public static void fadeIn(long duration, final Runnable start, final Runnable ended, ValueAnimator.AnimatorUpdateListener listener) {
        // The duration is the caller's. With the linear interpolator the value at time t is t
        // divided by duration, e.g. 0.25 at 50 ms of 200.
        ValueAnimator fadeout = ValueAnimator.ofFloat(new float[]{0f, 1f});
        fadeout.setDuration(duration);
        fadeout.setInterpolator(new LinearInterpolator());
        // Nothing in this method touches a view, so this listener is the only place the fade
        // becomes visible.
        fadeout.addUpdateListener(listener);
        fadeout.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                if(start != null) {
                    start.run();
                }
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if(ended != null) {
                    ended.run();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        // No animator is returned, so once started the caller has no handle to cancel it.
        fadeout.start();
    }
}
