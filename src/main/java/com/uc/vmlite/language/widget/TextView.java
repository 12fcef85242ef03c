/*
 * Platform text view that localizes its text through LocalizedTextHelper, like the button, and in
 * onDraw shifts the canvas so that a left compound drawable and the text sit together as one
 * horizontally centered block.
 */
package com.uc.vmlite.language.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.uc.vmlite.language.LocalizedTextHelper;

public class TextView extends android.widget.TextView {
    LocalizedTextHelper languageHelper;

    public TextView(Context context) {
        this(context, null);
    }

    public TextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLanguage(attrs);
    }

    private void initLanguage(AttributeSet attr){
        languageHelper = new LocalizedTextHelper();
        languageHelper.applyAttributes(this, attr);
    }

    public void setTextById(int resId) {
        languageHelper.setText(resId);
    }

    public void setTextWithString(String text) {
        languageHelper.setText(text);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        Drawable[] drawables = getCompoundDrawables();
        // getCompoundDrawables returns the drawables in left, top, right, bottom order, so index 0
        // is the left drawable.
        Drawable drawableLeft = drawables[0];

        // Center the left drawable together with the text horizontally
        if (drawableLeft != null) {
            float textWidth = getPaint().measureText(getText().toString());
            int drawablePadding = getCompoundDrawablePadding();
            int drawableWidth = drawableLeft.getIntrinsicWidth();
            float bodyWidth = textWidth + drawableWidth + drawablePadding;
            // Example: a 300 px wide view with 100 px of text, a 24 px drawable and 8 px of
            // padding gives a 132 px body, so drawing shifts right by 84 px; measureText treats
            // the whole text as a single line.
            canvas.translate((getWidth() - bodyWidth) / 2, 0);
        }
        super.onDraw(canvas);
    }
}
