/*
 * FrameLayout that draws its children with each corner rounded to its own radius. The raf_radius
 * attribute is the default for the four per-corner attributes, and setRadius sets all four at
 * once. dispatchDraw draws the children into an offscreen layer and paints the region outside each
 * corner arc with a DST_OUT paint, which erases those pixels. restore then composites the layer
 * onto the screen. A corner whose radius is 0 stays square.
 */
package com.uc.vmlite.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.uc.vmlite.R;

public class RoundAngleFrameLayout extends FrameLayout {

    /**
     * Radii in pixels; they stay 0 when the view is built without attributes.
     */
    private float topLeftRadius;
    private float topRightRadius;
    private float bottomLeftRadius;
    private float bottomRightRadius;

    private Paint fillPaint;
    private Paint clearPaint;

    public RoundAngleFrameLayout(Context context) {
        this(context, null);
    }

    public RoundAngleFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundAngleFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RoundAngleFrameLayout);
            float radius = ta.getDimension(R.styleable.RoundAngleFrameLayout_raf_radius, 0);
            topLeftRadius = ta.getDimension(R.styleable.RoundAngleFrameLayout_raf_topLeftRadius, radius);
            topRightRadius = ta.getDimension(R.styleable.RoundAngleFrameLayout_raf_topRightRadius, radius);
            bottomLeftRadius = ta.getDimension(R.styleable.RoundAngleFrameLayout_raf_bottomLeftRadius, radius);
            bottomRightRadius = ta.getDimension(R.styleable.RoundAngleFrameLayout_raf_bottomRightRadius, radius);
            ta.recycle();
        }

        fillPaint = new Paint();
        fillPaint.setColor(Color.WHITE);
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        // With DST_OUT, the destination is cleared wherever this paint draws; because the color is
        // opaque, the covered pixels become fully transparent.
        fillPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        clearPaint = new Paint();
        clearPaint.setXfermode(null);
    }

    /**
     * Takes pixels and applies the value to every corner; invalidate redraws with the new radius.
     */
    public void setRadius(int radius) {
        this.topLeftRadius = radius;
        this.topRightRadius = radius;
        this.bottomLeftRadius = radius;
        this.bottomRightRadius = radius;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The layer confines the erasing to this view's own children; drawn straight onto the
        // canvas, DST_OUT would also clear what the parent had drawn underneath.
        canvas.saveLayer(new RectF(0, 0, canvas.getWidth(), canvas.getHeight()), clearPaint, Canvas.ALL_SAVE_FLAG);
        super.dispatchDraw(canvas);
        clipTopLeft(canvas);
        clipTopRight(canvas);
        clipBottomLeft(canvas);
        clipBottomRight(canvas);
        canvas.restore();
    }

    /**
     * Traces the sliver between the square corner and the quarter circle centered at (r, r). With
     * r = 20 it runs from (0,20) to (0,0) to (20,0), then along the arc from its top point back to
     * its left point.
     */
    private void clipTopLeft(Canvas canvas) {
        if (topLeftRadius > 0) {
            Path path = new Path();
            path.moveTo(0, topLeftRadius);
            path.lineTo(0, 0);
            path.lineTo(topLeftRadius, 0);
            path.arcTo(new RectF(0, 0, topLeftRadius * 2, topLeftRadius * 2), -90, -90);
            path.close();
            canvas.drawPath(path, fillPaint);
        }
    }

    /**
     * Same shape mirrored to the right edge; the arc box spans width − 2r to width, and the sweep
     * runs from the right point up to the top point.
     */
    private void clipTopRight(Canvas canvas) {
        if (topRightRadius > 0) {
            int width = getWidth();
            Path path = new Path();
            path.moveTo(width - topRightRadius, 0);
            path.lineTo(width, 0);
            path.lineTo(width, topRightRadius);
            path.arcTo(new RectF(width - topRightRadius * 2, 0, width, topRightRadius * 2), 0, -90);
            path.close();
            canvas.drawPath(path, fillPaint);
        }
    }

    /**
     * Mirrored to the bottom edge; the sweep runs from the bottom point of the circle to its left
     * point.
     */
    private void clipBottomLeft(Canvas canvas) {
        if (bottomLeftRadius > 0) {
            int height = getHeight();
            Path path = new Path();
            path.moveTo(0, height - bottomLeftRadius);
            path.lineTo(0, height);
            path.lineTo(bottomLeftRadius, height);
            path.arcTo(new RectF(0, height - bottomLeftRadius * 2, bottomLeftRadius * 2, height), 90, 90);
            path.close();
            canvas.drawPath(path, fillPaint);
        }
    }

    /**
     * Mirrored into the bottom right corner; the sweep runs from the right point of the circle to
     * its bottom point.
     */
    private void clipBottomRight(Canvas canvas) {
        if (bottomRightRadius > 0) {
            int height = getHeight();
            int width = getWidth();
            Path path = new Path();
            path.moveTo(width - bottomRightRadius, height);
            path.lineTo(width, height);
            path.lineTo(width, height - bottomRightRadius);
            path.arcTo(new RectF(width - bottomRightRadius * 2, height - bottomRightRadius * 2, width, height), 0, 90);
            path.close();
            canvas.drawPath(path, fillPaint);
        }
    }
}
