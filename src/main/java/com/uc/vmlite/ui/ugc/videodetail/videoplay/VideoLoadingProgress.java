/*
 * Shows an endless loading bar: a white, mostly opaque child view slides and stretches across this
 * group's width. start() builds a ValueAnimator whose evaluator writes the bar's left and right
 * edges, as width fractions, into curvePoint, and the update listener turns them into a
 * translation and a pixel width. stop() only clears running; the bar finishes its current cycle
 * before the repeat listener cancels the animator and hides the view.
 */
package com.uc.vmlite.ui.ugc.videodetail.videoplay;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.Animatable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class VideoLoadingProgress extends ViewGroup implements Animatable {
    /**
     * Reused by the evaluator on every frame and read directly by the update listener, so no
     * PointF is allocated per frame.
     */
    private PointF curvePoint = new PointF();
    private boolean running = false;
    private ValueAnimator animator = null;
    private View bar = null;

    public VideoLoadingProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public VideoLoadingProgress(Context context) {
        super(context);
        initViews(context);
    }

    public VideoLoadingProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        bar = new View(context);
        bar.setBackgroundColor(Color.parseColor("#E6FFFFFF"));
        final LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(bar, layoutParams);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The right edge comes from the layout-param width, which the update listener replaces
        // with a pixel width on each frame; horizontal position is applied separately through
        // translationX.
        bar.layout(0, 0, bar.getLayoutParams().width, b - t);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureChildren(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void start() {
        if (running) {
            return;
        }
        setVisibility(VISIBLE);

        final PointF startPoint = new PointF(0, 0.02f);
        final PointF endPoint = new PointF(0.98f, 1f);

        // Reached when start() runs after stop() but before the old animator reached its repeat
        // and cleared itself; cancelling keeps a single animator driving the bar.
        if (animator != null) {
            animator.cancel();
            animator = null;
        }

        running = true;
        animator = ValueAnimator.ofObject(new TypeEvaluator<Object>() {
            // x is the bar's left edge and y its right edge, both as fractions of the width:
            // first the right edge grows, then both move, then only the left edge catches up.
            @Override
            public Object evaluate(float fraction, Object startValue, Object endValue) {
                PointF start = (PointF) startValue;
                PointF end = (PointF) endValue;
                float dx = end.x - start.x;
                float dy = end.y - start.y;
                final float x;
                final float y;
                if (fraction < 1.0f / 3) {
                    x = start.x;
                    y = start.y + fraction * dy * 3 / 2;
                } else if (fraction < 2.0f / 3) {
                    // At fraction 0.5, dx = dy = 0.98, so x = 0.735 - 0.49 = 0.245 and y = 0.02 +
                    // 0.735 = 0.755; on a 1000px-wide view the bar is shifted 245px and is 510px
                    // wide. The branches join: x is 0 at fraction 1/3 and y reaches 1.0 at 2/3.
                    x = start.x + fraction * dx * 3 / 2 - dx / 2;
                    y = start.y + fraction * dy * 3 / 2;
                } else {
                    x = start.x + fraction * dx * 3 / 2 - dx / 2;
                    y = end.y;
                }

                curvePoint.x = x;
                curvePoint.y = y;
                return curvePoint;
            }
        }, startPoint, endPoint);
        animator.setInterpolator(new TimeInterpolator() {
            @Override
            public float getInterpolation(float input) {
                // Maps time 0 to 1, 0.5 to 0 and 1 back to 1, so each 1920ms cycle runs the
                // evaluator backwards for 960ms, from a sliver at the right edge to a sliver at
                // the left, then forwards again.
                return Math.abs(input - 0.5f) * 2;
            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                bar.setTranslationX(curvePoint.x * getWidth());
                LayoutParams layoutParams = bar.getLayoutParams();
                layoutParams.width = (int) ((curvePoint.y - curvePoint.x) * getWidth());
                bar.setLayoutParams(layoutParams);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationRepeat(Animator animation) {
                super.onAnimationRepeat(animation);
                // The only place stop() takes effect: it is checked once per repeat, so the bar
                // can keep moving for up to one 1920ms cycle before it is set to GONE.
                if (!running && animator != null) {
                    animator.cancel();
                    animator = null;
                    setVisibility(GONE);
                }
            }
        });
        animator.setDuration(1920);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.start();
    }

    @Override
    public void stop() {
        // isRunning() reports false at once, even while the last cycle is still animating.
        running = false;
    }

    @Override
    public boolean isRunning() {
        return running;
    }
}
