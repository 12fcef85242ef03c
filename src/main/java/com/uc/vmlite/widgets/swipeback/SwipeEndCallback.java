/*
 * Action run when a swipe-back ends; by default the layout finishes its activity.
 */
package com.uc.vmlite.widgets.swipeback;

public interface SwipeEndCallback {
    void onEnd();
}
