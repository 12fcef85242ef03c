/*
 * Floating ImageView that slides down by 108 dp to hide and back up to show, using a 500 ms
 * animation. Scroll input drives it in two ways. onScrollPosition counts moves in each direction,
 * and onScrollBy sums pixel deltas against the touch slop. Either path ends in animateVisibility,
 * which ignores requests while an animation runs or when the button is already in the asked state.
 */
package com.uc.vmlite.ui.ugc.userinfo;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import com.uc.vmlite.utils.DensityUtils;
import com.uc.vmlite.widgets.anim.InterpolatorFactory;

public class UploadVideoButton extends ImageView {

    /**
     * Per-direction move counters; neither is cleared by moves the other way, so 11 increasing
     * positions hide the button even with decreases in between.
     */
    private int upCount = 0;
    private int downCount = 0;
    private int lastPosition = 0;
    private boolean visible = true;
    private boolean animating;

    /**
     * Slide distance in pixels when hidden, from 108 dp.
     */
    private int translationHeight;

    private int touchSlop;
    private int scrollAccumulator;

    public UploadVideoButton(Context context) {
        super(context);
        init();
    }

    public UploadVideoButton(Context context,
        AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public UploadVideoButton(Context context,
        AttributeSet attrs,
        int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        translationHeight = DensityUtils.dpToPx(getContext(), 108F);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    /**
     * Requests that arrive mid-animation are dropped, not queued; visible is set at once, so a
     * later call for the same state is also ignored.
     */
    private void animateVisibility(boolean visible) {
        if (animating || this.visible == visible) {
            return;
        }
        animating = true;
        this.visible = visible;
        // Animated value 0 is the resting place and 1 is fully slid down: showing runs 1 to 0,
        // hiding runs 0 to 1.
        ValueAnimator animator = ValueAnimator.ofFloat(visible ? 1F : 0F, visible ? 0F : 1F);
        animator.setDuration(500);
        animator.setInterpolator(InterpolatorFactory.create(9));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                setTranslationY(value * translationHeight);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                animating = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                animating = false;
            }
        });
        animator.start();
    }

    public void onScrollPosition(int position) {
        if (position > lastPosition) {
            upCount++;
        } else if (position < lastPosition) {
            downCount++;
        }

        if (upCount > 10) {
            upCount = 0;
            animateVisibility(false);
        }

        if (downCount > 10) {
            downCount = 0;
            animateVisibility(true);
        }

        lastPosition = position;
    }

    public void onScrollBy(int delta) {
        // Shifting by 31 gives -1 for negative values and 0 otherwise, so the sum restarts when
        // the delta's sign differs from it: sum 20 then delta -5 gives -5.
        if (delta >> 31 != scrollAccumulator >> 31) {
            scrollAccumulator = 0;
        }
        scrollAccumulator += delta;
        // With a slop of 16, deltas of 10 and 10 reach 20 and hide the button; later
        // same-direction deltas repeat the call, which animateVisibility ignores.
        if (Math.abs(scrollAccumulator) > touchSlop) {
            if (scrollAccumulator > 0) {
                animateVisibility(false);
            } else {
                animateVisibility(true);
            }
        }
    }

    public void show() {
        animateVisibility(true);
    }
}
