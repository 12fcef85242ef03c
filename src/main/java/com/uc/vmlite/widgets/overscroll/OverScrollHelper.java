/*
 * Turns drags past a list edge into a temporary scroll offset that springs back on release. The
 * owning view passes every touch event to onTouch and calls updateScroll from computeScroll. A
 * move must first exceed the touch slop; after that, finger travel is summed and handed to the
 * subclass edge checks. While an edge is reached, the view is offset by half the capped distance
 * pulled since the edge was hit, using a Scroller with an overshoot interpolator. Release or
 * cancel animates the offset back to zero.
 */
package com.uc.vmlite.widgets.overscroll;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.OvershootInterpolator;
import android.widget.Scroller;

public abstract class OverScrollHelper {
    private boolean overScrolling;
    private boolean overScrollEnabled = true;
    private boolean topOverScrollEnabled = true;
    private boolean bottomOverScrollEnabled = true;

    private Scroller scroller;
    private int maxOverScroll;
    private boolean pullStarted;
    private float initialY;
    private OverScrollListener listener;
    private boolean dragging;
    private float lastTouchY;
    private int accumulatedDelta;
    private float pullStartY;

    private ViewConfiguration viewConfiguration;


    public OverScrollHelper(Context context) {
        this.scroller = new Scroller(context, new OvershootInterpolator(0.75f));
        this.viewConfiguration = ViewConfiguration.get(context);
    }

    /**
     * Applies one step of the running animation to the view, and clears overScrolling once the
     * Scroller has finished.
     */
    public void updateScroll() {
        if (this.scroller.computeScrollOffset()) {
            getScrollView().scrollTo(scroller.getCurrX(), scroller.getCurrY());
            getScrollView().postInvalidate();
        } else {
            overScrolling = false;
        }
    }

    public void setOverScrollEnabled(boolean overScrollEnabled) {
        this.overScrollEnabled = overScrollEnabled;
    }

    public void setTopOverScrollEnabled(boolean topOverScrollEnabled) {
        this.topOverScrollEnabled = topOverScrollEnabled;
    }

    public void setBottomOverScrollEnabled(boolean bottomOverScrollEnabled) {
        this.bottomOverScrollEnabled = bottomOverScrollEnabled;
    }

    protected void springBack(int startY, int endY) {
        scroller.getFinalX();
        // startY is not used. The distance is measured from where the last animation ends, so a
        // final Y of 150 and an endY of 0 give a scroll of -150.
        final int deltaY = endY - scroller.getFinalY();
        animateScrollTo(0, deltaY);
    }

    protected void animateScrollTo(int xAxis, int yAxis) {
        // Starts from the previous target rather than the current position, so each new move
        // retargets the offset without a jump.
        this.scroller.startScroll(0, scroller.getFinalY(), 0, yAxis);
        if (this.overScrolling) {
            getScrollView().invalidate();
        }
    }

    protected abstract boolean canScrollBottom(int yDelta);

    public boolean onTouch(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // initialY 0 means no start point yet; the first move records one.
                accumulatedDelta = 0;
                initialY = 0;
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                dragging = false;
                accumulatedDelta = 0;
                pullStarted = false;
                // Heads the offset back to zero from wherever the last animation was going.
                springBack(0, 0);
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                dragging = false;
                break;

            case MotionEvent.ACTION_POINTER_UP:
                dragging = false;
                break;

            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    // Every move before the drag is recognised resets the reference point, so
                    // summed travel starts where the slop was crossed.
                    lastTouchY = ev.getY();
                    pullStartY = 0f;
                    pullStarted = false;
                    dragging = isDragBeyondSlop(ev);
                } else {
                    // dragging: accumulate the movement and over-scroll the view once an edge is reached
                    initialY = 0;
                    // Positive when the finger moves up.
                    final int deltaY = (int) (lastTouchY - ev.getY());
                    accumulatedDelta += deltaY;
                    lastTouchY = ev.getY();

                    overScrolling = tryOverScroll(accumulatedDelta);

                    if (overScrolling) {
                        if (!pullStarted) {
                            pullStarted = true;
                            // The offset is measured from where the edge was first reached, not
                            // from the down position.
                            pullStartY = lastTouchY;
                        }

                        final int overScrollAdjust = (int) (pullStartY - ev.getY());
                        applyOverScroll(overScrollAdjust);
                    }
                }
                break;
        }

        return overScrolling;
    }

    private void updateMaxOverScroll() {
        this.maxOverScroll = getOverScrollDistance();
    }

    protected abstract int getOverScrollDistance();

    private boolean isDragBeyondSlop(MotionEvent ev) {
        // Zero marks the start point as unset, so a move at exactly y 0 records it again instead
        // of measuring.
        if (initialY == 0) {
            initialY = ev.getY();
            return false;
        }

        return Math.abs(initialY - ev.getY()) >= this.viewConfiguration.getScaledTouchSlop();
    }

    private boolean tryOverScroll(final int yDelta) {
        if (!overScrollEnabled) {
            return false;
        }
        // The top edge is checked first. The listener fires on every move that stays at an edge,
        // not only the first.
        if (topOverScrollEnabled && canScrollTop(yDelta)) {
            if (this.listener != null) {
                this.listener.onOverScrollTop();
            }
            return true;
        } else if (bottomOverScrollEnabled && canScrollBottom(yDelta)) {
            if (this.listener != null) {
                this.listener.onOverScrollBottom();
            }
            return true;
        }

        return false;

    }

    private void applyOverScroll(final int deltaY) {
        // Read lazily because the view may not be measured when the helper is built; a result of 0
        // is read again on the next pull.
        if (maxOverScroll == 0) {
            this.updateMaxOverScroll();
        }

        int mAdjustedDelta = deltaY;
        if (Math.abs(deltaY) > this.maxOverScroll) {
            // clamp to the maximum over-scroll distance
            if (deltaY < 0) {
                mAdjustedDelta = -maxOverScroll;
            } else {
                mAdjustedDelta = maxOverScroll;
            }
        }

        // With a maximum of 1250, a 300 px upward pull gives an offset of 150. A 3000 px downward
        // pull is capped to -1250 and gives -625.
        springBack(0, mAdjustedDelta / 2);
    }

    public void setOverScrollListener(OverScrollListener listener) {
        this.listener = listener;
    }

    protected abstract View getScrollView();

    protected abstract boolean canScrollTop(int yDelta);
}
