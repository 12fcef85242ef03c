/*
 * A horizontal follow toggle built from an inflated icon and gradient text, whose look and width
 * follow a single following flag. setFollowState stores the flag and calls updateState, which
 * swaps icon, label, text colours and border background and resizes the view to 90 dp when
 * following or 72 dp otherwise. The setters let callers override icon, text size, text and colours
 * between state changes, but the next updateState resets icon, text and colours again.
 */
package com.uc.vmlite.widgets.round;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.uc.vmlite.R;
import com.uc.vmlite.utils.DeviceUtils;
import com.uc.vmlite.widgets.GradientColorTextView;

public class FollowButton extends LinearLayout {
    private GradientColorTextView textView;
    private ImageView iconView;

    private boolean following;

    private int followingWidth, followWidth;


    public FollowButton(Context context) {
        this(context, null);
    }

    public FollowButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FollowButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        inflate(context, R.layout.view_follow, this);

        setWillNotDraw(false);

        // Both widths are converted to pixels once here; updateState writes one of them into the
        // layout params.
        followWidth = DeviceUtils.dpToPx(72, context);
        followingWidth = DeviceUtils.dpToPx(90, context);

        iconView = (ImageView) findViewById(R.id.follow_plus);
        textView = (GradientColorTextView) findViewById(R.id.follow_tv);
        textView.setActive(false);
    }

    public void setIconImgRes(int drawableResid) {
        iconView.setImageResource(drawableResid);
    }

    public void setTextSize(int sizeDp) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizeDp);
    }

    public void setColors(int startColor, int endColor) {
        textView.setGradientColors(startColor, endColor);
    }

    public void setText(int resId) {
        textView.setText(getResources().getString(resId));
    }

    public void setText(String str) {
        textView.setText(str);
    }

    public void setFollowState(boolean state) {
        this.following = state;
        updateState();
    }

    public boolean getFollowState() {
        return this.following;
    }

    /**
     * Needs existing layout params, such as those given when the view is added to a parent, since
     * it edits them in place and reassigns them so the new width takes effect in a fresh layout.
     */
    public void updateState() {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (following) {
            iconView.setImageResource(R.drawable.userinfo_followed);
            textView.setText(R.string.follow_following);
            // Start and end are the same colour resource, so the label shows a flat colour.
            setColors(R.color.app_black, R.color.app_black);
            setBackgroundResource(R.drawable.shape_follow_button_border_following);

            layoutParams.width= followingWidth;
        } else {
            iconView.setImageResource(R.drawable.userinfo_follow);
            textView.setText(R.string.follow);
            setColors(R.color.app_red, R.color.app_red);
            setBackgroundResource(R.drawable.shape_follow_button_border);

            layoutParams.width= followWidth;

        }

        setLayoutParams(layoutParams);
    }

}
