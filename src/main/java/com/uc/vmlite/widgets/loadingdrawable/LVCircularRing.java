/*
 * Draws a ring spinner. onMeasure takes the smaller measured side as the ring's square size, and
 * onDraw paints a full track circle plus a 100-degree arc starting at startAngle. restartAnimation
 * cancels any earlier animator and starts an endlessly repeating linear animator. It turns its
 * 0..1 value into 0..360 degrees every 600 ms and invalidates each frame. Detaching cancels it,
 * and setColor recolors both paints.
 */
package com.uc.vmlite.widgets.loadingdrawable;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.uc.vmlite.R;
import com.uc.vmlite.utils.DensityUtils;

public class LVCircularRing extends View {

    private Paint arcPaint;
    private Paint trackPaint;
    private RectF arcRect;
    private float viewSize = 0;
    private float strokeInset = 0;
    private float startAngle = 0;
    private int trackColor = Color.argb(100, 255, 255, 255);

    public LVCircularRing(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    public LVCircularRing(Context context) {
        this(context, null);
    }

    public LVCircularRing(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Using the smaller side keeps the ring inside the view; a 200×120 view gives a size of
        // 120.
        if (getMeasuredWidth() > getMeasuredHeight()) {
            viewSize = getMeasuredHeight();
        } else {
            viewSize = getMeasuredWidth();
        }

        // The inset is a fixed 5 raw pixels, not dp, so the stroke isn't clipped at the edges.
        strokeInset = 5f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Centered in the top-left square, not the whole view. Example: with size 120 the center
        // is (60, 60) and the track radius is 55.
        canvas.drawCircle(viewSize / 2, viewSize / 2, viewSize / 2 - strokeInset, trackPaint);
        arcRect.set(strokeInset, strokeInset, viewSize - strokeInset, viewSize - strokeInset);
        // The arc's length is fixed at 100 degrees; only its start angle moves.
        canvas.drawArc(arcRect, startAngle, 100, false, arcPaint);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelAnimation();
    }

    private void initPaints() {
        arcPaint = new Paint();
        arcPaint.setAntiAlias(true);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(DensityUtils.dpToPx(getContext(), 3));
        arcPaint.setColor(getResources().getColor(R.color.app_black));

        trackPaint = new Paint();
        trackPaint.setAntiAlias(true);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(DensityUtils.dpToPx(getContext(), 3));
        trackPaint.setColor(getResources().getColor(R.color.app_black_50_p));

        arcRect = new RectF();
    }

    /**
     * Cancelling first means only one animator writes startAngle at a time.
     */
    public void restartAnimation() {
        cancelAnimation();
        startAnimator(0.0f, 1.0f, 600);
    }

    public void cancelAnimation() {
        // rotateAnimator is null until restartAnimation first runs, so cancelling before then does
        // nothing.
        if (rotateAnimator != null) {
            clearAnimation();
            rotateAnimator.setRepeatCount(1);
            rotateAnimator.cancel();
            rotateAnimator.end();
        }
    }

    /**
     * The new animator is stored in the field as well as returned, so cancelAnimation can reach it
     * later.
     */
    private ValueAnimator startAnimator(float start, float end, long duration) {
        rotateAnimator = ValueAnimator.ofFloat(start, end);
        rotateAnimator.setDuration(duration);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnimator.setRepeatMode(ValueAnimator.RESTART);
        rotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                // Example: a value of 0.25 gives a start angle of 90°.
                float angle = value * 360;
                startAngle = angle;
                invalidate();
            }
        });
        rotateAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });
        // A freshly created animator isn't running yet, so this starts it.
        if (!rotateAnimator.isRunning()) {
            rotateAnimator.start();
        }

        return rotateAnimator;
    }

    ValueAnimator rotateAnimator;

    /**
     * Doesn't invalidate; while the animation runs, the next frame shows the new color.
     */
    public void setColor(int color) {
        this.trackColor = color;
        arcPaint.setColor(color);
        trackPaint.setColor(color);
    }
}
