/*
 * Turns a touch stream into swipe callbacks through a three-state machine. A single-pointer down
 * records the start point and arms the detector only if the listener agrees, a move past the touch
 * slop commits to one direction, and up or cancel decides between release and cancel.
 * shouldIntercept and onTouchEvent share startX, startY and state, so a down recorded by one is
 * honoured by the other. Only onTouchEvent feeds the VelocityTracker, so release speed reflects
 * only the events it received.
 */
package com.uc.vmlite.widgets.swipeback.detector;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

/**
 * 侧滑返回业务逻辑处理类.
 * 负责检测侧滑到某个方向
 */

public class SwipeDetector {

    public enum Direction {
        NONE,
        LEFT_TO_RIGHT,
        TOP_TO_BOT
    }

    /**
     * State tags compared only for equality: NONE means nothing armed, WAITING means a down was
     * accepted but no direction is committed yet, SWIPE means a direction has been committed.
     */
    private static final int DOWN_TYPE_NONE = 2022;
    private static final int DOWN_TYPE_WAITING = 2024;
    private static final int DOWN_TYPE_SWIPE = 2023;

    /**
     * Minimum travel from the down point, in raw pixels along the committed direction, for a slow
     * release to count as completion.
     */
    private int edgeDistance;

    private VelocityTracker velocityTracker;
    private int startX;
    private int startY;
    private int state = DOWN_TYPE_NONE;
    /**
     * Fling threshold in pixels per second; stays 0 until setMinVelocity is called.
     */
    private int minVelocity;
    private Context context;

    private Direction direction;
    private Listener listener;

    public SwipeDetector(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
        // A fifth of the display width, e.g. 216 on a 1080-pixel-wide display; setEdgeDistance can
        // override it.
        edgeDistance = (int) (context.getResources().getDisplayMetrics().widthPixels / 5f);
        velocityTracker = VelocityTracker.obtain();
    }

    public boolean shouldIntercept(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A second finger never arms a swipe.
                if (event.getPointerCount() > 1) {
                    return false;
                }

                if (isDragging()) {
                    //已经在滑动了
                    return false;
                }

                // Arms the detector but still returns false, so a down is never intercepted;
                // interception can only begin on a later move.
                recordDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1) {
                    return false;
                }

                // Returns true only on the move that commits a direction.
                return tryStartSwipe(event);
        }
        return false;
    }

    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // Every event, the down included, goes into the tracker before any early return so
        // finishSwipe can compute the release velocity.
        velocityTracker.addMovement(event);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Returning false on a down means Android stops delivering the rest of this
                // gesture here.
                if (!listener.shouldIntercept(event)) {
                    //不允许侧滑
                    return false;
                }

                if (isDragging()) {
                    //已经在滑动了
                    return false;
                }

                // A non-NONE state here can only be WAITING from the intercept pass, so the start
                // point it recorded is kept.
                if (state == DOWN_TYPE_NONE) {
                    //如果没被拦截的时候记录信息
                    recordDown(event);
                }

                break;
            case MotionEvent.ACTION_MOVE:
                // Covers gestures whose down came straight to onTouchEvent; the swipe can still be
                // committed here.
                if (state == DOWN_TYPE_NONE || state == DOWN_TYPE_WAITING) {
                    //没被拦截的情况下，说明是侧滑返回View 的事件
                    return tryStartSwipe(event);
                }

                // Once committed, every move reports offsets and the event stays consumed.
                updateSwipe(event);
                break;
            case MotionEvent.ACTION_UP:
                finishSwipe(event, false);
                break;
            case MotionEvent.ACTION_CANCEL:
                finishSwipe(event, true);
                break;
        }
        return true;
    }

    /**
     * Resets to NONE first so a refused down clears an earlier WAITING state; start coordinates
     * are raw screen pixels, matching the raw values every later offset uses.
     */
    private void recordDown(MotionEvent event) {
        setState(DOWN_TYPE_NONE);
        startX = (int) event.getRawX();
        startY = (int) event.getRawY();

        if (listener.shouldIntercept(event)) {
            setState(DOWN_TYPE_WAITING);
        }
    }

    /**
     * Left-to-right is tested first and needs rightward travel past the slop plus more than twice
     * as much horizontal as vertical travel: with a slop of 24, dx 30 and dy 10 start it, while dx
     * 30 and dy 20 fall through to the vertical test, which needs dy above the slop and greater
     * than |dx|. Leftward or upward travel never starts a swipe.
     */
    private boolean tryStartSwipe(MotionEvent event) {
        if (state != DOWN_TYPE_WAITING) {
            return false;
        }

        int dx = (int) (event.getRawX() - startX);
        int dy = (int) (event.getRawY() - startY);

        //如果允许的话从左边向右边滑.
        if (listener.canConsume(Direction.LEFT_TO_RIGHT, startX, startY) &&
                dx > ViewConfiguration.get(context).getScaledTouchSlop() &&
                Math.abs(dx) > Math.abs(dy) * 2) {
            // State becomes SWIPE before the callbacks, so isDragging is already true inside them;
            // onSwipeStart fires before onDirectionSet.
            setState(DOWN_TYPE_SWIPE);
            listener.onSwipeStart();
            setDirection(Direction.LEFT_TO_RIGHT);
            return true;
        } else if (listener.canConsume(Direction.TOP_TO_BOT, startX, startY) &&
                dy > ViewConfiguration.get(context).getScaledTouchSlop() &&
                Math.abs(dy) > Math.abs(dx)) {
            //如果允许的话从上向下滑
            setState(DOWN_TYPE_SWIPE);
            listener.onSwipeStart();
            setDirection(Direction.TOP_TO_BOT);
            return true;
        }
        return false;
    }

    private void setDirection(Direction direction) {
        this.direction = direction;
        listener.onDirectionSet(direction);
    }

    /**
     * Offsets are totals from the down point, not per-event deltas; without a committed direction
     * nothing is reported.
     */
    private void updateSwipe(MotionEvent event) {
        if (state != DOWN_TYPE_SWIPE) {
            return;
        }

        int dx = (int) (event.getRawX() - startX);
        int dy = (int) (event.getRawY() - startY);

        if (direction == Direction.LEFT_TO_RIGHT) {
            //水平方向滑动
            listener.onSwipeMove(dx, dy);
        } else if (direction == Direction.TOP_TO_BOT) {
            //垂直方向
            listener.onSwipeMove(dx, dy);
        }
    }

    private void finishSwipe(MotionEvent event, boolean cancelled) {
        // Units of 1000 give velocities in pixels per second.
        velocityTracker.computeCurrentVelocity(1000);

        int dx = (int) (event.getRawX() - startX);
        int dy = (int) (event.getRawY() - startY);
        // A fling wins over distance. During a started, uncancelled swipe, a mostly horizontal,
        // rightward velocity of at least minVelocity reports a fast release. Otherwise the travel along the chosen direction must
        // pass edgeDistance without a cancel.
        float xVelocity = velocityTracker.getXVelocity();
        float yVelocity = velocityTracker.getYVelocity();

        if (state == DOWN_TYPE_SWIPE && !cancelled &&
                Math.abs(xVelocity) > Math.abs(yVelocity) && xVelocity > 0 &&
                Math.abs(xVelocity) >= minVelocity) {
            //满足最低要求
            listener.onSwipeRelease(true);
        } else if (direction == Direction.LEFT_TO_RIGHT && dx > edgeDistance && !cancelled) {
            listener.onSwipeRelease(false);
        } else if (direction == Direction.TOP_TO_BOT && dy > edgeDistance && !cancelled) {
            listener.onSwipeRelease(false);
        } else {
            // Only this branch writes NONE back to state; the release branches leave it unchanged.
            setState(DOWN_TYPE_NONE);
            listener.onSwipeCancel();
        }
    }

    private void setState(int state) {
        this.state = state;
    }

    /**
     * Both entry points refuse a new down while this holds.
     */
    public boolean isDragging() {
        return state == DOWN_TYPE_SWIPE;
    }

    public void setMinVelocity(int minVelocity) {
        this.minVelocity = minVelocity;
    }

    public void setEdgeDistance(int edgeDistance) {
        this.edgeDistance = edgeDistance;
    }

    /**
     * Callbacks in firing order: shouldIntercept on downs, canConsume per candidate direction on
     * moves, onSwipeStart then onDirectionSet once per commit, onSwipeMove per move, then one of
     * onSwipeRelease or onSwipeCancel on each up or cancel, even when no swipe had started.
     */
    public interface Listener {

        void onDirectionSet(Direction direction);

        boolean shouldIntercept(MotionEvent event);

        boolean canConsume(Direction direction, int startX, int startY);

        void onSwipeStart();

        void onSwipeMove(int dx, int dy);

        /**
         * fastVelocity is true only for the fling branch of finishSwipe.
         */
        void onSwipeRelease(boolean fastVelocity);

        void onSwipeCancel();

    }

}
