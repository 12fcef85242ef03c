/*
 * A ViewPager whose page swiping can be switched off, and is off by default.
 */
package com.uc.vmlite.ui.ugc.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ViewPagerSlide extends ViewPager {

    private boolean forbidSlide = true;

    public ViewPagerSlide(Context context) {
        super(context);
    }

    public ViewPagerSlide(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setForbidSlide(boolean forbidSlide) {
        this.forbidSlide = forbidSlide;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While swiping is forbidden, not intercepting leaves touches to the page's children.
        return forbidSlide ? false : super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning true consumes touches that reach the pager itself, so they neither swipe it
        // nor pass to its parent.
        return forbidSlide ? true : super.onTouchEvent(ev);
    }


}
