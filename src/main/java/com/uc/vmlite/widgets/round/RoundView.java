/*
 * A plain View whose background is the delegate's state-dependent gradient; the corner radius
 * stays the rtv_radius value, as this class never calls setRounded.
 */
package com.uc.vmlite.widgets.round;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class RoundView extends View {
    private RoundDelegate delegate;

    public RoundView(Context context) {
        this(context, null);
    }

    public RoundView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundView(Context context, AttributeSet attrs, int defStyle) {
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
