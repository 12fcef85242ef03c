package com.uc.vmlite.parallaxbacklayout.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.uc.vmlite.parallaxbacklayout.ParallaxHelper;

/**
 * Holds an activity's page and lets a swipe to the right close it. While the page slides, the
 * previous activity's page shows beneath it, moving a third as fast, with a shadow along the
 * sliding edge. In edge mode 0 the swipe must start at the left edge; in mode 1 anywhere.
 */
public class ParallaxBackLayout extends FrameLayout {

    public static final int EDGE_MODE_DEFAULT = 0;
    public static final int EDGE_MODE_FULL = 1;

    private static final int EDGE_SIZE_DP = 24;
    private static final int SHADOW_DP = 12;
    private static final float FINISH_FRACTION = 0.3f;
    private static final int FINISH_VELOCITY_DP = 800;

    private final Activity activity;
    private final int touchSlop;
    private final float density;
    private final Paint shadowPaint = new Paint();
    private View content;
    private int edgeMode = EDGE_MODE_DEFAULT;
    private boolean enableGesture = true;
    private boolean dragging;
    private float downX;
    private float downY;
    private float slide;
    private VelocityTracker velocityTracker;
    private ValueAnimator animator;

    public ParallaxBackLayout(Activity activity) {
        super(activity);
        this.activity = activity;
        touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
        density = getResources().getDisplayMetrics().density;
        setWillNotDraw(false);
    }

    /** Moves the activity's window content into this layout. */
    public void attachTo(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        content = decor.getChildAt(0);
        decor.removeView(content);
        addView(content);
        decor.addView(this, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setEdgeMode(int edgeMode) {
        this.edgeMode = edgeMode;
    }

    public void setEnableGesture(boolean enableGesture) {
        this.enableGesture = enableGesture;
    }

    /** Slides the page away over duration ms, then closes the activity. */
    public void scrollToFinishActivity(int duration) {
        animateTo(getWidth(), duration, true);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!enableGesture || content == null || (animator != null && animator.isRunning())) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                if (fromEdge(downX) && dx > touchSlop && dx > Math.abs(dy) * 2) {
                    dragging = true;
                    downX = event.getX();
                }
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!dragging) {
            // A touch that no view of the page takes comes here alone, so the swipe is looked for
            // here too, from a down where one may start.
            if (onInterceptTouchEvent(event) || event.getActionMasked() == MotionEvent.ACTION_DOWN
                    && enableGesture && content != null && fromEdge(event.getX())) {
                return true;
            }
            return super.onTouchEvent(event);
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                setSlide(Math.max(0, event.getX() - downX));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                float velocity = velocityTracker.getXVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                dragging = false;
                boolean finish = event.getActionMasked() == MotionEvent.ACTION_UP
                        && (slide > getWidth() * FINISH_FRACTION || velocity > FINISH_VELOCITY_DP * density);
                animateTo(finish ? getWidth() : 0, 250, finish);
                break;
        }
        return true;
    }

    private boolean fromEdge(float x) {
        return edgeMode == EDGE_MODE_FULL || x <= EDGE_SIZE_DP * density;
    }

    private void animateTo(float target, int duration, final boolean finish) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(slide, target);
        animator.setDuration(duration);
        animator.addUpdateListener(animation -> setSlide((Float) animation.getAnimatedValue()));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (finish) {
                    activity.finish();
                    activity.overridePendingTransition(0, 0);
                }
            }
        });
        animator.start();
    }

    private void setSlide(float slide) {
        this.slide = slide;
        if (content != null) {
            content.setTranslationX(slide);
        }
        invalidate();
    }

    /** Draws the previous page and the shadow under the sliding page. */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (slide > 0) {
            Activity previous = ParallaxHelper.getInstance().getPreviousActivity(activity);
            if (previous != null && previous.getWindow() != null) {
                int save = canvas.save();
                canvas.clipRect(0, 0, slide, getHeight());
                canvas.translate((slide - getWidth()) / 3, 0);
                previous.getWindow().getDecorView().draw(canvas);
                canvas.restoreToCount(save);
            }
            float shadow = SHADOW_DP * density;
            shadowPaint.setShader(new LinearGradient(slide - shadow, 0, slide, 0, 0x00000000, 0x33000000, Shader.TileMode.CLAMP));
            canvas.drawRect(slide - shadow, 0, slide, getHeight(), shadowPaint);
        }
        super.dispatchDraw(canvas);
    }
}
