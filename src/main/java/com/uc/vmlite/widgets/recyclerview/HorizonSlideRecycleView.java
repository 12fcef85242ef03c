/*
 * A RecyclerView that, once enableSlide is called, snaps a child to a fixed offset from the left
 * edge when scrolling stops and then reports that child. Touch timing and scroll state changes set
 * pendingSlide. On the next idle state it picks the child whose left edge is nearest x 0 and
 * derives that child's offset from its adapter position and slideDistance. It then smooth-scrolls
 * the child into place before calling the listener.
 */
package com.uc.vmlite.widgets.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 横向滑动，居中就选择效果
 */

public class HorizonSlideRecycleView extends RecyclerView {

    private boolean slideEnabled = false;
    private int slideDistance;

    private boolean pendingSlide = false;
    private boolean userDragging = false;
    private long lastTouchTime = 0;
    private int scrollState;
    private OnSlideSelectListener centerListener;

    private int alignOffset;

    public HorizonSlideRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizonSlideRecycleView(Context context) {
        this(context, null);
    }

    public void enableSlide(int distance, OnSlideSelectListener listener) {
        this.slideEnabled = true;
        this.slideDistance = distance;
        this.centerListener = listener;
        // Removing first keeps repeated enableSlide calls from registering the listener twice.
        removeOnScrollListener(scrollListener);
        addOnScrollListener(scrollListener);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!slideEnabled) {
            return super.dispatchTouchEvent(ev);
        }
        long now = System.currentTimeMillis();
        // Two events less than 20 ms apart, during a drag that follows an earlier settle, mark the
        // list for snapping.
        if (userDragging && scrollState == RecyclerView.SCROLL_STATE_DRAGGING && now - lastTouchTime < 20) {
            this.pendingSlide = true;
        }
        this.lastTouchTime = now;
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (!slideEnabled) {
            return super.onInterceptTouchEvent(e);
        }
        return super.onInterceptTouchEvent(e);
    }

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // A drag that starts without an earlier settle marks a snap. A settle marks the
            // gesture for the timing check in dispatchTouchEvent.
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING && !userDragging) {
                pendingSlide = true;
            } else if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                userDragging = true;
            } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                if (pendingSlide) {
                    // getCenterView runs before alignOffset is read as the argument, so the offset
                    // used is the one computed for the chosen child.
                    HorizonSlideRecycleView.this.snapToView(getCenterView(), alignOffset);
                }
                pendingSlide = false;

                userDragging = false;
            }
            scrollState = newState;
        }
    };

    private int downX = 0;
    private int downY = 0;

    private View findNearestChild(int foreOffset) {
        if (getChildCount() <= 0) {
            return null;
        }

        // x of the child nearest to the left edge
        int closest = 9999;
        View view = null;
        int widthPixels = getChildAt(0).getMeasuredWidth();

        int limitOffset = foreOffset;

        // Keeps the child whose left edge is closest to x 0. The starting distance is 9999, so a
        // child farther away than that is never chosen.
        for (int i = 0, count = getChildCount(); i < count; i++) {
            final View child = getChildAt(i);
            int left = (int) child.getX();
            if (Math.abs(left) < Math.abs(closest)) {
                closest = left;
                view = child;
            }

            if (i == count - 1) {
                // Uses the first child's width for the last child. From getCenterView the limit is
                // the view width: with a width of 1080, a last child at 700 that is 300 wide ends
                // at 1000 and wins.
                if (left + widthPixels < limitOffset * 2) {
                    // the last child ends before twice the given offset, so it is selected
                    view = child;
                }
            }
        }

        /*
         * adapter position <= 0: align at 4 * slideDistance, otherwise at slideDistance
         */
        if (view != null) {
            // Position 0 or NO_POSITION sits four times further in, so with slideDistance 20 the
            // first item lands at x 80 and the others at x 20.
            if (getChildAdapterPosition(view) <= 0) {
                alignOffset = 4 * slideDistance;
            } else {
                alignOffset = slideDistance;
            }
        }
        return view;
    }

    private View getCenterView() {
        return findNearestChild(getMeasuredWidth() / 2);
    }

    private void snapToView(View view, final int maxDistance) {
        if (view != null) {
            stopScroll();
            // A child at x 150 with an offset of 20 gives dx 130, so the content scrolls left
            // until the child sits at x 20.
            final int dx = getViewOffset(view) - maxDistance;

            if (dx != 0) {
                smoothScrollBy(dx, 0);
            }
        }

        // Called even when view is null, which happens when there are no children.
        if (centerListener != null) {
            centerListener.onCenterViewSelected(view);
        }
    }

    private int getViewOffset(View view) {
        // The child's left edge including translation, minus the child's own content scroll.
        return (int) view.getX() - view.getScrollX();
    }


    public interface OnSlideSelectListener {
        void onCenterViewSelected(View view);
    }
}
