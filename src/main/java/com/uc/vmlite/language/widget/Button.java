/*
 * Extends the platform button so its label goes through LocalizedTextHelper, which reads the
 * layout attributes once at construction and later receives text set by resource id or by string.
 */
package com.uc.vmlite.language.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.uc.vmlite.language.LocalizedTextHelper;

public class Button extends android.widget.Button {

    LocalizedTextHelper languageHelper;

    /**
     * The shorter constructors chain into the three-argument one, so the helper is created on
     * every construction path.
     */
    public Button(Context context) {
        this(context, null);
    }

    public Button(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Button(Context context, AttributeSet attrs, int defStyle) {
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

}
