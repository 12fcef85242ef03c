/*
 * A TextView whose background is the delegate's state-dependent gradient; the corner radius stays
 * the rtv_radius value, as this class never calls setRounded.
 */
package com.uc.vmlite.widgets.round;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class RoundTextView extends TextView {

    private RoundDelegate delegate;

    public RoundTextView(Context context) {
        this(context, null);
    }

    public RoundTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDelegate(context, attrs, defStyle);
    }

    /**
     * Called from the three-argument constructor after the superclass one has set any XML
     * background.
     */
    public void initDelegate(Context context, AttributeSet attrs, int defStyle) {
        delegate = new RoundDelegateImpl();
        delegate.init(context, attrs, defStyle);
        delegate.attachToView(this);
    }
}
