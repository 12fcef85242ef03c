/*
 * Keeps two rectangles in view coordinates: imageBounds, where the fitted bitmap is drawn,
 * recomputed on each layout, and frame, the square crop area. Pinches resize the frame about its
 * centre and drags offset it, and both end in moveFrame, which pushes the frame back inside
 * imageBounds. Cropping maps the frame back through the inverse image matrix into bitmap pixels.
 */
package com.uc.vmlite.ui.me.profile.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Shows a bitmap fitted to the view with a square crop frame over it. Dragging moves the frame and
 * pinching resizes it, always inside the image; getCroppedBitmap cuts the framed part out of the
 * bitmap at its full resolution.
 */
public class CropImageView extends ImageView {
    private final Paint dimPaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF frame = new RectF();
    private final RectF imageBounds = new RectF();
    private final ScaleGestureDetector scaleDetector;
    private Bitmap bitmap;
    private float lastX;
    private float lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // FIT_CENTER makes the image matrix a uniform scale plus an offset, so the square frame
        // maps to a square crop.
        setScaleType(ScaleType.FIT_CENTER);
        dimPaint.setColor(0x99000000);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float side = frame.width() * detector.getScaleFactor();
                float max = Math.min(imageBounds.width(), imageBounds.height());
                // The side is clamped between a quarter of the shorter displayed side and the
                // whole of it. With a 600×450 image area it stays within 112.5..450, so moveFrame
                // can always fit it inside.
                side = Math.max(max / 4, Math.min(max, side));
                float cx = frame.centerX();
                float cy = frame.centerY();
                frame.set(cx - side / 2, cy - side / 2, cx + side / 2, cy + side / 2);
                moveFrame(0, 0);
                return true;
            }
        });
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        bitmap = bm;
        super.setImageBitmap(bm);
        // Emptying the frame makes the next onLayout re-centre it on the new bitmap. Until then no
        // overlay is drawn and touches are ignored.
        frame.setEmpty();
        requestLayout();
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (bitmap == null) {
            return;
        }
        imageBounds.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        getImageMatrix().mapRect(imageBounds);
        // The image matrix works within the content area, so padding is added to get view
        // coordinates.
        imageBounds.offset(getPaddingLeft(), getPaddingTop());
        if (frame.isEmpty() || changed) {
            // The frame starts centred, four fifths of the image's shorter side.
            float side = Math.min(imageBounds.width(), imageBounds.height()) * 0.8f;
            frame.set(imageBounds.centerX() - side / 2, imageBounds.centerY() - side / 2,
                    imageBounds.centerX() + side / 2, imageBounds.centerY() + side / 2);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (frame.isEmpty()) {
            return;
        }
        Path outside = new Path();
        // With EVEN_ODD the frame becomes a hole, so only the part of the view outside it is
        // dimmed.
        outside.setFillType(Path.FillType.EVEN_ODD);
        outside.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        outside.addRect(frame, Path.Direction.CW);
        canvas.drawPath(outside, dimPaint);
        canvas.drawRect(frame, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (frame.isEmpty()) {
            return false;
        }
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    moveFrame(event.getX() - lastX, event.getY() - lastY);
                }
                // Updated even when no drag happened, so the next single-finger move starts from
                // here instead of jumping.
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // When a finger lifts, tracking switches to a finger still down: index 1 if finger
                // 0 lifted, else index 0.
                lastX = event.getX(event.getActionIndex() == 0 ? 1 : 0);
                lastY = event.getY(event.getActionIndex() == 0 ? 1 : 0);
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    /** Moves the frame by dx, dy and pushes it back inside the image. */
    private void moveFrame(float dx, float dy) {
        frame.offset(dx, dy);
        // Each axis shifts by how far the frame passes either edge. For example, an image spanning
        // 0..600 and a frame at -20..380 gives +20.
        frame.offset(Math.max(0, imageBounds.left - frame.left) + Math.min(0, imageBounds.right - frame.right),
                Math.max(0, imageBounds.top - frame.top) + Math.min(0, imageBounds.bottom - frame.bottom));
    }

    /** The framed part of the bitmap, or null while no bitmap or no layout is there. */
    public Bitmap getCroppedBitmap() {
        if (bitmap == null || frame.isEmpty()) {
            return null;
        }
        RectF crop = new RectF(frame);
        // Padding is removed first, then the inverse matrix gives bitmap pixels. A 1200-pixel-wide
        // bitmap shown 600 wide turns a 300-wide frame into 600 pixels.
        crop.offset(-getPaddingLeft(), -getPaddingTop());
        Matrix inverse = new Matrix();
        getImageMatrix().invert(inverse);
        inverse.mapRect(crop);
        // Rounding can land outside the bitmap, so the origin is clamped at 0 and the size is cut
        // to what remains. A size of 0 or less returns null instead of calling createBitmap.
        int x = Math.max(0, Math.round(crop.left));
        int y = Math.max(0, Math.round(crop.top));
        int w = Math.min(bitmap.getWidth() - x, Math.round(crop.width()));
        int h = Math.min(bitmap.getHeight() - y, Math.round(crop.height()));
        if (w <= 0 || h <= 0) {
            return null;
        }
        return Bitmap.createBitmap(bitmap, x, y, w, h);
    }
}
