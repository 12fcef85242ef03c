/*
 * A RelativeLayout that lets an optional listener see every touch event before normal dispatch. If
 * the listener returns true the event counts as handled and goes no further; otherwise it
 * dispatches as usual.
 */
package com.uc.vmlite.ui.ugc.detailduet.videorelated.comment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class UGCBottomLayout extends RelativeLayout {

    private TouchDispatchListener mTouchListener;

    public UGCBottomLayout(Context context) {
        super(context);
    }

    public UGCBottomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UGCBottomLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnDispatchTouchEvent(TouchDispatchListener touchListener) {
        mTouchListener = touchListener;
    }

    /**
     * Overriding dispatch rather than onInterceptTouchEvent lets the listener see every event even
     * when a child would take it; returning true keeps children and this layout's own handling
     * from seeing the event.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mTouchListener != null) {
            if (mTouchListener.onInterceptTouch(ev)) {
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public interface TouchDispatchListener {
        boolean onInterceptTouch(MotionEvent event);
    }
}
