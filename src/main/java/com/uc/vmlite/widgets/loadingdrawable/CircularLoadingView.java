/*
 * Draws a spinner: a red, round-capped arc over a white circular background with a shadow. No
 * animator is created in this class; the "start" and "sweep" properties are exposed for an outside
 * animator, and each setter invalidates. After building the paints, the constructors set up the
 * background. On Lollipop and later, a white oval drawable plus view elevation gives the shadow.
 * Earlier versions use a software-layer oval shape that paints its own shadow ring and pads the
 * view by the shadow width.
 */
package com.uc.vmlite.widgets.loadingdrawable;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.support.annotation.Keep;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

import com.uc.vmlite.utils.DensityUtils;

public class CircularLoadingView extends View {

    /**
     * Multiplies the arc radius and the stroke width.
     */
    private int scale = 1;

    private Paint fillPaint = null;
    private Paint strokePaint = null;

    private RectF arcRect = new RectF();
    private float outerRadius = 20;
    /**
     * Both values are in dp and are converted on each draw; ringWidth is used as the radius of the
     * arc's path, not as a stroke width.
     */
    private float ringWidth = 9;

    private float startAngle = 0;
    private float sweepAngle = 270;

    @Keep
    public void setStart(float start) {
        this.startAngle = start;
        invalidate();
    }

    @Keep
    public float getStart() {
        return this.startAngle;
    }

    @Keep
    public void setSweep(float sweep) {
        this.sweepAngle = sweep;
        invalidate();
    }

    @Keep
    public float getSweep() {
        return this.sweepAngle;
    }

    /**
     * Shadow width in pixels. It is set in setupBackground and read by the inner shape to size the
     * white disc inside the shadow ring.
     */
    int shadowPx;

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        // Integer division, so an odd width or height rounds the center down.
        float centerX = getWidth() / 2;
        float centerY = getHeight() / 2;
        float outerRadius = DensityUtils.dpToPx(this.getContext(), this.outerRadius) * scale;
        float ringRadius = DensityUtils.dpToPx(this.getContext(), ringWidth) * scale;
        // The bounding square is centered on the view with side 2 × ringRadius, and the arc is
        // stroked along it.
        arcRect.set(centerX - ringRadius, centerY - ringRadius, centerX + ringRadius, centerY + ringRadius);
        canvas.drawArc(arcRect, startAngle, sweepAngle, false, strokePaint);
    }

    public CircularLoadingView(Context context) {
        super(context);
        initPaints(context);
    }

    public CircularLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    public CircularLoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints(context);
    }

    private void initPaints(Context context) {
        this.fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.WHITE);
        fillPaint.setShadowLayer(DensityUtils.dpToPx(context, 4), 0, DensityUtils.dpToPx(context, 2), Color.argb(10, 0, 0, 0));

        this.strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.parseColor("#FF2B2B"));
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeWidth(DensityUtils.dpToPx(context, 3) * scale);

        // Runs after the paints exist; it reads the display density itself.
        setupBackground();
    }

    private boolean isLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    private void setupBackground() {
        // Example at density 2: the y offset is 3 px, shadowPx is 7 px, and the elevation on newer
        // versions is 6 px; the x offset is always 0.
        float density = getContext().getResources().getDisplayMetrics().density;
        final int xOffset = (int) (0 * density);
        final int yOffset = (int) (1.75f * density);
        this.shadowPx = (int) (3.5f * density);

        ShapeDrawable dy;
        if (isLollipop()) {
            dy = new ShapeDrawable(new OvalShape());
            // The platform draws the elevation shadow from the oval background's outline, so no
            // manual shadow is needed on this branch.
            ViewCompat.setElevation(this, 3 * density);
        } else {
            // pre-Lollipop: draw the shadow by hand in software
            ShadowOvalShape arcShape = new ShadowOvalShape(shadowPx);
            dy = new ShapeDrawable(arcShape);
            // A paint's shadow layer on shapes only renders here with software drawing, so the
            // view switches to a software layer before the shadow is set.
            setLayerType(View.LAYER_TYPE_SOFTWARE, dy.getPaint());
            dy.getPaint().setShadowLayer(shadowPx, xOffset, yOffset, 0x1E000000);
            int padding = shadowPx;
            // Padding by shadowPx on every side keeps content inside the shadow ring.
            setPadding(padding, padding, padding, padding);
        }

        // Applies on both branches, so the disc is white whichever background was built.
        dy.getPaint().setColor(Color.WHITE);
        setBackgroundDrawable(dy);
    }

    /**
     * Draws a circle filled by the radial-gradient shader at the view's full half-width. It then
     * draws the drawable's own white paint on a circle shadowPx smaller, so a ring of shadow shows
     * around the disc.
     */
    private class ShadowOvalShape extends OvalShape {
        private RadialGradient shader;
        private Paint shadowPaint = new Paint();

        ShadowOvalShape(int shadowPx) {
            CircularLoadingView.this.shadowPx = shadowPx;
            // At construction the shape's rect has no size yet, so onResize rebuilds the shader
            // once the drawable gets real bounds.
            createShader((int) rect().width());
        }

        @Override
        protected void onResize(float w, float h) {
            super.onResize(w, h);
            createShader((int) w);
        }

        @Override
        public void draw(Canvas canvas, Paint paint) {
            // Sizes come from the view, not from the shape's bounds, and the half-width is used as
            // the radius of both circles. Example: for a 100×100 view with shadowPx 7, the shadow
            // circle has radius 50 and the white disc has radius 43.
            final int viewWidth = CircularLoadingView.this.getWidth();
            final int viewHeight = CircularLoadingView.this.getHeight();
            final int widthRadius = viewWidth / 2;
            final int heightRadius = viewHeight / 2;
            canvas.drawCircle(widthRadius, heightRadius, widthRadius, shadowPaint);
            canvas.drawCircle(widthRadius, heightRadius, widthRadius - shadowPx, paint);
        }

        private void createShader(int radius) {
            final int midScaleRadius = radius / 2;
            // The gradient is centered at half the given width and spans shadowPx pixels. It goes
            // from black at alpha 0x3D to transparent, and CLAMP keeps it transparent beyond that
            // radius. Example: a width of 100 puts the center at (50, 50) with a 7 px gradient.
            shader = new RadialGradient(midScaleRadius, midScaleRadius, shadowPx, new int[] { 0x3D000000, Color.TRANSPARENT }, null, Shader.TileMode.CLAMP);
            shadowPaint.setShader(shader);
        }
    }
}
