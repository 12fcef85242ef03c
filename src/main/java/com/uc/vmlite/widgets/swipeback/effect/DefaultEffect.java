/*
 * Leaves the page untouched during move, release and cancel, and paints the overlay only while the
 * page view is not visible.
 */
package com.uc.vmlite.widgets.swipeback.effect;

import android.graphics.Canvas;
import android.view.View;

import com.uc.vmlite.widgets.swipeback.SwipeBackLayout;

public class DefaultEffect extends SwipeEffect {

    public DefaultEffect(SwipeBackLayout layout) {
        super(layout);
    }

    @Override
    public void onSwipeMove(int dx, int dy) {

    }

    @Override
    public void draw(Canvas canvas) {
        // Page is still shown, so nothing is painted over it.
        if (getLayout().getChildAt(0).getVisibility() == View.VISIBLE) {
            return;
        }

        getOverlay().draw(canvas);
    }

    @Override
    public void onRelease(boolean fastVelocity) {

    }

    @Override
    public void onCancel() {

    }
}
