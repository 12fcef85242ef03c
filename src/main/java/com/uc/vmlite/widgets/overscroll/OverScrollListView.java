/*
 * A ListView that hands its touch events to a ListViewOverScrollHelper and drives the helper's
 * spring animation from computeScroll; the setters forward to the helper.
 */
package com.uc.vmlite.widgets.overscroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class OverScrollListView extends ListView {

    protected ListViewOverScrollHelper helper;

    public OverScrollListView(Context context) {
        super(context);
        initHelper();
    }

    public OverScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHelper();
    }

    public OverScrollListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initHelper();
    }

    private void initHelper() {
        helper = new ListViewOverScrollHelper(getContext(), this);
    }

    @Override
    public void computeScroll() {
        // Runs on each scroll pass of the view so the helper's Scroller advances and the offset
        // animates.
        helper.updateScroll();
        super.computeScroll();
    }

    public void setOverScrollEnable(boolean isEnable) {
        helper.setOverScrollEnabled(isEnable);
    }

    public void setTopOverScrollEnable(boolean isEnable) {
        helper.setTopOverScrollEnabled(isEnable);
    }

    public void setBottomOverScrollEnable(boolean isEnable) {
        helper.setBottomOverScrollEnabled(isEnable);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While over-scrolling, moves are withheld from the list so it does not scroll as well.
        // Down, up and cancel always reach the list, so its own touch state stays consistent.
        if (helper.onTouch(ev) && ev.getAction() == MotionEvent.ACTION_MOVE) {
            return false;
        }
        return super.onTouchEvent(ev);
    }

    public void setOnOverScrollListener(OverScrollListener listener) {
        helper.setOverScrollListener(listener);
    }
}
