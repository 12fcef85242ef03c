/*
 * A RelativeLayout that is always as tall as it is wide.
 */
package com.uc.vmlite.business.localvideos;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareRelativeLayout extends RelativeLayout{
    public SquareRelativeLayout(Context context) {
        super(context);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing the width spec as the height spec makes the height follow the width. For
        // example, a 120px-wide grid cell becomes 120px tall, whatever height its layout params
        // ask for.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
