/*
 * The letter header row of the country list: a 24dp strip in the divider colour, with the index
 * key in bold 16sp text indented 24dp.
 */
package com.uc.vmlite.ui.me.profile;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.uc.vmlite.R;
import com.uc.vmlite.entity.Country;

public class IndexItem extends LinearLayout {

    private TextView textView;

    public IndexItem(Context context) {
        this(context, null);
    }

    public IndexItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndexItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);

        // Setting RecyclerView.LayoutParams on the view itself gives the row full width and a 24dp
        // height when the list attaches it.
        setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                context.getResources().getDimensionPixelSize(R.dimen.general_size_24dp)));

        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setTextColor(context.getResources().getColor(R.color.app_black));
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        // The background goes on the layout rather than the text, so the whole strip is tinted.
        setBackgroundColor(context.getResources().getColor(R.color.divider_color));
        textView.setPadding(context.getResources().getDimensionPixelSize(R.dimen.general_size_24dp), 0, 0, 0);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams textParams = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                context.getResources().getDimensionPixelSize(R.dimen.general_size_24dp));
        addView(textView, textParams);
    }

    public void bind(Country country) {
        // A null index shows an empty strip rather than the text "null".
        textView.setText(country.index != null ? country.index : "");
    }
}
