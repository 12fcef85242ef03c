/*
 * Clips itself and its children to a rounded rectangle by drawing into an offscreen layer masked
 * with a round rect; the radius starts at 6 dp and setCorner changes it and redraws.
 */
package com.uc.vmlite.widgets.round;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.uc.vmlite.utils.DeviceUtils;

public class RoundFrameLayout extends FrameLayout {

    private final RectF bounds = new RectF();
    private final Paint clipPaint = new Paint();
    private final Paint maskPaint = new Paint();
    private float cornerRadius;

    public RoundFrameLayout(Context context) {
        super(context);
        initPaints();
    }

    public RoundFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void initPaints() {
        clipPaint.setAntiAlias(true);
        clipPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        maskPaint.setAntiAlias(true);
        maskPaint.setColor(0xFFFFFFFF);
        cornerRadius = DeviceUtils.dpToPx(6f, getContext());
    }

    public void setCorner(float r) {
        cornerRadius = r;
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int w = getWidth();
        int h = getHeight();
        // bounds covers the whole view and serves as both the layer area and the mask shape in
        // draw.
        bounds.set(0, 0, w, h);
    }

    @Override
    public void draw(android.graphics.Canvas canvas) {
        // The outer layer receives an opaque round rect as mask; the inner layer, composited with
        // SRC_IN on restore, keeps the view's pixels only where the mask is, so the corners become
        // transparent. The two restores pair with the two saveLayer calls in reverse order.
        canvas.saveLayer(bounds, maskPaint, Canvas.ALL_SAVE_FLAG);
        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, maskPaint);
        canvas.saveLayer(bounds, clipPaint, Canvas.ALL_SAVE_FLAG);
        super.draw(canvas);
        canvas.restore();
        canvas.restore();
    }

}
