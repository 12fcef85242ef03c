/*
 * A LinearLayout whose background is the delegate's state-dependent gradient, with capsule corners
 * when the rtv_rounded attribute is true.
 */
package com.uc.vmlite.widgets.round;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class RoundLinearLayout extends LinearLayout {

    protected RoundDelegate delegate;

    public RoundLinearLayout(Context context) {
        this(context, null);
    }

    public RoundLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Runs after the superclass constructor, so the delegate sees and replaces any background
        // already set from XML.
        initDelegate(context, attrs, defStyle);
    }

    protected void initDelegate(Context context, AttributeSet attrs, int defStyle) {
        delegate = new RoundDelegateImpl();
        delegate.init(context, attrs, defStyle);
        delegate.attachToView(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (delegate != null) {
            // Reapplies the stored flag with each new measured height, so a rounded layout 40 px
            // tall gets a 20 px radius.
            delegate.setRounded(delegate.isRounded(), getMeasuredHeight());
        }
    }
}
