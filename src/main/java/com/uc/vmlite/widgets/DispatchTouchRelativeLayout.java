/*
 * Hands each MotionEvent to an optional listener first and then dispatches it as usual, so the
 * listener sees every event of a gesture, including events a child goes on to consume.
 */
package com.uc.vmlite.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * RelativeLayout that reports every touch event reaching it, before its children see it.
 */
public class DispatchTouchRelativeLayout extends RelativeLayout {

    public interface OnDispatchTouchListener {
        void onDispatchTouch(MotionEvent event);
    }

    private OnDispatchTouchListener dispatchTouchListener;

    public DispatchTouchRelativeLayout(Context context) {
        super(context);
    }

    public DispatchTouchRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDispatchTouchListener(OnDispatchTouchListener listener) {
        this.dispatchTouchListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The listener only observes: the result still comes from super, so it cannot stop or take
        // the event; setting null turns it off.
        if (dispatchTouchListener != null) {
            dispatchTouchListener.onDispatchTouch(event);
        }
        return super.dispatchTouchEvent(event);
    }
}
