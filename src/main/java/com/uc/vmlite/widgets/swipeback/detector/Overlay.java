/*
 * Contract for a layer that swipe effects paint onto a canvas and notify when a swipe starts and
 * ends.
 */
package com.uc.vmlite.widgets.swipeback.detector;

import android.graphics.Canvas;

public interface Overlay {

    void onSwipeStart();

    void onSwipeEnd();

    void draw(Canvas canvas);

    boolean isActive();

}
