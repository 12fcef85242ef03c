/*
 * Gives OverScrollHelper list-specific checks: whether an AbsListView is resting at its first or
 * last item, and how far it may be pulled.
 */
package com.uc.vmlite.widgets.overscroll;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;

public class ListViewOverScrollHelper extends OverScrollHelper {

    private AbsListView listView;

    public ListViewOverScrollHelper(Context context, AbsListView listView) {
        super(context);
        this.listView = listView;
        // Turns off the list's own fading edge and overscroll glow, so only the helper's offset
        // shows.
        this.listView.setFadingEdgeLength(0);
        this.listView.setOverScrollMode(View.OVER_SCROLL_NEVER);

    }

    @Override
    protected View getScrollView() {
        return this.listView;
    }

    @Override
    protected boolean canScrollTop(int yDelta) {
        final int itemCount = this.listView.getCount();
        if (itemCount == 0) {
            return true; // an empty list is fully scrolled
        }

        final int firstVisible = listView.getFirstVisiblePosition();
        final View firstVisibleChild = listView.getChildAt(0);
        // yDelta is summed finger travel and is negative when the finger moves down. Pulling down
        // counts only while item 0 is fully shown below the top padding.
        return yDelta < 0
                && firstVisible == 0
                && firstVisibleChild.getTop() >= listView.getPaddingTop();
    }

    @Override
    protected boolean canScrollBottom(int yDelta) {
        final int itemCount = this.listView.getCount();
        if (itemCount == 0) {
            return true;  // an empty list is fully scrolled
        }

        final int firstVisible = listView.getFirstVisiblePosition();
        final int lastPosition = listView.getLastVisiblePosition();
        // Child indices start at the first visible position, so this is the last visible child.
        final View lastVisibleChild = listView.getChildAt(lastPosition
                - firstVisible);
        return yDelta > 0
                && lastPosition == listView.getCount() - 1
                && lastVisibleChild.getBottom() <= listView.getHeight();
    }

    @Override
    protected int getOverScrollDistance() {
        // The integer division runs first. A height of 1000 gives 250 * 5 = 1250, and a height
        // under 4 gives 0.
        return getScrollView().getMeasuredHeight() / 4 * 5;
    }


}
