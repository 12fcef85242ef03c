/*
 * RelativeLayout that rounds the corners of what its children draw, erasing each corner with a
 * DST_OUT paint inside an offscreen layer. The single rrl_radius attribute applies to all four
 * corners, and setRadii can set each corner on its own. onMeasure keeps a bounds rectangle up to
 * date, and dispatchDraw uses it as the layer size. One Path and one arc RectF are reused for
 * every corner on every draw.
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
import android.widget.RelativeLayout;

import com.uc.vmlite.R;

public class RoundRelativeLayout extends RelativeLayout {

    public RoundRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float radius = 0;
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.RoundRelativeLayout);
            radius = typedArray.getDimension(R.styleable.RoundRelativeLayout_rrl_radius, 0);
            typedArray.recycle();
        }

        fillPaint = new Paint();
        fillPaint.setColor(Color.WHITE);
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        clearPaint = new Paint();
        clearPaint.setXfermode(null);

        // setRadii only stores the values and does not invalidate, so a later change shows on the
        // next redraw.
        setRadius(radius);
    }

    public RoundRelativeLayout(Context context) {
        this(context, null);
    }

    public RoundRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    /**
     * Although written after the constructors, these initializers run right after the superclass
     * constructor and before the constructor body, so they do not undo the setRadius call above.
     */
    private float topLeftRadius = 0.0f;
    private float topRightRadius = 0.0f;
    private float bottomLeftRadius = 0.0f;
    private float bottomRightRadius = 0.0f;

    private Paint fillPaint;
    private Paint clearPaint;

    /**
     * Set in onMeasure; it stays empty until the first measure pass.
     */
    private RectF bounds = new RectF();
    private RectF arcRect = new RectF();
    private Path clipPath = new Path();

    public void setRadius(float radius) {
        setRadii(radius, radius, radius, radius);
    }

    public void setRadii(float tl, float tr, float bl, float br) {
        topLeftRadius = tl;
        topRightRadius = tr;
        bottomLeftRadius = bl;
        bottomRightRadius = br;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Follows the measured size so the layer covers the whole view after every resize.
        bounds.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The layer keeps the DST_OUT erasing on this view's children and off the parent's pixels
        // underneath.
        canvas.saveLayer(bounds, clearPaint, Canvas.ALL_SAVE_FLAG);
        super.dispatchDraw(canvas);
        clipTopLeft(canvas);
        clipTopRight(canvas);
        clipBottomLeft(canvas);
        clipBottomRight(canvas);
        canvas.restore();
    }

    private void clipTopLeft(Canvas canvas) {
        if (topLeftRadius > 0) {
            // The shared path must be reset here, or each corner would append to the previous
            // corner's shape.
            clipPath.reset();
            // The arc box is the 2r square in the corner; with r = 16 it is (0,0)–(32,32), and the
            // sweep from −90 by −90 runs from the top point of the circle to its left point.
            arcRect.set(0, 0, topLeftRadius * 2, topLeftRadius * 2);
            clipPath.moveTo(0, topLeftRadius);
            clipPath.lineTo(0, 0);
            clipPath.lineTo(topLeftRadius, 0);
            clipPath.arcTo(arcRect, -90, -90);
            clipPath.close();
            canvas.drawPath(clipPath, fillPaint);
        }
    }

    private void clipTopRight(Canvas canvas) {
        if (topRightRadius > 0) {
            int width = getWidth();
            clipPath.reset();
            // Mirrored to the right edge; the sweep runs from 0 by −90, from the right point of
            // the circle up to its top point.
            arcRect.set(width - topRightRadius * 2, 0, width, topRightRadius * 2);
            clipPath.moveTo(width - topRightRadius, 0);
            clipPath.lineTo(width, 0);
            clipPath.lineTo(width, topRightRadius);
            clipPath.arcTo(arcRect, 0, -90);
            clipPath.close();
            canvas.drawPath(clipPath, fillPaint);
        }
    }

    private void clipBottomLeft(Canvas canvas) {
        if (bottomLeftRadius > 0) {
            int height = getHeight();
            clipPath.reset();
            // Mirrored to the bottom edge; the sweep runs from 90 by 90, from the bottom point of
            // the circle to its left point.
            arcRect.set(0, height - bottomLeftRadius * 2, bottomLeftRadius * 2, height);
            clipPath.moveTo(0, height - bottomLeftRadius);
            clipPath.lineTo(0, height);
            clipPath.lineTo(bottomLeftRadius, height);
            clipPath.arcTo(arcRect, 90, 90);
            clipPath.close();
            canvas.drawPath(clipPath, fillPaint);
        }
    }

    private void clipBottomRight(Canvas canvas) {
        if (bottomRightRadius > 0) {
            int height = getHeight();
            int width = getWidth();
            clipPath.reset();
            // Mirrored into the bottom right corner; the sweep runs from 0 by 90, from the right
            // point of the circle to its bottom point.
            arcRect.set(width - bottomRightRadius * 2, height - bottomRightRadius * 2, width, height);
            clipPath.moveTo(width - bottomRightRadius, height);
            clipPath.lineTo(width, height);
            clipPath.lineTo(width, height - bottomRightRadius);
            clipPath.arcTo(arcRect, 0, 90);
            clipPath.close();
            canvas.drawPath(clipPath, fillPaint);
        }
    }

}
