package com.uc.vmlite.widgets;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The download progress ring: a CircleProgressbar counting whole percents, 0 to 100.
 */
public class CompletedView extends CircleProgressbar {

    public CompletedView(Context context) {
        super(context);
    }

    public CompletedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
