/*
 * Draws a TV bitmap that bounces above a shadow bitmap, as a LoadingAnimator. Construction decodes
 * both bitmaps, sets the inherited size and height from their sizes plus margins, and registers a
 * listener that counts repeats. Each update reverses the progress on odd repeats, so one cycle
 * raises the TV and the next lowers it. It then derives the TV's vertical offset, the shadow's
 * alpha and the shadow's scale. drawContent draws the TV at that offset and scales the shadow
 * about its own center.
 */
package com.uc.vmlite.widgets.loadingdrawable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.uc.vmlite.R;
import com.uc.vmlite.utils.DensityUtils;
import com.uc.vmlite.widgets.animation.LinearProgressInterpolator;
import com.uc.vmlite.widgets.animation.ProgressInterpolator;

public class TvLoadingRenderer extends LoadingAnimator {

    private Bitmap tvBitmap;
    private Bitmap shadowBitmap;

    private int topMargin;
    private int bottomMargin;

    private float offsetY;
    private float scaleValue;
    private float alphaValue;

    private float pivotX;
    private float pivotY;
    private int bounceCount;
    private final ProgressInterpolator progressInterpolator = new LinearProgressInterpolator();

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Rect bounds2 = new Rect();
    private RectF boundsF = new RectF();

    public TvLoadingRenderer(Context context) {
        super(context);
        initBitmaps(context);
        invalidateOwner();
    }

    @Override
    protected void initSizes(Context context) {
        // Sets the inherited duration field: each 400 ms cycle is one rise or one fall.
        duration = 400;
    }

    private void initBitmaps(Context context) {
        tvBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.loading_tv);
        shadowBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.loading_tv_shadow);

        topMargin = DensityUtils.dpToPx(context, 16);
        bottomMargin = DensityUtils.dpToPx(context, 10);

        bounds2.set(0, 0, tvBitmap.getWidth(), tvBitmap.getHeight());

        size = tvBitmap.getWidth();
        // Example: with a 100×80 TV, a 20 px shadow, and margins of 48 px top and 30 px bottom,
        // the height is 80 + 20 + 48 + 60 = 208.
        height = tvBitmap.getHeight() + shadowBitmap.getHeight() + topMargin + bottomMargin * 2;
        pivotX = size / 2f;
        // The shadow height / 2 uses integer division; in the example, pivotY = 208 − 10 = 198.
        pivotY = height - shadowBitmap.getHeight() / 2;

        // bounceCount only changes through this listener, so the bounce direction depends on it
        // being registered.
        addAnimatorListener(bounceListener);
    }

    private void invalidateOwner() {
        // Has no other effect: the paint was already created with the anti-alias flag.
        fillPaint.setAntiAlias(true);
    }

    @Override
    protected void drawContent(Canvas canvas) {
        final int count = canvas.save();

        if (tvBitmap != null && !tvBitmap.isRecycled()) {
            // At rest the TV's top sits at 1.5 × bottomMargin + topMargin. With the example
            // margins that is 93 px, rising to 45 px when offsetY reaches −48.
            canvas.drawBitmap(tvBitmap, 0, bottomMargin + bottomMargin / 2f + topMargin + offsetY, fillPaint);
        }

        if (shadowBitmap != null && !shadowBitmap.isRecycled()) {
            // A nested save keeps the scale on the shadow only; the TV is already drawn.
            int count2 = canvas.save();
            // Alpha 1 maps to 255 and 0.5 to 127.
            shadowPaint.setAlpha((int) (alphaValue * 255));
            canvas.scale(scaleValue, scaleValue, pivotX, pivotY);
            canvas.drawBitmap(shadowBitmap, 0, height - shadowBitmap.getHeight(), shadowPaint);

            canvas.restoreToCount(count2);
        }

        canvas.restoreToCount(count);
    }

    @Override
    protected void update(float fraction) {
        float progress = progressInterpolator.interpolate(fraction);
        // every other cycle runs backwards so the TV bounces up and down
        if (bounceCount % 2 == 1){
            progress = 1 - progress;
        }

        // Example: with topMargin 48 and progress 0.5, offsetY is −24, and alpha and scale are
        // both 0.75. The int cast drops fractional pixels.
        offsetY = (int) (-1 * topMargin * progress);
        alphaValue = 1 - 0.5f * progress;
        scaleValue = alphaValue;
    }

    @Override
    protected void reset() {
        // Alpha and scale keep their last values until the next update recomputes them.
        offsetY = 0;
        bounceCount = 0;
    }

    @Override
    protected void setAlpha(int alpha) {
    }

    @Override
    protected void setColorFilter(ColorFilter colorFilter) {
    }

    // counts repeats of the animation; reset when it starts
    private final Animator.AnimatorListener bounceListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationRepeat(Animator animation) {
            super.onAnimationRepeat(animation);
            bounceCount++;
        }

        @Override
        public void onAnimationStart(Animator animation) {
            super.onAnimationStart(animation);
            bounceCount = 0;
        }
    };
}
