/*
 * Shrinks the page view as the finger moves down and, on release, collapses it into a fixed
 * rectangle in mid-screen where a snapshot of the overlay appears. The first move starts a
 * background job that renders the overlay into a bitmap, crops it to clipRect and hands it to
 * snapshotView on the main thread; bitmapState blocks a second job and lets a failed one be
 * retried. Moves and both animations write translation and scale to the page with a top-left
 * pivot, while draw paints the overlay, a white box at clipRect and a dimming layer until release
 * finishes. Release ends by hiding page and snapshot and calling finishSwipe; cancel restores the
 * page, resets the drag type and ends the overlay.
 */
package com.uc.vmlite.widgets.swipeback.effect;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.uc.vmlite.utils.DensityUtils;
import com.uc.vmlite.widgets.swipeback.SwipeBackLayout;
import com.uc.vmlite.widgets.swipeback.detector.SwipeDetector;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

/**
 * 侧滑返回View，显示截图效果
 * <p>
 * 过程：
 * <p>
 * 1. 先将Targetview 截图，并显示在ImageView 上
 * 2. 平移，缩放targetview，得到的最终效果一样
 * 3. 缩放ImageView
 */

public class SnapshotEffect extends SwipeEffect {

    /**
     * bitmapState goes NONE to DOING when a job starts, DOING to READY when the bitmap is shown,
     * and back to NONE on error or any completion without READY.
     */
    private static final int STATE_NONE = -1;
    private static final int STATE_DOING = 0;
    private static final int STATE_READY = 1;

    private Paint shadowPaint;
    private Params params;
    private Animator animator;
    /**
     * Half the screen width; a downward drag this long reaches the minimum scale.
     */
    private float centerX;
    private ImageView snapshotView;

    private Paint bitmapPaint;
    private Rect clipRect;
    private int bitmapState = STATE_NONE;
    private Disposable bitmapTask;

    public SnapshotEffect(SwipeBackLayout layout) {
        super(layout);
        //初始化
        centerX = DensityUtils.getScreenWidth() / 2f;
        shadowPaint = new Paint();
        shadowPaint.setAntiAlias(true);
        shadowPaint.setColor(Color.BLACK);
        params = new Params();
        // The page never shrinks below 70% during a drag.
        params.minScale = 0.7f;
        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setColor(Color.WHITE);
        snapshotView = new ImageView(getContext());
        snapshotView.setScaleType(ImageView.ScaleType.FIT_XY);
        // The clip is both the snapshot crop and the area the release shrinks the view into. It
        // spans the middle half horizontally and vertically; on
        // 1080x1920 that is 270,480 to 810,1440.
        setClipRect(new Rect((int) (DensityUtils.getScreenWidth() * 0.25f),
                (int) (DensityUtils.getScreenHeight() * 0.25f),
                (int) (DensityUtils.getScreenWidth() * 0.75f),
                (int) (DensityUtils.getScreenHeight() * 0.75f)));
    }

    @Override
    public void onSwipeMove(int dx, int dy) {
        startBitmapTask();//开启生成bitmap的任务
        updateParams();//更新RectF 参数

        //y轴的距离
        float distance = dy;
        //计算缩放比
        float delta = (((float) distance) / centerX);
        // Scale falls linearly with downward drag and is clamped to [minScale, 1]: with centerX
        // 540, dy 270 gives 0.85, dy 540 or more gives 0.7, and upward drags stay at 1.
        float scale = Math.min(Math.max((params.minScale - 1f) * delta + 1, params.minScale), 1f);

        // With a top-left pivot this term keeps the shrunk page horizontally centred before dx is
        // added: width 1080 at scale 0.85 gives 81 plus dx.
        float translateX = (params.width - params.width * scale) / 2f + dx;
        float translateY = dy;

        //缩放目标View
        applyTransform(getTargetView(), translateX, translateY, scale, scale);
    }

    private void startBitmapTask() {
        // Runs only from NONE, so a job in flight or an already shown bitmap blocks a new one.
        if (bitmapState != STATE_NONE) {
            return;
        }

        bitmapState = STATE_DOING;

        // The three maps run in order on an io thread: allocate, draw the overlay, crop; delivery
        // and the state reset run on the main thread. The Disposable is kept so the animations can
        // dispose it when they end.
        bitmapTask = Observable.just("CreateBitmap")//开始创建
                .subscribeOn(Schedulers.io())
                .map((Function<String, Bitmap>) input -> createBitmap(input))
                .map((Function<Bitmap, Bitmap>) bitmap -> drawSnapshot(bitmap))
                .map((Function<Bitmap, Bitmap>) bitmap -> cropBitmap(bitmap))
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally((Action) () -> resetBitmapState())
                .subscribe(bitmap -> showBitmap(bitmap),
                        throwable -> onBitmapError(throwable));
    }

    //依赖：getLayout()
    private Bitmap createBitmap(String input) {
        SwipeBackLayout.logDebug("create bitmap -> " + Thread.currentThread().toString());
        // Layout-sized; ARGB_4444 uses two bytes per pixel.
        return Bitmap.createBitmap(getLayout().getWidth(), getLayout().getHeight(),
                Bitmap.Config.ARGB_4444);
    }

    //依赖：getOverlay()
    private Bitmap drawSnapshot(Bitmap bitmap) {
        SwipeBackLayout.logDebug("draw -> " + Thread.currentThread().toString());
        SwipeBackLayout.logDebug("draw 1 -> " + System.currentTimeMillis());
        Canvas canvas = new Canvas(bitmap);
        SwipeBackLayout.logDebug("draw 2 -> " + System.currentTimeMillis());
        // Any exception here ends the job through onBitmapError, so the next move retries.
        getOverlay().draw(canvas);
        SwipeBackLayout.logDebug("draw 3 -> " + System.currentTimeMillis());
        return bitmap;
    }

    //依赖：clipRect
    private Bitmap cropBitmap(Bitmap bitmap) {
        SwipeBackLayout.logDebug("crop -> " + Thread.currentThread().toString());
        // The crop must fit inside the layout-sized bitmap; clipRect comes from the screen size,
        // so if it reaches past the bitmap createBitmap throws and the job is retried on the next
        // move. The full bitmap is recycled once the crop exists.
        Bitmap newBitmap = Bitmap.createBitmap(bitmap, clipRect.left, clipRect.top,
                clipRect.width(), clipRect.height(), null, false);
        bitmap.recycle();
        return newBitmap;
    }

    //依赖：bitmapState
    private void resetBitmapState() {
        // Runs after success, error and disposal, so any outcome other than a shown bitmap frees
        // the next move to retry.
        if (bitmapState != STATE_READY) {
            //未显示成功，则重置状态
            bitmapState = STATE_NONE;
        }
    }

    //依赖：snapshotView，bitmapState
    private void showBitmap(Bitmap bitmap) {
        SwipeBackLayout.logDebug("display -> " + Thread.currentThread().toString());
        bitmapState = STATE_READY;
        snapshotView.setImageBitmap(bitmap);
    }

    private void onBitmapError(Throwable throwable) {
        //图片创建失败，则下次继续创建
        bitmapState = STATE_NONE;
    }

    //依赖：getTargetView()
    private void updateParams() {
        // The page size is captured once, on the first move where it is non-zero, and reused
        // afterwards.
        if (params.width == 0 || params.height == 0) {
            params.height = getTargetView().getHeight();
            params.width = getTargetView().getWidth();
        }
        // While the size is unknown the release targets keep their previous values, zero at first.
        if (clipRect == null || params.width == 0 || params.height == 0) {
            return;
        }

        params.translateX = clipRect.left;
        params.translateY = clipRect.top;
        // Scale mapping the page exactly onto clipRect, e.g. a 1080x1920 page and a 540x960 clip
        // give 0.5 on both axes.
        params.scaleX = ((float) clipRect.width()) / params.width;
        params.scaleY = ((float) clipRect.height()) / params.height;
    }

    @Override
    public void draw(Canvas canvas) {
        try {
            //snapshot shadow
            getOverlay().draw(canvas);
        } catch (Exception e) {
            //ignored
        }

        // fraction is 0 until release, so the dim starts at alpha 127 and fades to 0 as the
        // release animation runs.
        shadowPaint.setAlpha((int) (127.5 * (1 - params.fraction)));

        // The white box marks where the page lands; box and dim are dropped once release
        // completes.
        if (params.fraction != 1) {
            canvas.drawRect(clipRect, bitmapPaint);
            canvas.drawRect(0, 0, getLayout().getWidth(), getLayout().getHeight(), shadowPaint);
        }
    }

    @Override
    public void onRelease(boolean fastVelocity) {
        cancelAnimator();
        animator = createReleaseAnimator(fastVelocity);
        animator.start();
    }

    /**
     * Cancels whatever animator is held, running or not, then forgets it.
     */
    private void cancelAnimator() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    public void onCancel() {
        cancelAnimator();
        animator = createCancelAnimator();
        animator.start();
    }

    /**
     * Adds snapshotView on each release, sized to the captured page size; the alpha fade is not
     * held in animator, so cancelAnimator does not stop it.
     */
    private Animator createReleaseAnimator(final boolean fastVelocity) {
        //把图片添加到layout
        getLayout().addView(snapshotView, new FrameLayout.LayoutParams(params.width, params.height));
        //开启渐变动画
        ObjectAnimator.ofFloat(snapshotView, "alpha", 0f, 1f).start();
        // The current transform is captured so the animation starts wherever the drag left the
        // page.
        final float translationY = getTargetView().getTranslationY();
        final float translationX = getTargetView().getTranslationX();
        final float scaleY = getTargetView().getScaleY();
        final float scaleX = getTargetView().getScaleX();

        ValueAnimator animator = ValueAnimator.ofFloat(0, 1f);
        animator.addUpdateListener(animation -> {
            onReleaseUpdate(translationX, translationY, scaleX, scaleY, animation);
        });

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // fraction 1 stops draw from painting the white box and dim layer.
                params.fraction = 1;
                //隐藏目标View和截图
                getTargetView().setAlpha(0);
                snapshotView.setAlpha(0);
                getLayout().finishSwipe(
                        SwipeDetector.Direction.TOP_TO_BOT, fastVelocity);
                if (bitmapTask != null) {
                    bitmapTask.dispose();
                }
            }
        });
        return animator;
    }

    private void onReleaseUpdate(float translationX, float translationY, float scaleX, float scaleY,
                                 ValueAnimator animation) {
        // Each frame moves page and snapshot the same fraction of the way from the drag transform
        // to the clipRect target; the page is scaled while the snapshot is resized, so both cover
        // the same area.
        params.fraction = animation.getAnimatedFraction();
        float translateX = lerp(translationX, params.translateX, params.fraction);
        float translateY = lerp(translationY, params.translateY, params.fraction);
        float scaleX1 = lerp(scaleX, params.scaleX, params.fraction);
        float scaleY1 = lerp(scaleY, params.scaleY, params.fraction);
        applyTransform(getTargetView(), translateX, translateY, scaleX1, scaleY1);

        float width = lerp(translationX, params.translateX, params.fraction);
        float height = lerp(translationY, params.translateY, params.fraction);
        float scaleWidth = lerp(scaleX, params.scaleX, params.fraction) * params.width;
        float scaleHeight = lerp(scaleY, params.scaleY, params.fraction) * params.height;

        // Sizes are truncated to whole pixels and written into the snapshot's layout params every
        // frame.
        applySize(snapshotView, width, height, (int) scaleWidth, (int) scaleHeight);
    }

    private void applyTransform(View targetView, float translateX, float translateY,
                                float scaleX, float scaleY) {
        targetView.setTranslationX(translateX);
        targetView.setTranslationY(translateY);
        targetView.setScaleX(scaleX);
        targetView.setScaleY(scaleY);
        //pivot for scale x/y
        targetView.setPivotX(0);
        targetView.setPivotY(0);
        // Invalidating the layout makes draw repaint the overlay and dim under the new transform.
        targetView.requestLayout();
        invalidateLayout();
    }

    private void applySize(View targetView, float translateX, float translateY,
                           int width, int height) {
        targetView.setTranslationY(translateY);
        targetView.setTranslationX(translateX);
        // Writes into the existing layout params, so the view must already be attached, as
        // createReleaseAnimator ensures by adding it first.
        targetView.getLayoutParams().width = width;
        targetView.getLayoutParams().height = height;
        //pivot for scale x/y
        targetView.setPivotX(0);
        targetView.setPivotY(0);
        targetView.requestLayout();
        invalidateLayout();
    }

    private Animator createCancelAnimator() {
        // Animates from the current transform back to no offset and scale 1.
        final float translationY = getTargetView().getTranslationY();
        final float translationX = getTargetView().getTranslationX();
        final float scaleY = getTargetView().getScaleY();
        final float scaleX = getTargetView().getScaleX();
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1f);
        animator.addUpdateListener(animation -> {
            onCancelUpdate(translationX, translationY, scaleX, scaleY, animation);
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Disposing also triggers doFinally, so an unfinished bitmap job returns
                // bitmapState to NONE.
                getLayout().resetDragType();
                finish();
                if (bitmapTask != null) {
                    bitmapTask.dispose();
                }
            }
        });
        return animator;
    }

    public void setClipRect(Rect rect) {
        // Zero-width or zero-height rectangles are ignored and the previous clip kept.
        if (rect.right - rect.left == 0 || rect.bottom - rect.top == 0) {
            return;
        }

        clipRect = rect;
    }

    private void onCancelUpdate(float translationX, float translationY, float scaleX,
                                float scaleY, ValueAnimator animation) {
        float fraction = animation.getAnimatedFraction();
        float translateX = lerp(translationX, 0, fraction);
        float translateY = lerp(translationY, 0, fraction);
        float scaleX1 = lerp(scaleX, 1, fraction);
        float scaleY1 = lerp(scaleY, 1, fraction);
        applyTransform(getTargetView(), translateX, translateY, scaleX1, scaleY1);
    }

    /**
     * Linear interpolation: lerp(0.85, 0.5, 0.5) gives 0.675.
     */
    private float lerp(float start, float end, float factor) {
        float result = start + (end - start) * factor;
        return result;
    }

    /**
     * 所需要的参数
     */
    private class Params {
        /**
         * width and height stay 0 until updateParams captures the page size; the translate and
         * scale fields hold the release target, and fraction is release progress read by draw.
         */
        private float minScale;
        private int width;
        private int height;
        //释放效果
        private float translateX;
        private float translateY;
        private float scaleX;
        private float scaleY;
        private float fraction;
    }

}
