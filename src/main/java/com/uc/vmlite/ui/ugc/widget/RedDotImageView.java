/*
 * Draws its image and, when enabled through setShowDot, a filled red circle near the top-right
 * corner on top of it; the dot's color and size are read from resources once, at construction.
 */
package com.uc.vmlite.ui.ugc.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.uc.vmlite.R;

public class RedDotImageView extends ImageView {

    private Paint dotPaint;
    private int dotSize = 0;
    private boolean showDot = false;

    public RedDotImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    public RedDotImageView(Context context) {
        this(context, null);
    }

    public RedDotImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initPaint() {
        dotPaint = new Paint();
        dotPaint.setAntiAlias(true);
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setColor(getResources().getColor(R.color.app_red));
        dotSize = (int) getResources().getDimension(R.dimen.general_size_6dp);
    }

    public void setShowDot(boolean showDot) {
        // invalidate() makes onDraw run again so the dot appears or disappears.
        this.showDot = showDot;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showDot) {
            int w = getMeasuredWidth();
            int h = dotSize;
            // The center sits dotSize in from the right and top edges, with radius dotSize/2 in
            // integer division; dotSize 18px on a 200px-wide view gives center (182, 18) and
            // radius 9.
            canvas.drawCircle(w - h, h, h / 2, dotPaint);
        }
    }

}
