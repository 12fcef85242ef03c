/*
 * Told each time a drag over-scrolls past the top or bottom edge.
 */
package com.uc.vmlite.widgets.overscroll;

public interface OverScrollListener {
    void onOverScrollTop();

    void onOverScrollBottom();
}
