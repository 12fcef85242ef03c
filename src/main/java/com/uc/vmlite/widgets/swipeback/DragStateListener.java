/*
 * Receives drag locks: true when a swipe starts, false when it is cancelled.
 */
package com.uc.vmlite.widgets.swipeback;

/**
 * 监听滑动状态
 */
public interface DragStateListener {
    void setDragLocked(boolean locked);
}
