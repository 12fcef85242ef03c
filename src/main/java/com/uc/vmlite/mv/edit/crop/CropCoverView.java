/*
 * Shows a bitmap behind a fixed crop frame and lets the user drag it with one finger and
 * pinch-zoom it, then snaps it back so it covers the frame. The frame is centered in the view at
 * first measure, and resetMatrix fits the bitmap to fill it, saving that fit as a baseline matrix.
 * Touch and scale callbacks edit the live matrix. On release, adjustBitmapToFrame computes a
 * corrected position and scale and either applies it at once or animates a drawn rectangle toward
 * it. getShowAndCropFrame exports the result only once no gesture or animation is active.
 */
package com.uc.vmlite.mv.edit.crop;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.uc.vmlite.ui.animation.SimpleAnimatorListener;
import com.uc.vmlite.utils.DeviceUtils;

/**
 * The live matrix is assumed to hold only a uniform scale and a translation, since the code reads
 * scale from entry 0 and translation from entries 2 and 5.
 */
public class CropCoverView extends View implements ScaleGestureDetector.OnScaleGestureListener {

    private ScaleGestureDetector mScaleDetector;
    private Bitmap mBitmap;
    private final Paint mPaint = new Paint();
    /**
     * Live bitmap-to-view transform changed by drags, pinches and snap-back; onDraw uses it
     * whenever no animation is running.
     */
    private final Matrix mImageMatrix = new Matrix();
    /**
     * Crop frame in view coordinates; stays empty until onMeasure runs with a non-zero frame size,
     * and resetMatrix depends on it.
     */
    private final Rect mCropRect = new Rect();
    private final PointF mLastTouch = new PointF();
    private int mCoverColor = 0;
    private int mFrameColor = 0;
    private int mLineColor = 0;
    private int mFrameWidth = 0;
    private int mFrameHeight = 0;
    private int mFrameBorderSize = 0;
    private int mLineSize = 0;
    private Context mContext;
    /**
     * Non-null while a snap-back animation exists; touches, scaling and export are refused while
     * it runs, and its listener clears it on end or cancel.
     */
    private AnimatorSet mAnimatorSet = null;
    /**
     * Fit matrix from resetMatrix; its scale is the minimum the snap-back restores, and comparing
     * it with the live matrix tells whether the user moved anything.
     */
    private Matrix mSavedMatrix = new Matrix();
    /**
     * Bitmap's on-screen bounds, filled from the live matrix by updateBitmapLocation or from
     * animated center and scale by updateBitmapRect; onDraw uses it only during animation.
     */
    private RectF mBitmapRect = new RectF();
    /**
     * Scratch array for Matrix.getValues shared by several methods, so each reads the values right
     * after filling it.
     */
    private float[] mMatrixValues = new float[9];
    /**
     * Call counter for the throttle in updateBitmapRect; it is never reset.
     */
    private int mUpdateCount = 0;
    /**
     * Pointer whose moves drive dragging; -1 before the first touch.
     */
    private int mActivePointerId = -1;
    /**
     * True between down and up or cancel, so getShowAndCropFrame refuses to export mid-gesture.
     */
    private boolean mTouching = false;

    public CropCoverView(Context context) {
        this(context, null);
    }

    public CropCoverView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropCoverView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        mPaint.setAntiAlias(true);
        mContext = context;
        // The view itself receives the scale callbacks, which edit mImageMatrix directly.
        mScaleDetector = new ScaleGestureDetector(context, this);
    }

    public void setCoverColor(int color) {
        mCoverColor = color;
        invalidate();
    }

    public void setFrameColor(int color) {
        mFrameColor = color;
        invalidate();
    }

    public void setLineColor(int color) {
        mLineColor = color;
        invalidate();
    }

    public void setFrameWidth(int size) {
        mFrameWidth = size;
        invalidate();
    }

    public void setFrameHeight(int size) {
        mFrameHeight = size;
        invalidate();
    }

    public void setFrameBorderSize(int frameBorderSize) {
        mFrameBorderSize = frameBorderSize;
        invalidate();
    }

    public void setLineSize(int lineSize) {
        mLineSize = lineSize;
        invalidate();
    }

    /**
     * Centers the crop frame in the measured view the first time a non-empty frame results, then
     * fits the bitmap to it. Example: a 1080x1600 view with a 900x900 frame gives the rect (90,
     * 350, 990, 1250).
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int viewWidth = getMeasuredWidth();
        final int viewHeight = getMeasuredHeight();
        // Once set, the rect is not recomputed here even if the view size changes, so later layout
        // passes keep the user's edits.
        if (mCropRect.isEmpty()) {
            final int centerHeight = viewHeight / 2;
            final int centerWidth = viewWidth / 2;
            final int halfWidth = mFrameWidth / 2;
            final int halfHeight = mFrameHeight / 2;
            mCropRect.set(centerWidth - halfWidth, centerHeight - halfHeight,
                    centerWidth + halfWidth, centerHeight + halfHeight);
            resetMatrix();
        }
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    /**
     * Returns true to keep receiving the gesture, except when there is no bitmap or a snap-back is
     * animating, in which case nothing is handled.
     */
    public boolean onTouchEvent(MotionEvent ev) {
        if (mBitmap == null) {
            return false;
        }
        if (mAnimatorSet != null && mAnimatorSet.isRunning()) {
            return false;
        }
        // The detector must see every event, including ones the switch below ignores, to track
        // pinches.
        boolean detectorResult = mScaleDetector.onTouchEvent(ev);
        final int pointerIndex = MotionEventCompat.getActionIndex(ev);
        final int pointerId = MotionEventCompat.getPointerId(ev, pointerIndex);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
            // A new finger becomes the drag pointer, and the last point is reset so the next move
            // does not jump by the distance between fingers.
            case MotionEvent.ACTION_POINTER_DOWN: {
                mTouching = true;
                mActivePointerId = pointerId;
                mLastTouch.set(ev.getX(pointerIndex), ev.getY(pointerIndex));
                break;
            }

            case MotionEvent.ACTION_POINTER_UP: {
                handlePointerUp(ev);
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                if (pointerId == mActivePointerId) {
                    final int activePointerIndex = MotionEventCompat.findPointerIndex(ev, mActivePointerId);
                    final float x = ev.getX(activePointerIndex);
                    final float y = ev.getY(activePointerIndex);
                    // Only a single finger drags the image; pinching is handled by the scale detector
                    if (ev.getPointerCount() == 1) {
                        final float dx = x - mLastTouch.x;
                        final float dy = y - mLastTouch.y;
                        mImageMatrix.postTranslate(dx, dy);
                        invalidate();
                    }
                    // Kept current during pinches too, so a later one-finger move measures from
                    // here rather than from where the pinch began.
                    mLastTouch.set(x, y);
                }
                break;
            }

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                mTouching = false;
                // Release triggers the snap-back that restores the minimum scale and closes any
                // gap between image and frame.
                adjustBitmapToFrame();
                break;
            }
        }
       Log.d("CropCoverView", "detector result: " + detectorResult + "\tevent: " + ev.toString());
        return true;
    }

    /**
     * Hands the drag to another finger when the active one lifts, taking index 1 if the lifting
     * finger was index 0, otherwise index 0, and reseeds the last point from it.
     */
    private void handlePointerUp(MotionEvent event) {
        final int pointerIndex = MotionEventCompat.getActionIndex(event);
        final int pointerId = MotionEventCompat.getPointerId(event, pointerIndex);
        if (pointerId == mActivePointerId) {
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            mActivePointerId = MotionEventCompat.getPointerId(event, newPointerIndex);
            mLastTouch.set(MotionEventCompat.getX(event, newPointerIndex) + 0.5f, MotionEventCompat.getY(event, newPointerIndex) + 0.5f);
        }
    }

    // Scales the bitmap back up to its initial size if needed and moves it so it covers the crop frame
    private void adjustBitmapToFrame() {
        // Refreshes mBitmapRect from the live matrix, since the checks below compare its center
        // and edges with the crop rect.
        updateBitmapLocation();

        mImageMatrix.getValues(mMatrixValues);
        final float currScale = mMatrixValues[0];
        // The second getValues overwrites the shared array, so the live scale must be read first.
        mSavedMatrix.getValues(mMatrixValues);
        final float initialScale = mMatrixValues[0];

        float bitmapTargetWidth = mBitmap.getWidth() * initialScale;
        float bitmapTargetHeight = mBitmap.getHeight() * initialScale;
        float centerX = (mBitmapRect.left + mBitmapRect.right) / 2;
        float centerY = (mBitmapRect.top + mBitmapRect.bottom) / 2;
        RectF targetRect = new RectF();
        // Below baseline scale, gaps are judged on the bitmap as it would look at baseline size
        // around the same center, the scale it will end at.
        if (currScale < initialScale) {
            targetRect.set(centerX - bitmapTargetWidth / 2, centerY - bitmapTargetHeight / 2,
                    centerX + bitmapTargetWidth / 2, centerY + bitmapTargetHeight / 2);
        } else {
            targetRect.set(mBitmapRect);
        }
        // Shifts the center just enough to close a gap on one side, with the left edge checked
        // first. Example: frame left 100 and image left 130 give toCenterX = centerX - 30.
        float toCenterX = centerX;
        if (targetRect.left > mCropRect.left || targetRect.right < mCropRect.right) {
            if (targetRect.left > mCropRect.left) {
                toCenterX = centerX + (mCropRect.left - targetRect.left);
            } else {
                toCenterX = centerX + (mCropRect.right - targetRect.right);
            }
        }
        float toCenterY = centerY;
        if (targetRect.top > mCropRect.top || targetRect.bottom < mCropRect.bottom) {
            if (targetRect.top > mCropRect.top) {
                toCenterY = centerY + (mCropRect.top - targetRect.top);
            } else {
                toCenterY = centerY + (mCropRect.bottom - targetRect.bottom);
            }
        }
        // Nothing to correct: the image already covers the frame at or above baseline scale.
        if (centerX == toCenterX && centerY == toCenterY && currScale >= initialScale) {
            return;
        }
        final float toCropX = toCenterX;
        final float toCropY = toCenterY;
        final float toScale;
        // Scaling back up restores the baseline matrix and moves its center onto the target
        // center, instead of rescaling the current matrix.
        if (currScale < initialScale) {
            toScale = initialScale;
            mImageMatrix.reset();
            mImageMatrix.set(mSavedMatrix);
            updateBitmapLocation();
            mImageMatrix.postTranslate(toCropX - mBitmapRect.centerX(), toCropY - mBitmapRect.centerY());
        } else {
            // Otherwise only a translation is needed.
            toScale = currScale;
            mImageMatrix.postTranslate(toCropX - centerX, toCropY - centerY);
        }

        // The final matrix is already set here; this branch only decides whether the change shows
        // at once or is animated. On low-end devices the set stays null, so onDraw draws from the
        // matrix straight away.
        if (DeviceUtils.isLowEndDevice()) {
            mAnimatorSet = null;
            updateBitmapRect(toCropX, toCropY, toScale);
            invalidate();
        } else {
            // Three animators interpolate center x, center y and scale together over 300 ms; each
            // listener reads all three current values, so the rect stays consistent whichever
            // fires.
            mAnimatorSet = new AnimatorSet();
            mAnimatorSet.setDuration(300);
            final ValueAnimator anim1 = ValueAnimator.ofFloat(centerX, toCropX);
            final ValueAnimator anim2 = ValueAnimator.ofFloat(centerY, toCropY);
            final ValueAnimator anim3 = ValueAnimator.ofFloat(currScale, toScale);

            anim1.setDuration(mAnimatorSet.getDuration());
            anim1.setInterpolator(new DecelerateInterpolator());
            anim1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                public void onAnimationUpdate(ValueAnimator anim) {
                    updateBitmapRect((Float) anim1.getAnimatedValue(), (Float) anim2.getAnimatedValue(), (Float) anim3.getAnimatedValue());
                }
            });

            anim2.setDuration(mAnimatorSet.getDuration());
            anim2.setInterpolator(new DecelerateInterpolator());
            anim2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                public void onAnimationUpdate(ValueAnimator anim) {
                    updateBitmapRect((Float) anim1.getAnimatedValue(), (Float) anim2.getAnimatedValue(), (Float) anim3.getAnimatedValue());
                }
            });

            anim3.setDuration(mAnimatorSet.getDuration());
            anim3.setInterpolator(new DecelerateInterpolator());
            anim3.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                public void onAnimationUpdate(ValueAnimator anim) {
                    updateBitmapRect((Float) anim1.getAnimatedValue(), (Float) anim2.getAnimatedValue(), (Float) anim3.getAnimatedValue());
                }
            });

            // Clearing the set switches onDraw back to the matrix and re-enables touches and
            // export.
            mAnimatorSet.addListener(new SimpleAnimatorListener() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    mAnimatorSet = null;
                    invalidate();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mAnimatorSet = null;
                    invalidate();
                }
            });

            mAnimatorSet.playTogether(anim1, anim2, anim3);
            mAnimatorSet.start();
        }
    }

    // Updates the drawn bitmap rect only on every third call to limit redraws
    private void updateBitmapRect(float centerX, float centerY, float scale) {
        mUpdateCount++;
        if (mUpdateCount % 3 != 0) {
            return;
        }
        // Rebuilds the rect around the given center at the given scale. Example: a 1000x500 bitmap
        // at scale 0.6 centered at (540, 800) gives (240, 650, 840, 950).
        float width = mBitmap.getWidth() * scale;
        float height = mBitmap.getHeight() * scale;
        mBitmapRect.set(centerX - width / 2, centerY - height / 2,
                centerX + width / 2, centerY + height / 2);
        invalidate();
    }

    public void setImageBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        // If the frame is not laid out yet, onMeasure does the fit, so the bitmap may be set
        // before or after layout.
        if (!mCropRect.isEmpty()) {
            resetMatrix();
        }
    }

    /**
     * Fits the bitmap to fill the frame, centered, cropping its longer side: a relatively wider
     * bitmap is scaled to the frame height and shifted left by half its overflow, otherwise to the
     * frame width and shifted up. Example: 2000x1000 in a 300x300 frame gets scale 0.3, width 600,
     * translateX = left - 150, translateY = top. The result is also stored as the baseline.
     */
    private void resetMatrix() {
        if (mBitmap == null || mBitmap.isRecycled()) {
            return;
        }
        mImageMatrix.reset();
        mSavedMatrix.reset();
        float bitmapWidth = mBitmap.getWidth();
        float bitmapHeight = mBitmap.getHeight();
        float coverWidth = mCropRect.width();
        float coverHeight = mCropRect.height();
        float scale = 1;
        float translateX = 0;
        float translateY = 0;
        if (bitmapWidth / bitmapHeight > coverWidth / coverHeight) {
            scale = coverHeight / bitmapHeight;
            translateY = mCropRect.top;
            translateX = mCropRect.left - (bitmapWidth * scale - coverWidth) / 2;
        } else {
            scale = coverWidth / bitmapWidth;
            translateX = mCropRect.left;
            translateY = mCropRect.top - (bitmapHeight * scale - coverHeight) / 2;
        }
        mImageMatrix.postScale(scale, scale);
        mImageMatrix.postTranslate(translateX, translateY);
        mSavedMatrix.set(mImageMatrix);
    }

    /**
     * True once the live matrix differs from the baseline fit; returning exactly to it counts as
     * unchanged.
     */
    public boolean isMatrixChanged() {
        return mSavedMatrix.equals(mImageMatrix) == false;
    }

    /**
     * Returns null with no bitmap, mid-gesture or mid-animation. Otherwise it returns the scaled
     * bitmap's size at the origin and the frame moved into that space by subtracting the
     * translation. Example: translation (-50, 20) and frame (100, 300, 400, 600) give (150, 280,
     * 450, 580).
     */
    public RectF[] getShowAndCropFrame() {
        if (mBitmap == null) {
            return null;
        }
        if (mTouching) {
            return null;
        }
        if (mAnimatorSet != null && mAnimatorSet.isRunning()) {
            return null;
        }
        Matrix matrix = new Matrix(mImageMatrix);
        matrix.getValues(mMatrixValues);
        float scale = mMatrixValues[0];
        float transX = mMatrixValues[2];
        float transY = mMatrixValues[5];
        RectF r1 = new RectF(0, 0, mBitmap.getWidth() * scale, mBitmap.getHeight() * scale);
        RectF r2 = new RectF(mCropRect.left - transX, mCropRect.top - transY, mCropRect.right - transX, mCropRect.bottom - transY);
        RectF result[] = {r1, r2};
        return result;
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Reset because the sections below change style, color and width, which would otherwise
        // carry over from the previous draw.
        mPaint.reset();
        mPaint.setAntiAlias(true);
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mPaint.setStyle(Paint.Style.FILL);
            // During animation the matrix already holds the end state, so the interpolated
            // mBitmapRect is drawn instead.
            if (mAnimatorSet != null && mAnimatorSet.isRunning()) {
                canvas.drawBitmap(mBitmap, null, mBitmapRect, mPaint);
            } else {
                canvas.drawBitmap(mBitmap, mImageMatrix, mPaint);
            }
        }

        mPaint.setColor(mFrameColor);
        mPaint.setStrokeWidth(mFrameBorderSize);
        mPaint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(mCropRect, mPaint);

        // Grid lines sit a third of the frame width or height in from each edge.
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mLineColor);
        mPaint.setStrokeWidth(mLineSize);
        float y = mCropRect.top + mFrameHeight / 3;
        canvas.drawLine(mCropRect.left, y, mCropRect.right, y, mPaint);
        y = mCropRect.bottom - mFrameHeight / 3;
        canvas.drawLine(mCropRect.left, y, mCropRect.right, y, mPaint);
        float x = mCropRect.left + mFrameWidth / 3;
        canvas.drawLine(x, mCropRect.top, x, mCropRect.bottom, mPaint);
        x = mCropRect.right - mFrameWidth / 3;
        canvas.drawLine(x, mCropRect.top, x, mCropRect.bottom, mPaint);

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mCoverColor);
        // Covers everything outside the frame in four bands, top, left, bottom and right, leaving
        // a 1-pixel margin around the frame.
        canvas.drawRect(0, 0, getWidth(), mCropRect.top - 1, mPaint);
        canvas.drawRect(0, mCropRect.top - 1, mCropRect.left - 1, mCropRect.bottom + 1, mPaint);
        canvas.drawRect(0, mCropRect.bottom + 1, getWidth(), getHeight(), mPaint);
        canvas.drawRect(mCropRect.right + 1, mCropRect.top - 1, getWidth(), mCropRect.bottom + 1, mPaint);
    }

    public boolean onScale(ScaleGestureDetector detector) {
        if (mBitmap == null) {
            return false;
        }
        if (mAnimatorSet != null && mAnimatorSet.isRunning()) {
            return false;
        }
        // Scales about the gesture's focus point; returning true makes the detector measure the
        // next factor from this step.
        mImageMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
        invalidate();
        return true;
    }

    /**
     * Refusing here without a bitmap or during animation keeps the whole pinch from starting.
     */
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        if (mBitmap == null) {
            return false;
        }
        if (mAnimatorSet != null && mAnimatorSet.isRunning()) {
            return false;
        }
        return true;
    }

    public void onScaleEnd(ScaleGestureDetector detector) {
    }

    /**
     * Derives the bitmap's on-screen bounds from the live matrix's scale and translation.
     */
    private void updateBitmapLocation() {
        mImageMatrix.getValues(mMatrixValues);
        float scale = mMatrixValues[0];
        float tranX = mMatrixValues[2];
        float tranY = mMatrixValues[5];
        mBitmapRect.set(tranX, tranY, tranX + mBitmap.getWidth() * scale, tranY + mBitmap.getHeight() * scale);
    }

}
