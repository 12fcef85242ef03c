/*
 * Slides the page view right with the finger and paints the overlay behind it under a dimming
 * layer and an edge shadow. Moves only set translationX; draw reads it back each frame for the dim
 * level and shadow position. Release animates the page off the right edge then asks the layout to
 * finish the swipe; cancel animates it back to zero, resets the layout drag type and ends the
 * overlay. Each new animation first stops a running one held in animator.
 */
package com.uc.vmlite.widgets.swipeback.effect;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import com.uc.vmlite.utils.DensityUtils;
import com.uc.vmlite.widgets.swipeback.SwipeBackLayout;
import com.uc.vmlite.widgets.swipeback.detector.SwipeDetector;

/**
 * 侧滑返回View，直接左右平移效果
 */

public class SlideEffect extends SwipeEffect {

    private Animator animator;
    private GradientDrawable shadowDrawable;
    private Paint shadowPaint = new Paint();

    public SlideEffect(SwipeBackLayout layout) {
        super(layout);
        shadowPaint.setAntiAlias(true);
        shadowPaint.setColor(Color.BLACK);
        shadowDrawable = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,
                new int[]{0x33000000, 0x11000000, 0x00000000});
        shadowDrawable.setGradientRadius(90);
        shadowDrawable.setSize(60, 60);
    }

    @Override
    public void onSwipeMove(int dx, int dy) {
        // Leftward drags clamp to 0, so the page never moves left of its resting place.
        final int translateX = Math.max(dx, 0);
        invalidateLayout();
        // The translation is applied on a later main-loop pass, after the invalidate is queued.
        getLayout().post(() -> setTranslation(translateX));
    }

    private void setTranslation(int translateX) {
        getTargetView().setTranslationX(translateX);
    }

    @Override
    public void draw(Canvas canvas) {
        int count = canvas.save();
        // Fraction of the screen width travelled, e.g. 540 of 1080 gives 0.5.
        float factor = getTargetView().getTranslationX() / DensityUtils.getScreenWidth();
        canvas.translate(getShadowX(getTargetView()), 0);

        // Exceptions from the overlay are swallowed so the dim layer and shadow still draw.
        try {
            //snapshot shadow
            getOverlay().draw(canvas);
        } catch (Exception e) {
            //ignored
        }

        // Alpha falls linearly from 127 at rest to 0 at full width; at factor 0.5 it is 63.
        shadowPaint.setAlpha((int) (127.5 * (1 - factor)));
        canvas.drawRect(0, 0, getLayout().getWidth(), getLayout().getHeight(), shadowPaint);
        // Restored before the shadow so the shadow uses untranslated coordinates.
        canvas.restoreToCount(count);

        // The edge shadow is skipped once the page is practically off screen.
        if (factor < 0.99f) {
            // A strip the drawable's intrinsic width (60 from setSize) just left of the page's
            // current left edge, spanning the display height.
            shadowDrawable.setBounds(
                    (int) (getTargetView().getTranslationX() - shadowDrawable.getIntrinsicWidth()),
                    0,
                    (int) (getTargetView().getTranslationX()),
                    getContext().getResources().getDisplayMetrics().heightPixels);
            shadowDrawable.draw(canvas);
        }
    }

    private int getShadowX(View targetView) {
        return 0;
    }

    @Override
    public void onRelease(boolean fastVelocity) {
        final int translationX = (int) getTargetView().getTranslationX();
        cancelAnimator();

        // Runs from the current offset to the display width, so the page leaves on the right.
        ValueAnimator animator = ValueAnimator.ofFloat(translationX, getContext().getResources().getDisplayMetrics().widthPixels);
        animator.addUpdateListener(animation -> onReleaseUpdate(animation));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Always reports LEFT_TO_RIGHT, the only direction this effect animates.
                getLayout().finishSwipe(SwipeDetector.Direction.LEFT_TO_RIGHT, fastVelocity);
            }
        });
        animator.setDuration(computeDuration(translationX, getContext().getResources().getDisplayMetrics().widthPixels));
        animator.start();
        this.animator = animator;
    }

    private void onReleaseUpdate(ValueAnimator animation) {
        getTargetView().setTranslationX((float) animation.getAnimatedValue());
        invalidateLayout();
    }

    private void cancelAnimator() {
        // Only a running animator is cancelled and cleared; a finished one stays referenced until
        // replaced.
        if (animator != null && this.animator.isRunning()) {
            animator.cancel();
            animator = null;
        }
    }

    /**
     * Duration shrinks with the fraction already covered, floored at 200 ms: 0 of 1080 gives 400
     * ms, 540 or more gives 200 ms.
     */
    private long computeDuration(int current, int total) {
        float value = current * 1f / total;
        return (long) Math.max((1f - value) * 400, 200);
    }

    @Override
    public void onCancel() {
        final int translationX = (int) getTargetView().getTranslationX();
        cancelAnimator();

        ValueAnimator animator = ValueAnimator.ofFloat(translationX, 0);
        animator.addUpdateListener(animation -> onCancelUpdate(animation));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Resets the layout's drag state, then ends the overlay through finish.
                getLayout().resetDragType();
                finish();
            }
        });
        animator.setInterpolator(new android.support.v4.view.animation.FastOutSlowInInterpolator());
        // Passes the distance left uncovered, so a page far out returns more slowly: from 810 of
        // 1080 it takes 300 ms, from 270 it takes 200 ms.
        animator.setDuration(computeDuration(getContext().getResources().getDisplayMetrics().widthPixels - translationX,
                getContext().getResources().getDisplayMetrics().widthPixels));
        animator.start();
        this.animator = animator;
    }

    private void onCancelUpdate(ValueAnimator animation) {
        getTargetView().setTranslationX((float) animation.getAnimatedValue());
        invalidateLayout();
    }
}
