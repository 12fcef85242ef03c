/*
 * Draws a full track ring in one paint and, over it, an arc in a second paint whose sweep is the
 * share of progress in maxProgress. Both setters store the value and call invalidate, and onDraw
 * recomputes the circle from the current size on each draw, so size changes need no extra
 * handling.
 */
package com.uc.vmlite.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.uc.vmlite.R;

/**
 * A ring with a progress arc drawn clockwise from 12 o'clock: progress of maxProgress fills
 * progress / maxProgress of the circle.
 */
public class CircleProgressbar extends View {

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private float maxProgress = 100f;
    private float progress;

    public CircleProgressbar(Context context) {
        this(context, null);
    }

    public CircleProgressbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressbar);
        // The default stroke is 3 dp, converted to pixels with the screen density.
        float stroke = a.getDimension(R.styleable.CircleProgressbar_cpb_strokeWidth,
                3 * getResources().getDisplayMetrics().density);
        ringPaint.setColor(a.getColor(R.styleable.CircleProgressbar_cpb_ringColor, 0x66FFFFFF));
        progressPaint.setColor(a.getColor(R.styleable.CircleProgressbar_cpb_progressColor, 0xFFFFFFFF));
        a.recycle();
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(stroke);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        // Only the arc gets round ends; the ring is drawn as a closed oval.
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setMaxProgress(float maxProgress) {
        // The stored progress is not re-clamped here; only later setProgress calls use the new
        // maximum.
        this.maxProgress = maxProgress;
        invalidate();
    }

    /** Clamped to [0, maxProgress]. */
    public void setProgress(float progress) {
        this.progress = Math.max(0f, Math.min(progress, maxProgress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = ringPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth(), getHeight());
        // The circle is centred on the smaller side and inset by half the stroke so the stroke
        // stays inside the view: a 100 by 60 view with a 4 px stroke gives bounds 22, 2, 78, 58.
        float left = (getWidth() - size) / 2 + half;
        float top = (getHeight() - size) / 2 + half;
        arcBounds.set(left, top, left + size - 2 * half, top + size - 2 * half);
        canvas.drawOval(arcBounds, ringPaint);
        // Skips the arc when the maximum is not positive, so the sweep is never divided by zero.
        if (maxProgress > 0) {
            // -90 degrees is 12 o'clock; progress 25 of 100 sweeps 90 degrees clockwise, to 3
            // o'clock.
            canvas.drawArc(arcBounds, -90f, 360f * progress / maxProgress, false, progressPaint);
        }
    }
}
