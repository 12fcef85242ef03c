/*
 * A country row: a 40dp label showing "name(code)" above a thin divider, with both inset 24dp from
 * the left. Taps on the label report the Country bound to the row to the listener given at bind
 * time.
 */
package com.uc.vmlite.ui.me.profile;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.uc.vmlite.R;
import com.uc.vmlite.entity.Country;

public class CountryItem extends LinearLayout {

    private TextView textView;
    private Country country;
    /**
     * Both fields are replaced on each bind, so a recycled row always reports the country it
     * currently shows.
     */
    private CountryAdapter.CountryClickListener listener;

    public CountryItem(Context context) {
        this(context, null);
    }

    public CountryItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountryItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(LinearLayout.VERTICAL);

        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setTextColor(context.getResources().getColor(R.color.app_black));
        int padding = context.getResources().getDimensionPixelSize(R.dimen.general_size_24dp);
        textView.setPadding(padding, 0, 0, 0);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams textParams = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                context.getResources().getDimensionPixelSize(R.dimen.general_size_40dp));
        addView(textView, textParams);

        // 分割线
        View dividerLine = new View(context);
        dividerLine.setBackgroundColor(context.getResources().getColor(R.color.app_divider_color));
        LayoutParams linesParams = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                context.getResources().getDimensionPixelSize(R.dimen.general_divider_line_height));

        // Matches the text padding so the divider starts under the text; the extra right margin
        // keeps it off the opposite edge.
        linesParams.leftMargin = padding;
        linesParams.rightMargin = padding;
        addView(dividerLine, linesParams);

        // Only the label is clickable, not the divider; with no listener bound, a tap does
        // nothing.
        textView.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                if (listener != null) {
                    listener.onCountrySelected(country);
                }
            }
        });
    }

    public void bind(Country country, CountryAdapter.CountryClickListener listener) {
        this.country = country;
        this.listener = listener;
        // For name "India" and code "91" the label reads "India(91)"; a null field prints as
        // "null" through string concatenation.
        textView.setText(country.name + "(" + country.code + ")");
    }
}
