/*
 * Acts as a LinearLayout that reports every touch event as consumed, even when neither its
 * children nor the layout handled it.
 */
package com.uc.vmlite.ui.ugc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class HandleTouchLinearLayout extends LinearLayout {

    public HandleTouchLinearLayout(Context context) {
        super(context);
    }

    public HandleTouchLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HandleTouchLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean ret = super.dispatchTouchEvent(ev);
        // Returning true for an unhandled ACTION_DOWN makes this layout the gesture's target, so
        // it keeps receiving the rest of the gesture and the parent's own onTouchEvent never sees
        // it.
        if(!ret){
            return true;
        }
        return ret;
    }
}
