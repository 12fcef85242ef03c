/*
 * Draws a semi-transparent black bubble: a rounded rectangle covering the view except a strip on
 * the right, plus a triangle whose tip touches the right edge at mid-height. onMeasure sizes the
 * rectangle from the measured size, and onDraw fills both shapes as one path.
 */
package com.uc.vmlite.widgets.guide;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.uc.vmlite.utils.DensityUtils;

public class UGCNewFeatureGuideBgView extends View {

    Paint paint;
    RectF rect;

    private float rightInset;
    private float arrowHalfHeight;
    private float arrowGap;
    private float cornerRadius;

    public UGCNewFeatureGuideBgView(Context context) {
        super(context);
        init();
    }

    public UGCNewFeatureGuideBgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public UGCNewFeatureGuideBgView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        paint.setColor(0x99000000);

        rect = new RectF();
        rightInset = DensityUtils.dpToPx(getContext(), 5f);
        arrowHalfHeight = DensityUtils.dpToPx(getContext(), 8f);
        arrowGap = DensityUtils.dpToPx(getContext(), 2f);
        cornerRadius = DensityUtils.dpToPx(getContext(), 20f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The body stops rightInset short of the right edge, leaving room for the arrow tip. For
        // example, a 100 by 32 px view with a 5 px inset gives a body from x 0 to 95.
        rect.set(0, 0, getMeasuredWidth() - rightInset, getMeasuredHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        Path path = new Path();
        path.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
        // Take the same 100 by 32 view with an 8 px arrowHalfHeight and a 2 px arrowGap. The
        // triangle runs from (93, 10) to the tip at (100, 16) and back to (93, 22). Its base sits
        // arrowGap inside the body's right edge, so the two shapes overlap. Both contours wind
        // clockwise, so under the default winding fill the overlap is filled, not cut out.
        path.moveTo(getWidth() - rightInset - arrowGap, getHeight() / 2 - arrowHalfHeight / 2f - arrowGap);
        path.lineTo(getWidth(), getHeight() / 2);
        path.lineTo(getWidth() - rightInset - arrowGap, getHeight() / 2 + arrowHalfHeight / 2f + arrowGap);
        path.close();
        canvas.drawPath(path, paint);
    }
}
