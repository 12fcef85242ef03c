/*
 * Hosts a content child under a circular spinner and turns a downward pull on that content into a
 * refresh gesture. onInterceptTouchEvent waits for a downward drag past the touch slop that
 * outweighs sideways movement while the content cannot scroll up; onTouchEvent then maps the pull
 * onto the spinner's arc, offset, size and opacity. Releasing beyond the threshold enters the
 * refreshing state, calls the listener and hands the spinner to a looping animation, and
 * setRefreshing drives the same state from outside. refreshState moves between idle, drag and
 * refreshing, and both touch methods share the pointer and distance fields.
 */
package com.uc.vmlite.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.uc.vmlite.utils.DensityUtils;
import com.uc.vmlite.widgets.loadingdrawable.CircularLoadingView;

/**
 * 下拉刷新布局
 */
public class PullRefreshLayout extends ViewGroup {

    /**
     * 拖动可触发刷新的距离
     */
    private float triggerDistance = 0;

    /**
     * 开始刷新时用于停止位置动画的Y坐标
     */
    private float refreshingOffset = 0;

    /**
     * 上次event y坐标
     */
    private float lastY = 0f;

    /**
     * 上次event x坐标
     */
    private float lastX = 0f;

    /**
     * 拖动距离
     */
    private float dragDistance = 0f;

    /**
     * 累计拖动的横向距离
     */
    private float totalDragX = 0;

    /**
     * touch slop
     */
    private int touchSlop;

    /**
     * 拖动距离超过Trigger Distance
     */
    private boolean readyToRefresh = false;

    /**
     * 刷新状态，idle/drag/refreshing<br>
     * 在idle模式下表示拖动距离为0
     */
    private int refreshState = 0;
    /**
     * Idle becomes drag only in the intercept logic; a release past the threshold or
     * setRefreshing(true) leads to refreshing, and a short release or setRefreshing(false) returns
     * to idle.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_DRAG = 1;
    private static final int STATE_REFRESHING = 2;

    /**
     * The pointer whose movement counts; onTouchEvent hands it over on multi-touch so a second
     * finger does not make the spinner jump.
     */
    private int activePointerId =MotionEvent.INVALID_POINTER_ID;

    /**
     * The content child checked for upward scrolling; stays null until findTargetView runs.
     */
    private View targetView = null;

    /**
     * Created and added in the constructor, so it is always a child; it is hidden by alpha rather
     * than visibility.
     */
    private  CircularLoadingView loadingView;
    /**
     * Side of the square slot onLayout gives the spinner, 40 dp.
     */
    private int spinnerSize;

    private SwipeRefreshLayout.OnRefreshListener refreshListener = null;

    /**
     * The running spinner animation, kept so a short release or stopRefreshing can cancel it.
     */
    private Animator currentAnimator = null;

    /**
     * Shrinks the spinner from full size to nothing over 250 ms when a refresh ends.
     */
    private ValueAnimator resetAnimator;

    /**
     * While false the layout never intercepts, so pulling does nothing.
     */
    private boolean pullRefreshEnabled = true;

    /**
     * Content can implement this to report that it can still scroll up; it is checked before the
     * platform's own scroll check.
     */
    interface ScrollableChild {
        boolean canScrollUp();
    }

    public PullRefreshLayout(Context context) {
        this(context, null);
    }

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Movement within the system touch slop is not treated as a pull.
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();

        // Converted from dp to pixels; onTouchEvent halves the drag, so the finger must travel
        // more than twice the trigger distance, over 100 dp, to arm a refresh.
        triggerDistance = DensityUtils.dipToPx(context, 50);
        refreshingOffset = DensityUtils.dipToPx(context, 36);

        spinnerSize = DensityUtils.dipToPx(context, 40);

        resetAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
        resetAnimator.setDuration(250);
        resetAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Writes to loadingView, which is assigned below; this only runs later from
                // stopRefreshing.
                float value = (float)animation.getAnimatedValue();
                loadingView.setScaleX(value);
                loadingView.setScaleY(value);
            }
        });

        loadingView = new CircularLoadingView(context);
        loadingView.setAlpha(0.0f);
        // Starts invisible and turned a quarter turn counterclockwise; added here, it comes before
        // any inflated content in the child order.
        loadingView.setRotation(-90f);
        addView(loadingView);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Children get the layout's own measure specs, so the content is measured for the same
        // space the layout receives.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        findTargetView();
    }

    public void findTargetView() {
        int childCount = getChildCount();
        // Moving the spinner to the end of the child order draws it above the content; the loop
        // then keeps the last child that is not the spinner as the target, so this must run again
        // if content is added in code.
        bringChildToFront(loadingView);
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            if (!child.equals(loadingView)) {
                targetView = child;
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }

            // The spinner sits centered at the top in a spinnerSize square, for example x 480 to
            // 600 in a 1080 px wide layout with a 120 px spinner, and its translationY moves it
            // down during a pull; every other child fills the layout.
            if (child.equals(loadingView)) {
                //居中放置
                child.layout((right - left - spinnerSize) / 2, 0, (right - left + spinnerSize) / 2, spinnerSize);
            } else {
                child.layout(0, 0, right - left, bottom - top);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        //如果targetView是可滚动View，判断下是否可以向上滚动
        if (targetView != null && MotionEventCompat.getActionMasked(ev) != MotionEvent.ACTION_DOWN) {
            // On any event but DOWN, a target that can still scroll up keeps the gesture, so a
            // pull only starts once the content is at its top; DOWN skips this check so the start
            // point is recorded.
            if (targetView instanceof ScrollableChild && ((ScrollableChild) targetView).canScrollUp()) {
                return false;
            }
            //如果不可滚动，加层判断
            if (ViewCompat.canScrollVertically(targetView, -1)) {
                return false;
            }
        }

        //是否支持下拉刷新操作
        if (!pullRefreshEnabled) {
            return false;
        }

        // No new pull is detected while a drag or refresh is in progress.
        if (refreshState != STATE_IDLE) {
            return false;
        }

        final int action = MotionEventCompat.getActionMasked(ev);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // DOWN resets the accumulated distances and remembers the pointer, and later moves
                // are measured from here.
                activePointerId = MotionEventCompat.getPointerId(ev, 0);
                lastY = (float) MotionEventCompat.getY(ev, 0);
                lastX = (float) MotionEventCompat.getX(ev, 0);
                dragDistance = 0f;
                totalDragX = 0f;
                break;

            case MotionEvent.ACTION_MOVE:
                int index = MotionEventCompat.findPointerIndex(ev, activePointerId);
                // The tracked pointer is not in this event, so nothing is measured.
                if (index < 0) {
                    return false;
                }
                final float y = MotionEventCompat.getY(ev, index);
                final float x = MotionEventCompat.getX(ev, index);
                final float yDiff = y - lastY;
                final float xDiff = x - lastX;
                dragDistance += yDiff;
                totalDragX += xDiff;

                lastY = y;
                lastX = x;

                //Y轴拖动距离超过touchSlop
                //且Y轴拖动距离大于X轴拖动距离
                if (dragDistance > touchSlop && dragDistance > Math.abs(totalDragX)) {
                    // With a 24 px slop, 30 px down and 10 px sideways starts a drag, while 30 px
                    // down and 40 px sideways does not; upward movement makes dragDistance
                    // negative and never qualifies.
                    refreshState = STATE_DRAG;
                }

                break;
        }

        // Returning true steals the rest of the gesture from the content, so onTouchEvent receives
        // it.
        return refreshState == STATE_DRAG;
    }

    /**
     * Read by the intercept logic on each event; a drag already under way carries on in
     * onTouchEvent.
     */
    public void setPullRefresh(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When no child consumed the gesture, MOVE events arrive here directly, so the intercept
        // logic is reused to detect the start of a drag.
        if (refreshState == STATE_IDLE && ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            onInterceptTouchEvent(ev);
        }
        // Outside a drag only DOWN is claimed, since returning true below keeps the gesture coming
        // here; other events go to the default handling.
        if (refreshState != STATE_DRAG && ev.getActionMasked() != MotionEvent.ACTION_DOWN) {
            return super.onTouchEvent(ev);
        }

        int index;
        float y;
        final int action = MotionEventCompat.getActionMasked(ev);
        switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only a release past the threshold starts refreshing; the listener is called,
                // then the spinner glides from where the finger left it to the resting offset.
                if (readyToRefresh) {
                    readyToRefresh = false;
                    refreshState = STATE_REFRESHING;
                    if (refreshListener != null) {
                        refreshListener.onRefresh();
                    }
                    float from = loadingView.getTranslationY();
                    animateToRefreshPosition(from, refreshingOffset);

                } else {
                    // A short pull hides the spinner and returns to idle; its arc, offset and
                    // scale are left as they are and are all rewritten on the next pull.
                    loadingView.setAlpha(0.0f);
                    refreshState = STATE_IDLE;
                    if (currentAnimator != null) {
                        currentAnimator.cancel();
                        currentAnimator = null;
                    }
                }

                break;

            case MotionEvent.ACTION_MOVE:
                index = MotionEventCompat.findPointerIndex(ev, activePointerId);
                if (index < 0) {
                    break;
                }
                y = MotionEventCompat.getY(ev, index);
                final float distanceDiff = y - lastY;
                // The distance keeps accumulating from the intercept phase, so the slop already
                // travelled counts toward the pull.
                dragDistance += distanceDiff;
                lastY = y;

                //Calculate position between [0, 1.0]
                float factor = dragDistance * 0.5f / triggerDistance;
                // With a 150 px trigger distance, a 240 px pull gives factor 0.8, a 216 degree
                // arc, a 120 px offset, scale 0.9 and alpha 0.8; only a pull beyond 300 px clamps
                // to 1 and arms the refresh, while exactly 300 px does not.
                if (factor > 1.0f) {
                    factor = 1.0f;
                    readyToRefresh = true;
                } else {
                    readyToRefresh = false;
                }
                float sweep = 270.0f * factor;

                loadingView.setStart(0);
                loadingView.setSweep(sweep);

                //1. translationY
                float translationY = triggerDistance * factor;
                loadingView.setTranslationY(translationY);

                //2. scale
                float scale = 0.5f + factor * 0.5f;
                loadingView.setScaleX(scale);
                loadingView.setScaleY(scale);

                //3. alpha
                loadingView.setAlpha(factor);

                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                // The new finger takes over tracking, and resetting lastY keeps its different
                // position from counting as movement.
                index = MotionEventCompat.getActionIndex(ev);
                activePointerId = MotionEventCompat.getPointerId(ev, index);
                y = MotionEventCompat.getY(ev, index);
                lastY = y;
                break;

            case MotionEvent.ACTION_POINTER_UP:
                index = MotionEventCompat.getActionIndex(ev);
                final int pointerId = MotionEventCompat.getPointerId(ev, index);
                if (pointerId == activePointerId) {
                    // When the tracked finger lifts, tracking moves to index 1 if it was at index
                    // 0 and to index 0 otherwise, again resetting lastY.
                    int newIndex = (index == 0) ? 1 : 0;
                    activePointerId = MotionEventCompat.getPointerId(ev, newIndex);
                    y = MotionEventCompat.getY(ev, newIndex);
                    lastY = y;
                }
                break;
        }

        return true;
    }

    /**
     *
     * 动画-刷新动画：Spinner回到刷新位置
     *
     * @param from  当前Y轴坐标
     * @param to    刷新位置Y轴坐标
     */
    private void animateToRefreshPosition(float from, float to) {

        // Over 600 ms the spinner glides to the resting offset while the arc turns once and closes
        // from 270 degrees to nothing.
        ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(loadingView, "translationY", from, to);
        ObjectAnimator rotateAnimator = ObjectAnimator.ofFloat(loadingView, "start", 0f, 360f);
        ObjectAnimator startAnimator = ObjectAnimator.ofFloat(loadingView, "sweep", 270f, 0f);

        AnimatorSet animatorSet1 = new AnimatorSet();
        animatorSet1.play(translateAnimator).with(rotateAnimator).with(startAnimator);
        animatorSet1.setDuration(600);
        currentAnimator = animatorSet1;
        animatorSet1.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Canceling an animator also ends it; this state check keeps a refresh stopped
                // mid-glide from starting the loop.
                if (refreshState == STATE_REFRESHING) {
                    currentAnimator = startRefreshingAnimation();
                }
            }
        });
        animatorSet1.start();
    }

    /**
     * 刷新动画
     *
     * @return Spinner Animation
     */
    private Animator startRefreshingAnimation() {
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(loadingView, "start", 0f, 360f);
        animator1.setInterpolator(new TimeInterpolator() {
            @Override
            public float getInterpolation(float v) {
                // In each 1320 ms cycle the arc start stays at 0 for 320 ms, then moves linearly
                // to 360 degrees by 1320 ms.
                float time = 1320 * v;
                if (time > 320) {
                    float lV = time - 320;
                    return lV / 1000.0f;
                } else {
                    return 0;
                }
            }
        });
        animator1.setRepeatCount(ValueAnimator.INFINITE);

        ObjectAnimator animator2 = ObjectAnimator.ofFloat(loadingView, "sweep", 0f, 360f);
        animator2.setInterpolator(new TimeInterpolator() {
            @Override
            public float getInterpolation(float v) {
                // The arc length grows to 0.32 of a circle, about 115 degrees, during the first
                // 320 ms, holds until 1000 ms and shrinks back to 0 by 1320 ms; at 660 ms the
                // start is at about 122 degrees with a 115 degree arc.
                float time = 1320 * v;
                if (time < 320) {
                    return time / 1000.0f;
                } else if(time < 1000) {
                    return 0.32f;
                } else {
                    return (1320 - time)/1000.0f;
                }
            }
        });
        animator2.setRepeatCount(ValueAnimator.INFINITE);

        AnimatorSet animatorSet2 = new AnimatorSet();
        animatorSet2.play(animator1).with(animator2);
        // The set's duration applies to both children, giving each the 1320 ms cycle its
        // interpolator assumes.
        animatorSet2.setDuration(1320);
        animatorSet2.start();

        return animatorSet2;
    }

    public void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        refreshListener = listener;
    }

    /**
     * Called from setRefreshing(true): if idle, it puts the spinner at its resting place at full
     * size and opacity without the glide and does not call the refresh listener.
     */
    private void startRefreshing() {
        if (refreshState != STATE_IDLE) {
            return;
        }
        refreshState = STATE_REFRESHING;
        loadingView.setTranslationY(refreshingOffset);
        loadingView.setAlpha(1.0f);
        loadingView.setScaleX(1.0f);
        loadingView.setScaleY(1.0f);
        currentAnimator = startRefreshingAnimation();
    }

    private void stopRefreshing() {
        if (refreshState != STATE_IDLE) {
            // Shrinks the spinner only if a drag or refresh was showing; opacity is left as it is.
            resetAnimator.start();
        }
        // The state becomes idle before canceling, so the end callback of a canceled glide does
        // not start the looping animation.
        refreshState = STATE_IDLE;
        if (currentAnimator != null) {
            currentAnimator.cancel();
            currentAnimator = null;
        }
    }

    /**
     * True from a release past the threshold or setRefreshing(true) until the refresh stops, not
     * during a drag.
     */
    public boolean isRefreshing() {
        return refreshState == STATE_REFRESHING;
    }

    /**
     *
     * 由外部控制刷新状态
     *
     * @param refreshing    true refresh, false stop
     */
    public void setRefreshing(boolean refreshing) {
        if (refreshing) {
            startRefreshing();
        } else {
            stopRefreshing();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the endlessly repeating spinner animation when the view leaves the window.
        stopRefreshing();
    }
}
