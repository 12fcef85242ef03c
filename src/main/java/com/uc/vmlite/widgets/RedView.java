/*
 * Small bold white text badge that shows a count on a red shape with a white 1dp border.
 * setRedCount hides the badge when the count is "0"; otherwise it shows the badge and uses a
 * circle for a single character or a rounded rectangle for longer text. The padding is chosen to
 * match the shape.
 */
package com.uc.vmlite.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

@SuppressLint("AppCompatCustomView")
public class RedView extends TextView {

    private Context context;

    public RedView(Context context) {
        super(context);
        init(context);
    }

    public RedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        Typeface typeface = Typeface.defaultFromStyle(Typeface.BOLD);
        setTypeface(typeface);

    }

    public void setRedCount(int count) {
        this.setRedCount(String.valueOf(count));
    }

    /**
     * Null or empty text throws; the string is not parsed, so only exactly "0" hides the badge and
     * text such as "00" is shown as it is.
     */
    public void setRedCount(String count) {
        if (TextUtils.isEmpty(count)) {
            throw new RuntimeException("count can not null...");
        }

        if ("0".equals(count)) {
            setText(count);
            setVisibility(View.GONE);
            return;
        }
        setVisibility(View.VISIBLE);

        GradientDrawable gd = new GradientDrawable();

        // Text of two or more characters, such as "12" or "99+", gets a pill with 10dp corners and
        // 7dp/3dp padding; one character gets an oval with 6dp/2dp padding.
        if (count.length() > 1) {
            gd.setShape(GradientDrawable.RECTANGLE);
            setPadding(dpToPx(7), dpToPx(3), dpToPx(7), dpToPx(3));
            gd.setCornerRadius(dpToPx(10));
        } else {
            gd.setShape(GradientDrawable.OVAL);
            setPadding(dpToPx(6), dpToPx(2), dpToPx(6), dpToPx(2));
        }

        gd.setUseLevel(false);
        gd.setStroke(dpToPx(1), Color.WHITE);
        gd.setColor(Color.parseColor("#FFFF6060"));
        setBackgroundDrawable(gd);

        setText(count);

    }

    @Override
    public void setVisibility(int visibility) {
        // Calls the superclass only when the visibility actually changes.
        if (getVisibility() != visibility) {
            super.setVisibility(visibility);
        }

    }

    /**
     * Rounds to the nearest pixel: 10dp at density 2.75 gives 27.5 + 0.5 = 28.
     */
    private int dpToPx(float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }
}
