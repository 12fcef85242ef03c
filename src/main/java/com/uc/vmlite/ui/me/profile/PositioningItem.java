/*
 * The header row for the current selection: a fixed hint label from the me_profile_positioning
 * string, with the selected country below it in bold as "name(code)". Both texts wrap their
 * content and share a 24dp left inset. The hint has 16dp above it and 18dp below, and the name has
 * 18dp below.
 */
package com.uc.vmlite.ui.me.profile;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.uc.vmlite.R;
import com.uc.vmlite.entity.Country;

public class PositioningItem extends LinearLayout {

    private TextView textView;

    public PositioningItem(Context context) {
        this(context, null);
    }

    public PositioningItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PositioningItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);

        TextView namePositioning = new TextView(context);
        // The hint is set once here, and bind changes only the second line.
        namePositioning.setText(context.getString(R.string.me_profile_positioning));
        namePositioning.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        namePositioning.setTextColor(context.getResources().getColor(R.color.app_black_50_p));

        LayoutParams hintParams = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The spacing comes from margins rather than padding, so the row's height is the two text
        // heights plus 16dp, 18dp and 18dp.
        hintParams.topMargin = context.getResources().getDimensionPixelSize(R.dimen.general_size_16dp);
        hintParams.leftMargin = context.getResources().getDimensionPixelSize(R.dimen.general_size_24dp);
        hintParams.bottomMargin = context.getResources().getDimensionPixelSize(R.dimen.general_size_18dp);
        addView(namePositioning, hintParams);

        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setTextColor(context.getResources().getColor(R.color.app_black));
        textView.setTypeface(Typeface.DEFAULT_BOLD);

        LayoutParams textParams = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams.leftMargin = context.getResources().getDimensionPixelSize(R.dimen.general_size_24dp);
        textParams.bottomMargin = context.getResources().getDimensionPixelSize(R.dimen.general_size_18dp);
        addView(textView, textParams);
    }

    public void bind(Country country) {
        // For a selection named "India" with code "91" this reads "India(91)", the same format as
        // the country rows.
        textView.setText(country.name + "(" + country.code + ")");
    }
}
