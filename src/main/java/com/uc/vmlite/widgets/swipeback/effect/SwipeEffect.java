/*
 * Base for swipe effects, holding the layout they act on and an optional overlay. Subclasses
 * implement the move, draw, release and cancel hooks, while start and finish forward to the
 * overlay only when one is set, so an effect without an overlay can still be driven. getTargetView
 * is read fresh from the layout on each call.
 */
package com.uc.vmlite.widgets.swipeback.effect;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import com.uc.vmlite.widgets.swipeback.SwipeBackLayout;
import com.uc.vmlite.widgets.swipeback.detector.Overlay;

/**
 * 侧滑返回效果父类.
 * 即当开始滑动/滑动中/取消/释放的时候Top View 上面展示的效果
 */

public abstract class SwipeEffect {

    private SwipeBackLayout layout;
    private Overlay overlay;

    SwipeEffect(SwipeBackLayout layout) {
        this.layout = layout;
    }

    public abstract void onSwipeMove(int dx, int dy);

    public abstract void draw(Canvas canvas);

    public abstract void onRelease(boolean fastVelocity);

    public abstract void onCancel();

    public void start() {
        if (overlay != null) {
            overlay.onSwipeStart();
        }
    }

    public void finish() {
        if (overlay != null) {
            overlay.onSwipeEnd();
        }
    }

    protected Context getContext() {
        return layout.getContext();
    }

    protected SwipeBackLayout getLayout() {
        return layout;
    }

    /**
     * The page content: the layout's first child, which finishSwipe hides once a swipe ends.
     */
    protected View getTargetView() {
        return layout.getChildAt(0);
    }

    Overlay getOverlay() {
        return overlay;
    }

    protected void invalidateLayout() {
        layout.invalidate();
    }
}
