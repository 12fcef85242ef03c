/*
 * Draws a self-animating spinner: a round-capped arc, optionally over a filled circle with a soft
 * shadow. Colors come from XML attributes, falling back to a fixed red line and a zero
 * (transparent) background. Both paints are built once in readAttributes. On attach an AnimatorSet
 * drives the "start" and "sweep" properties through the public setters, and each setter
 * invalidates so onDraw redraws the arc with the current angles. On detach a running set is
 * cancelled.
 */
package com.uc.vmlite.widgets.loadingdrawable;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Keep;
import android.util.AttributeSet;
import android.view.View;

import com.uc.vmlite.R;
import com.uc.vmlite.utils.DensityUtils;

public class AutoCircularLoadingView extends View {
    /**
     * Multiplies both radii and the stroke width; at 1 the sizes are exactly the dp values below.
     */
    private int lineWidthScale = 1;

    private Paint shadowPaint = null;
    private Paint linePaint = null;

    private RectF arcRect = new RectF();
    /**
     * Both radii are in dp and are converted to pixels on every draw. The ring radius is the
     * radius of the arc's path; the outer radius is the radius of the background disc.
     */
    private float outerRadiusDp = 20;
    private float ringRadiusDp = 9;

    private float startAngle = 0;
    private float sweepAngle = 270;

    private final int defaultStyle = 0;
    private final int loadingColorDefault = Color.parseColor("#FF2B2B");

    private int bgColor;
    private int lineColor;
    private boolean drawBg = true;

    private Animator loopAnimator = null;

    /**
     * Each constructor sets the default colors before readAttributes, so a missing attribute or a
     * null AttributeSet leaves these defaults in place.
     */
    public AutoCircularLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        lineColor = loadingColorDefault;
        bgColor = 0;
        this.readAttributes(context, attrs);
    }

    public AutoCircularLoadingView(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        lineColor = loadingColorDefault;
        bgColor = 0;
        this.readAttributes(context, attrs);
    }

    /**
     * linePaint is created in readAttributes, which both constructors call, so it exists by the
     * time this setter can be called.
     */
    public void setLineColor(int color) {
        this.lineColor = color;
        linePaint.setColor(this.lineColor);
        invalidate();
    }

    /**
     * Doesn't invalidate; the change shows on the next redraw, which comes on the next animation
     * frame while the spinner runs.
     */
    public void setNeedBg(boolean need) {
        this.drawBg = need;
    }

    @Keep
    public void setStart(float start) {
        this.startAngle = start;
        invalidate();
    }

    @Keep
    public float getStart() {
        return this.startAngle;
    }

    /**
     * Reflective target for the "sweep" property, kept for the same reason as setStart.
     */
    @Keep
    public void setSweep(float sweep) {
        this.sweepAngle = sweep;
        invalidate();
    }

    @Keep
    public float getSweep() {
        return this.sweepAngle;
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        // getWidth() / 2 is integer division before widening, so an odd width such as 101 puts the
        // center at 50.
        float centerX = getWidth() / 2;
        float centerY = getHeight() / 2;
        float outerRadius = DensityUtils.dpToPx(this.getContext(), outerRadiusDp) * lineWidthScale;
        float ringRadius = DensityUtils.dpToPx(this.getContext(), ringRadiusDp) * lineWidthScale;

        // The arc's bounding square is centered on the view with side 2 × ringRadius; the stroke
        // is centered on that path, so half the stroke width extends outside it.
        arcRect.set(centerX - ringRadius, centerY - ringRadius, centerX + ringRadius, centerY + ringRadius);

        if (drawBg) {
            canvas.drawCircle(centerX, centerY, outerRadius, shadowPaint);
        }
        // useCenter false draws an open arc rather than a pie slice; angles are in degrees,
        // clockwise from the 3 o'clock position.
        canvas.drawArc(arcRect, startAngle, sweepAngle, false, linePaint);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        if (null != attrs) {
            TypedArray typedArray = null;
            try {
                typedArray = context.obtainStyledAttributes(attrs, R.styleable.AutoCircularLoadingView);
                // index 1: line color, index 0: background color
                lineColor = typedArray.getColor(R.styleable.AutoCircularLoadingView_acl_lineColor, loadingColorDefault);
                bgColor = typedArray.getColor(R.styleable.AutoCircularLoadingView_acl_bgColor, 0);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (typedArray != null) {
                    typedArray.recycle();
                }
            }
        }

        shadowPaint = new Paint();
        shadowPaint.setAntiAlias(true);
        shadowPaint.setStyle(Paint.Style.FILL);
        shadowPaint.setColor(bgColor);
        // Shadow blur radius is 4dp, shifted 2dp down, in black with alpha 10 out of 255, so it
        // stays faint.
        shadowPaint.setShadowLayer(DensityUtils.dpToPx(context, 4), 0, DensityUtils.dpToPx(context, 2), Color.argb(10, 0, 0, 0));

        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(lineColor);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeWidth(DensityUtils.dpToPx(context, 3) * lineWidthScale);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A new set is created and started on every attach and replaces the previous reference.
        this.loopAnimator = createLoopAnimator();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // The cancel and the clearing of the reference happen only while the set is running.
        if (loopAnimator.isRunning()) {
            loopAnimator.cancel();
            loopAnimator = null;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private Animator createLoopAnimator() {
        ObjectAnimator startAnimator = ObjectAnimator.ofFloat(this, "start", 0, 360);
        // start angle holds for the first 320ms of each 1320ms cycle, then moves
        startAnimator.setInterpolator(new TimeInterpolator() {
            @Override
            public float getInterpolation(float progress) {
                // Maps the 0..1 fraction onto a 1320 ms cycle. Example: at fraction 0.5,
                // progressMs is 660, the interpolated value is (660 − 320) / 1000 = 0.34, and the
                // start angle is 0.34 × 360 = 122.4°. At fraction 1 the value reaches 1.0, which
                // is 360°.
                float progressMs = progress * 1320;
                if (progressMs <= 320) {
                    return 0;
                } else {
                    return (progressMs - 320) / 1000;
                }
            }
        });
        startAnimator.setRepeatCount(ValueAnimator.INFINITE);

        ObjectAnimator sweepAnimator = ObjectAnimator.ofFloat(this, "sweep", 0, 360);
        // sweep grows, holds, then shrinks within each 1320ms cycle
        sweepAnimator.setInterpolator(new TimeInterpolator() {
            @Override
            public float getInterpolation(float progress) {
                // Example: at 264 ms the value is 0.264, so the sweep is 95°. From 320 to 1000 ms
                // it stays at 0.32, which is 115.2°. It then falls to 0 at 1320 ms. Both
                // boundaries give 0.32, so the sweep has no jump.
                float progressMs = progress * 1320;
                if (progressMs < 320) {
                    return progressMs / 1000;
                } else if (progressMs < 1000) {
                    return (float) (320f / 1000);
                } else {
                    return (1320 - progressMs) / 1000;
                }
            }
        });
        sweepAnimator.setRepeatCount(ValueAnimator.INFINITE);

        // play(...).with(...) runs both animators together. The set's 1320 ms duration applies to
        // both, and it must match the 1320 and 1000 constants in the interpolators or the phases
        // would shift.
        AnimatorSet radiusAnimator = new AnimatorSet();
        radiusAnimator.play(startAnimator).with(sweepAnimator);
        radiusAnimator.setDuration(1320);
        // Started here and returned so that onDetachedFromWindow can cancel it.
        radiusAnimator.start();
        return radiusAnimator;
    }
}
