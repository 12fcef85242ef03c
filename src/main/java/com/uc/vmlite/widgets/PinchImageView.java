/*
 * Displays one drawable fitted to the view, with pinch zoom, drag panning and tap-to-click. Each
 * draw rebuilds the fit from the view and image sizes, then applies outerMatrix on top of it, so
 * zoom and pan act in view pixels. Gestures and animateToMatrix both write outerMatrix.
 * animateToRect writes the mask, which clips the drawing. A new animation cancels the running one
 * of the same kind, so two animators never write the same state.
 */
package com.uc.vmlite.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Image view for looking at one picture: the image is fitted to the view, then pinched to zoom
 * and dragged to pan; a tap is a click. The zoom is an outer matrix on top of the fit, and a mask
 * rect can clip what shows; both can be animated, to grow the picture out of a thumbnail.
 */
public class PinchImageView extends ImageView {

    /**
     * Upper bound on the outer zoom over the fitted size, so 4 means four times the fitted image.
     */
    private static final float MAX_SCALE = 4f;

    /**
     * User zoom and pan in view coordinates, applied after the fit; the gesture listeners and the
     * matrix animation both write it.
     */
    private final Matrix outerMatrix = new Matrix();
    /**
     * Reused on every draw to hold the fit followed by outerMatrix.
     */
    private final Matrix drawMatrix = new Matrix();
    /**
     * Clip rect in view coordinates; null means nothing is clipped.
     */
    private RectF mask;
    /**
     * Kept so that a new call can cancel the animation still running.
     */
    private ValueAnimator matrixAnimator;
    private ValueAnimator maskAnimator;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public PinchImageView(Context context) {
        this(context, null);
    }

    public PinchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ImageView applies the image matrix only under the MATRIX scale type.
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float[] values = new float[9];
                outerMatrix.getValues(values);
                // Clamps the step so the outer zoom stays between 1 and MAX_SCALE: at zoom 3 with
                // factor 2, min(2, 4/3) is 1.33, max(0.33, 1.33) is 1.33, and the zoom lands on 4.
                float scale = Math.max(1f / values[Matrix.MSCALE_X], Math.min(detector.getScaleFactor(), MAX_SCALE / values[Matrix.MSCALE_X]));
                outerMatrix.postScale(scale, scale, detector.getFocusX(), detector.getFocusY());
                invalidate();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // The detector gives the previous position minus the current one, so the sign is
                // flipped to move the image with the finger.
                outerMatrix.postTranslate(-distanceX, -distanceY);
                invalidate();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // A confirmed single tap, not part of a double tap, becomes a normal click.
                return performClick();
            }
        });
    }

    /** Moves the zoom to target over duration ms; 0 jumps there. */
    public void animateToMatrix(final Matrix target, long duration) {
        if (matrixAnimator != null) {
            matrixAnimator.cancel();
        }
        // Both endpoints are read once into arrays, so later changes to target do not affect the
        // running animation.
        final float[] from = new float[9];
        final float[] to = new float[9];
        outerMatrix.getValues(from);
        target.getValues(to);
        matrixAnimator = ValueAnimator.ofFloat(0f, 1f);
        matrixAnimator.setDuration(duration);
        matrixAnimator.addUpdateListener(animation -> {
            float f = (Float) animation.getAnimatedValue();
            float[] values = new float[9];
            for (int i = 0; i < 9; i++) {
                // Each of the nine values moves linearly; from zoom 1 to zoom 2, halfway gives
                // 1.5.
                values[i] = from[i] + (to[i] - from[i]) * f;
            }
            outerMatrix.setValues(values);
            invalidate();
        });
        matrixAnimator.start();
        if (duration == 0) {
            // end() jumps straight to fraction 1 and runs the listener, so a zero duration applies
            // target at once.
            matrixAnimator.end();
        }
    }

    /** Moves the visible area to rect, in view coordinates, over duration ms; 0 jumps there. */
    public void animateToRect(final RectF rect, long duration) {
        if (maskAnimator != null) {
            maskAnimator.cancel();
        }
        // With no mask yet, the animation starts from the whole view as sized at this call.
        final RectF from = mask != null ? new RectF(mask) : new RectF(0, 0, getWidth(), getHeight());
        final RectF to = new RectF(rect);
        maskAnimator = ValueAnimator.ofFloat(0f, 1f);
        maskAnimator.setDuration(duration);
        maskAnimator.addUpdateListener(animation -> {
            float f = (Float) animation.getAnimatedValue();
            mask = new RectF(from.left + (to.left - from.left) * f, from.top + (to.top - from.top) * f,
                    from.right + (to.right - from.right) * f, from.bottom + (to.bottom - from.bottom) * f);
            invalidate();
        });
        maskAnimator.start();
        if (duration == 0) {
            maskAnimator.end();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Returning true keeps the later events of the gesture coming to this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        // Drawables without an intrinsic size skip the rebuild and keep the last image matrix.
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            RectF fitted = new RectF();
            // A 2000x1000 image in a 1080x1920 view gets scale min(0.54, 1.92) = 0.54, so 1080x540
            // with top (1920 - 540) / 2 = 690.
            GeometryUtils.computeScaledRect(new RectF(0, 0, getWidth(), getHeight()),
                    drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), ScaleType.FIT_CENTER, fitted);
            GeometryUtils.computeRectToRectMatrix(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                    fitted, drawMatrix);
            // postConcat applies the user zoom after the fit, in view pixels.
            drawMatrix.postConcat(outerMatrix);
            setImageMatrix(drawMatrix);
        }
        // The save and restore keep the mask clip to the image drawing.
        int save = canvas.save();
        if (mask != null) {
            canvas.clipRect(mask);
        }
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }

    public static class GeometryUtils {

        /**
         * Where an image of srcWidth x srcHeight lands in container under scaleType; written to
         * result.
         */
        public static void computeScaledRect(RectF container, float srcWidth, float srcHeight, ScaleType scaleType, RectF result) {
            float width = container.width();
            float height = container.height();
            // FIT_XY, or a source with no positive size, fills the whole container.
            if (scaleType == ScaleType.FIT_XY || srcWidth <= 0 || srcHeight <= 0) {
                result.set(container);
                return;
            }
            float scale;
            if (scaleType == ScaleType.CENTER) {
                scale = 1f;
            } else if (scaleType == ScaleType.CENTER_CROP) {
                scale = Math.max(width / srcWidth, height / srcHeight);
            } else if (scaleType == ScaleType.CENTER_INSIDE) {
                // Fits like FIT_CENTER but never enlarges beyond scale 1.
                scale = Math.min(1f, Math.min(width / srcWidth, height / srcHeight));
            } else {
                // Any other type, MATRIX included, fits the whole image inside the container.
                scale = Math.min(width / srcWidth, height / srcHeight);
            }
            float w = srcWidth * scale;
            float h = srcHeight * scale;
            float left = container.left + (width - w) / 2;
            float top = container.top + (height - h) / 2;
            if (scaleType == ScaleType.FIT_START) {
                left = container.left;
                top = container.top;
            } else if (scaleType == ScaleType.FIT_END) {
                left = container.right - w;
                top = container.bottom - h;
            }
            result.set(left, top, left + w, top + h);
        }

        /** The matrix that maps from onto to; written to result. */
        public static void computeRectToRectMatrix(RectF from, RectF to, Matrix result) {
            // FILL scales each axis on its own; fitted rects keep the aspect ratio, so both scales
            // match.
            result.setRectToRect(from, to, Matrix.ScaleToFit.FILL);
        }
    }
}
