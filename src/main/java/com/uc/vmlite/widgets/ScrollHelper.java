package com.uc.vmlite.widgets;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ScrollView;

/**
 * Links a ScrollableLayout to the scrolling view of the page now shown below its header: it tells
 * whether that view is at its top, and hands it the fling momentum the layout has left over.
 */
public class ScrollHelper {

    /** A page whose scrolling view follows the header. */
    public interface Scrollable {
        View getScrollableView();
    }

    private Scrollable current;

    public void setCurrentScrollable(Scrollable scrollable) {
        this.current = scrollable;
    }

    public void setCurrentScrollableContainer(Scrollable scrollable) {
        setCurrentScrollable(scrollable);
    }

    private View getScrollableView() {
        return current == null ? null : current.getScrollableView();
    }

    /**
     * True while the page's view is at its top (or there is none), so vertical drags and downward
     * flings move the header instead of the page.
     */
    public boolean isActive() {
        View view = getScrollableView();
        return view == null || !view.canScrollVertically(-1);
    }

    /**
     * Continues an upward fling in the page's view. distance and duration are what the layout's
     * own fling had left; views with a fling of their own take the velocity instead.
     */
    public void onFling(int velocityY, int distance, int duration) {
        View view = getScrollableView();
        if (view instanceof RecyclerView) {
            ((RecyclerView) view).fling(0, velocityY);
        } else if (view instanceof AbsListView) {
            ((AbsListView) view).fling(velocityY);
        } else if (view instanceof ScrollView) {
            ((ScrollView) view).fling(velocityY);
        } else if (view instanceof WebView) {
            ((WebView) view).flingScroll(0, velocityY);
        } else if (view != null) {
            view.scrollBy(0, distance);
        }
    }
}
