/*
 * Keeps a TextView's text and hint tied to resource ids so they are reloaded whenever
 * LanguageManager announces a language change. applyAttributes must run first: it stores the view,
 * reads ids from the layout attributes and registers the helper.
 */
package com.uc.vmlite.language;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class LocalizedTextHelper implements LanguageListener {

    private TextView textView;
    private int textResId;
    private int hintResId;
    private int arrayResId;
    private int arrayIndex;
    private Context context;

    public void applyAttributes(TextView view, AttributeSet attrs) {
        textView = view;
        context = view.getContext();
        if (attrs != null) {
            // Resource references come as "@<id>"; the id follows the first character
            String textStr = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "text");
            // An id reference such as "@2131755123" parses to 2131755123; literal text fails to
            // parse and leaves the id at 0.
            if (textStr != null && textStr.length() >= 2) {
                try {
                    textResId = Integer.parseInt(textStr.substring(1));
                } catch (NumberFormatException e) {
                }
            }
            String hintStr = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "hint");
            if (hintStr != null && hintStr.length() >= 2) {
                try {
                    hintResId = Integer.parseInt(hintStr.substring(1));
                } catch (NumberFormatException e) {
                }
            }
        }
        // Registration is weak, so the helper is notified only while something else holds it.
        LanguageManager.getInstance().addListener(this);
    }

    public void setText(int textResId) {
        this.textResId = textResId;
        textView.setText(textResId);
    }

    public void setText(String str) {
        // Clearing the id stops a later language change from replacing this literal string.
        textResId = 0;
        textView.setText(str);
    }

    @Override
    public void onLanguageChanged() {
        try {
            // A text id takes priority over the array; any exception, such as an out-of-range
            // arrayIndex, is swallowed.
            if (textResId > 0) {
                textView.setText(textResId);
            } else if (arrayResId > 0) {
                String[] array = context.getResources().getStringArray(arrayResId);
                textView.setText(array[arrayIndex]);
            }
            if (hintResId > 0) {
                textView.setHint(hintResId);
            }
        } catch (Exception ignore) {
        }
    }

}
