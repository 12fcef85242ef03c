/*
 * Overlay drawn onto a host view: init runs once at construction, onSizeChanged on each resize,
 * and draw on every frame.
 */
package com.uc.vmlite.widgets.maskview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.util.AttributeSet;

public interface MaskEffect {
   void draw(Canvas canvas);

   void init(Context context, AttributeSet attrs, int defStyle);

   void onSizeChanged(Resources resources, int w, int h, int oldw, int oldh);
}
