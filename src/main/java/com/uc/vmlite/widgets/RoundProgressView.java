/*
 * ImageView that draws, over its image, a ring track, a progress arc starting at 12 o'clock and a
 * centered percent label. Colors, text size, max, progress and stroke width come from rpv_
 * attributes with defaults, and setMax and setProgress change the range and value later. The
 * radius and the label position are derived from the width alone: the radius is half the width
 * minus the stroke, and the label is placed at strokeWidth + radius on both axes.
 */
package com.uc.vmlite.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.uc.vmlite.R;

public class RoundProgressView extends ImageView {

    private float strokeWidth;
    private int progressColor;
    private int roundColor;
    private int textColor;
    private float textSize;

    private int max;
    private int progress;

    private Paint paint;
    private Context context;

    public RoundProgressView(Context context) {
        this(context, null);
    }

    public RoundProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressView(Context ctx, AttributeSet attrs, int defStyle) {
        super(ctx, attrs, defStyle);
        init(ctx, attrs, defStyle);
    }

    private void init(Context ctx, AttributeSet attrs, int defStyle) {
        paint = new Paint();
        context = ctx;
        TypedArray mTypedArray = ctx.obtainStyledAttributes(attrs,
                R.styleable.RoundProgressView);
        // Default values: red track, blue arc, green text, 15 px text, max 100, progress 30 and a
        // stroke of 0.
        roundColor = mTypedArray.getColor(R.styleable.RoundProgressView_rpv_roundColor, 0xffff0000);
        progressColor = mTypedArray.getColor(R.styleable.RoundProgressView_rpv_progressColor, 0xff0000ff);
        textColor = mTypedArray.getColor(R.styleable.RoundProgressView_rpv_textColor, 0xff00ff00);
        textSize = mTypedArray.getDimension(R.styleable.RoundProgressView_rpv_textSize, 15);

        max = mTypedArray.getInteger(R.styleable.RoundProgressView_rpv_max, 100);
        progress = mTypedArray.getInteger(R.styleable.RoundProgressView_rpv_progress, 30);
        strokeWidth = mTypedArray.getDimension(R.styleable.RoundProgressView_rpv_strokeWidth, 0);

        mTypedArray.recycle();

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawProgress(canvas);
    }

    private void drawProgress(Canvas canvas) {

        float radius = getWidth() / 2.0F - strokeWidth;// Consider the width of the stroke
        paint.setColor(roundColor);
        paint.setAntiAlias(true); // Antialiasing
        paint.setStrokeWidth(strokeWidth); // Set the width of the arc
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(getWidth() / 2.0F, getHeight() / 2.0F, radius, paint);

        paint.setColor(progressColor);
        // Arc bounds are inset by strokeWidth on every side, matching the track's radius when the
        // view is square.
        RectF oval = new RectF(strokeWidth, strokeWidth, getWidth() - strokeWidth, getHeight() - strokeWidth);

        // Skips the arc when max is 0; for example progress 30 of max 100 sweeps 30 × 360 / 100 =
        // 108 degrees clockwise from the top.
        if (max != 0) {
            canvas.drawArc(oval, -90, progress * 360.0F / max, false, paint);
        }
        paint.setStrokeWidth(0);
        paint.setColor(textColor); // Set the color of the middle font
        paint.setTextSize(textSize); // Set the size of the font
        paint.setTypeface(Typeface.DEFAULT_BOLD); // set Typeface
        // The text shows progress as a percent of max. With max 50 and progress 30 it reads "60%".
        String percent = (int) (progress * 100.0F / max) + "%";
        float textWidth = paint.measureText(percent); // Measure the length of the text to center

        // x is the left edge of the text, chosen so the text centers on strokeWidth + radius; the
        // baseline is moved down by half the text size to sit near the vertical middle. For
        // example, width 100 and stroke 5 give a radius of 45 and a center at 50.
        canvas.drawText(percent, strokeWidth + radius - textWidth / 2, strokeWidth + radius + textSize / 2, paint);

    }

    /**
     * Zero is accepted; the stored progress is neither re-clamped nor redrawn here.
     */
    public synchronized void setMax(int max) {
        if (max < 0) {
            throw new IllegalArgumentException("max not less than 0");
        }
        this.max = max;
    }

    /**
     * Values above max are clamped, so 150 with max 100 stores 100; postInvalidate allows this to
     * be called off the UI thread.
     */
    public synchronized void setProgress(int progress) {
        if (progress < 0) {
            throw new IllegalArgumentException("progress not less than 0");
        }
        if (progress > max) {
            progress = max;
        }
        if (progress <= max) {
            this.progress = progress;
            postInvalidate();
        }

    }

}
