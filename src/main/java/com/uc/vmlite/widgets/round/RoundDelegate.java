/*
 * Helper contract: init reads attributes, then attachToView installs a state-dependent background;
 * setRounded adjusts corners afterwards.
 */
package com.uc.vmlite.widgets.round;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public interface RoundDelegate {

    void init(Context context, AttributeSet attrs, int defStyle);

    void attachToView(View view);

    void setRounded(boolean roundedRect, int h);

    boolean isRounded();
}
