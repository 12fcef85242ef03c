/*
 * Classifies each touch gesture on the detail page and decides whether to consume it or pass it to
 * the TouchDelegate2. Down resets the per-gesture state and is always forwarded. A long, flat
 * leftward drag becomes a fling that is consumed, while vertical movement past the touch slop
 * becomes a scroll that is forwarded. On release, a quick rightward swipe sends event 5 along the
 * chain and slides the parallax back layout to finish the activity, and the end of a fling sends
 * event 6. cancel() swallows the rest of the current gesture until the next down.
 */
package com.uc.vmlite.ui.ugc.videodetail;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.uc.vmlite.R;
import com.uc.vmlite.parallaxbacklayout.ParallaxHelper;
import com.uc.vmlite.ui.ugc.videodetail.chain.ChainData;
import com.uc.vmlite.ui.ugc.videodetail.chain.ChainNode;

class VideoDetailSwipeHelper {
    private float downX = 0, downY = 0;
    /**
     * This default only applies until the constructor replaces it with the dimension resource.
     */
    private int flingDistance = 120;//默认
    private int touchSlop;
    private long downTime;
    private ChainNode listener;
    private TouchDelegate2 touchDelegate;
    private boolean scrolling = false;
    private boolean flinging = false;
    private boolean cancelled = false;
    private boolean touchActive = false;
    private Context context;

     VideoDetailSwipeHelper(Context ctx, ChainNode listener, TouchDelegate2 touchDelegate) {

        flingDistance = ctx.getResources().getDimensionPixelSize(R.dimen.video_detail_fling_left_distance);
        this.listener = listener;
        this.context = ctx;
        touchSlop = ViewConfiguration.get(ctx).getScaledTouchSlop();
        this.touchDelegate = touchDelegate;
    }

    boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downTime = System.currentTimeMillis();
                downX = event.getX();
                downY = event.getY();
                cancelled = false;
                scrolling = false;
                flinging = false;
                touchActive = true;
                // Forwarding every down lets the delegate see the start of the gesture even if
                // later moves are consumed here.
                return touchDelegate.dispatchTouch(event);
            case MotionEvent.ACTION_MOVE:
                // After cancel(), moves and the up are consumed without being forwarded until the
                // next down resets the flag.
                if (cancelled) return true;
                if (flinging) {
                    return true;
                }
                // The fling test runs before the scroll check, so a scroll that becomes a long
                // leftward drag switches to fling and stops forwarding moves.
                if (isHorizontalFling(event)) {
                    flinging = true;
                    return true;
                } else if (scrolling) {
                    return touchDelegate.dispatchTouch(event);
                }
                if (isVerticalScroll(event)) {
                    scrolling = true;
                    flinging = false;
                    return touchDelegate.dispatchTouch(event);
                }
                // Moves that are neither a fling nor past the slop are consumed and never
                // forwarded.
                return true;
            case MotionEvent.ACTION_CANCEL:
                touchActive = false;
                // Cancel is forwarded even after cancel(), so the delegate can always reset.
                return touchDelegate.dispatchTouch(event);
            case MotionEvent.ACTION_UP:
                touchActive = false;
                if (cancelled) return true;
                // Example with flingDistance 120: down at (100,500) and up at (300,540) within 300
                // ms gives dx 200 ≥ 120 and |dy| 40 < 0.577 × 200 = 115.4, so it counts as a back
                // swipe; only a rightward movement can pass.
                if (event.getX() - downX >= flingDistance && Math.abs(downY - event.getY()) < 0.577 * Math.abs(event.getX() - downX) && (System.currentTimeMillis() - downTime) < 300) {
                    // Without a parallax back layout the swipe is still consumed but triggers
                    // nothing.
                    if (ParallaxHelper.getParallaxBackLayout((Activity) context) != null) {
                        // parallax scroll request event
                        ChainData.create().dispatchTo(5, listener);
                        ParallaxHelper.getParallaxBackLayout((Activity) context).scrollToFinishActivity(200);
                    }
                    return true;
                }
                // Reached when an earlier move was judged a leftward fling; the up is consumed
                // rather than forwarded.
                if (flinging) {
                    // fling reset event
                    ChainData.create().dispatchTo(6, listener);
                    return true;
                }
                return touchDelegate.dispatchTouch(event);
        }
        return touchDelegate.dispatchTouch(event);
    }

    private boolean isVerticalScroll(MotionEvent event) {
        return Math.abs(event.getY() - downY) > touchSlop;
    }

    private boolean isHorizontalFling(MotionEvent event) {
        // Example: downX 400 and x 250 with flingDistance 120 gives a leftward distance of 150 ≥
        // 120, and the vertical drift must stay below 0.2 × 150 = 30.
        return (downX - event.getX() >= flingDistance && Math.abs(downY - event.getY()) < 0.2 * Math.abs(event.getX() - downX));
    }

    public boolean isScrolling() {
        // Stays true from the point a mode is chosen until the next down clears both flags.
        return flinging || scrolling;
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isTouchActive() {
        return touchActive;
    }

    public interface TouchDelegate2 {
        boolean dispatchTouch(MotionEvent ev);
    }
}
