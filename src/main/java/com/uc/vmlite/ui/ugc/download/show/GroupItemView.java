/*
 * Builds a 32dp group header in code: a bold title on the left and a bold source button on the
 * right, both vertically centred, over the group background colour. Every constructor runs the
 * same setup, so the view works whether made directly, as the list adapter does, or from a layout.
 * The source button starts hidden; showSourceButton reveals it with an arrow on its right, and its
 * click listener is set separately.
 */
package com.uc.vmlite.ui.ugc.download.show;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.uc.vmlite.R;
import com.uc.vmlite.language.widget.TextView;
import com.uc.vmlite.utils.DeviceUtils;

public class GroupItemView extends RelativeLayout {

    private TextView titleView;
    private TextView sourceButton;

    public GroupItemView(Context context) {
        super(context);
        initViews();
    }

    public GroupItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public GroupItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        titleView = new TextView(getContext());
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        // The size is passed in pixels because getDimension already converts the sp dimension to
        // pixels.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.general_text_size_14sp));
        titleView.setTextColor(getResources().getColor(R.color.app_black));
        titleView.getPaint().setFakeBoldText(true);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.leftMargin = (int) getContext().getResources().getDimension(R.dimen.general_size_16dp);
        params.addRule(ALIGN_PARENT_LEFT);
        params.addRule(CENTER_VERTICAL);
        addView(titleView, params);

        sourceButton = new TextView(getContext());
        sourceButton.setText(getResources().getString(R.string.download_source_entry));
        sourceButton.setGravity(Gravity.CENTER_VERTICAL);
        sourceButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.general_text_size_14sp));
        sourceButton.setTextColor(getResources().getColor(R.color.app_black));
        sourceButton.getPaint().setFakeBoldText(true);
        LayoutParams params1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params1.leftMargin = (int) getContext().getResources().getDimension(R.dimen.general_size_16dp);
        params1.rightMargin = (int) getContext().getResources().getDimension(R.dimen.general_size_8dp);
        params1.addRule(ALIGN_PARENT_RIGHT);
        params1.addRule(CENTER_VERTICAL);
        addView(sourceButton, params1);

        int h = (int) getResources().getDimension(R.dimen.general_size_32dp);
        // Sets its own layout params to fix the height at 32dp; the list adapter does not give
        // group rows any of its own.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h));
        setBackgroundColor(getResources().getColor(R.color.download_group_bg));

        // Hidden after setup, so a header shows only its title until showSourceButton is called.
        sourceButton.setVisibility(GONE);
    }

    public void setData(String data) {
        titleView.setText(data);
    }

    public String getText() {
        return titleView.getText().toString();
    }

    /**
     * The padding and arrow drawable are applied again on each call; hideSourceButton only hides
     * the button and leaves them in place.
     */
    public void showSourceButton() {
        sourceButton.setVisibility(VISIBLE);

        sourceButton.setCompoundDrawablePadding(DeviceUtils.dpToPx(4, getContext()));
        Drawable right = getResources().getDrawable(R.drawable.download_source_arrow);
        sourceButton.setCompoundDrawablesWithIntrinsicBounds(null, null, right, null);
    }

    public void hideSourceButton() {
        sourceButton.setVisibility(GONE);
    }

    public void setSourceButtonClickListener(View.OnClickListener listener) {
        sourceButton.setOnClickListener(listener);
    }
}
