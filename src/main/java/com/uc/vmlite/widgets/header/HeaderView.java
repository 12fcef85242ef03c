/*
 * Builds a page title bar in code as three children of one frame. The back image sits at the
 * start, the single-line title is centered, and the right container sits at the end. Callers set
 * the title, the back listener and the right part through the public methods. Subclasses reach the
 * right container through getRightContainer.
 */
package com.uc.vmlite.widgets.header;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.uc.vmlite.R;

/**
 * Title bar of a page: a back button on the left, the title in the middle and an optional right
 * part inflated from a layout, whose views are then found through this view's findViewById.
 */
public class HeaderView extends FrameLayout {

    private final ImageView backView;
    private final TextView titleView;
    private final FrameLayout rightContainer;

    public HeaderView(Context context) {
        this(context, null);
    }

    public HeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // At least 48dp, the same as the back button's width.
        setMinimumHeight((int) (48 * density));
        // A background given in XML or a style is kept; white applies only when there is none.
        if (getBackground() == null) {
            setBackgroundColor(Color.WHITE);
        }

        backView = new ImageView(context);
        backView.setImageResource(R.drawable.header_back);
        backView.setScaleType(ImageView.ScaleType.CENTER);
        // A 48dp-wide touch area that spans the bar's full height.
        addView(backView, new LayoutParams((int) (48 * density), LayoutParams.MATCH_PARENT, Gravity.START | Gravity.CENTER_VERTICAL));

        titleView = new TextView(context);
        // The fixed id lets findViewById(R.id.title_tv) reach the title from outside.
        titleView.setId(R.id.title_tv);
        titleView.setTextColor(getResources().getColor(R.color.app_black));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        titleView.setGravity(Gravity.CENTER);
        titleView.setSingleLine();
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        // 56dp side margins keep the centered title 8dp clear of the 48dp back button; longer
        // titles end in an ellipsis.
        int side = (int) (56 * density);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        titleParams.leftMargin = side;
        titleParams.rightMargin = side;
        addView(titleView, titleParams);

        rightContainer = new FrameLayout(context);
        addView(rightContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.END | Gravity.CENTER_VERTICAL));
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitleRes(int titleRes) {
        titleView.setText(titleRes);
    }

    public TextView getTitleTextView() {
        return titleView;
    }

    public void setBackClickListener(OnClickListener listener) {
        backView.setOnClickListener(listener);
    }

    /** Replaces the right part with the given layout and shows it. */
    public void setRightLayout(int layoutRes) {
        rightContainer.removeAllViews();
        // Attaching to the container lets this view's findViewById find the inflated children.
        LayoutInflater.from(getContext()).inflate(layoutRes, rightContainer, true);
        rightContainer.setVisibility(VISIBLE);
    }

    public void hideRightLayout() {
        // GONE takes no space; the next setRightLayout shows the container again.
        rightContainer.setVisibility(GONE);
    }

    protected FrameLayout getRightContainer() {
        return rightContainer;
    }
}
