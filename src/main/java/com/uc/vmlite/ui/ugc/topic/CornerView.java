/*
 * Fills one corner of the view with a solid anti-aliased color: the region between that box corner
 * and a quarter-ellipse whose radii are the view's full width and height. The corner is chosen
 * once, in the constructor, from the first CornerView styled attribute and kept as one bit in
 * cornerFlags, which onDraw reads to pick the path it builds.
 */
package com.uc.vmlite.ui.ugc.topic;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.uc.vmlite.R;

public class CornerView extends View {
    private Paint paint = new Paint(1);
    private Path path = new Path();
    /**
     * One bit per corner: 1 top-left, 2 top-right, 4 bottom-left, 8 bottom-right; 0 draws nothing.
     */
    private int cornerFlags = 0;

    public CornerView(Context context) {
        this(context, (AttributeSet) null);
    }

    public CornerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CornerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.paint.setColor(getResources().getColor(R.color.white));
        try {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CornerView, defStyle, 0);
            // Attribute values 1 to 4 map to one bit each, e.g. 3 becomes 4 (bottom-left); any
            // other value, or an exception while reading, leaves 0.
            switch (a.getInt(0, 0)) {
                case 1:
                    this.cornerFlags = 1;
                    break;
                case 2:
                    this.cornerFlags = 2;
                    break;
                case 3:
                    this.cornerFlags = 4;
                    break;
                case 4:
                    this.cornerFlags = 8;
                    break;
                default:
                    this.cornerFlags = 0;
                    break;
            }
            a.recycle();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getWidth() > 0) {
            int width = getWidth();
            int height = getHeight();
            this.path.reset();
            // Checked in the order 2, 8, 4, 1, so only one corner is drawn even if several bits
            // were set.
            if ((this.cornerFlags & 2) != 0) {
                this.path.lineTo(0.0f, 0.0f);
                // Oval centered at (0, h): the arc runs clockwise from (0, 0) to (w, h), then the
                // path goes to (w, 0) and closes, filling the top-right corner outside the curve.
                this.path.arcTo(new RectF((float) (-width), 0.0f, (float) width, (float) (height * 2)), -90.0f, 90.0f);
                this.path.lineTo((float) width, 0.0f);
            } else if ((this.cornerFlags & 8) != 0) {
                this.path.lineTo(0.0f, (float) height);
                this.path.lineTo((float) width, (float) height);
                this.path.arcTo(new RectF((float) (-width), (float) (-height), (float) width, (float) height), 0.0f, 90.0f);
            } else if ((this.cornerFlags & 4) != 0) {
                this.path.lineTo(0.0f, 0.0f);
                this.path.lineTo(0.0f, (float) height);
                this.path.arcTo(new RectF(0.0f, (float) (-height), (float) (width * 2), (float) height), 90.0f, 90.0f);
            } else if ((this.cornerFlags & 1) != 0) {
                this.path.lineTo(0.0f, (float) width);
                this.path.arcTo(new RectF(0.0f, 0.0f, (float) (width * 2), (float) (height * 2)), 180.0f, 90.0f);
                this.path.lineTo(0.0f, 0.0f);
            }
            this.path.close();
            canvas.drawPath(this.path, this.paint);
        }
    }
}
