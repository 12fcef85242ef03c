/*
 * A follow button built on FollowView whose look is chosen by an int state: 0 and 1 hide it, 2
 * shows a filled "follow" button with icon and text, and 3 shows an outlined, icon-only "followed"
 * button. setState stores the state and repaints it. An enabled flag hides the widget in every
 * state. Two layout helpers size it either as a 32dp square or as a weighted, full-width button.
 */
package com.uc.vmlite.ui.ugc.userinfo.detailinfo;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.uc.vmlite.R;
import com.uc.vmlite.utils.DeviceUtils;
import com.uc.vmlite.widgets.round.FollowView;

public class UserFollowWidget extends FollowView {
    private boolean enabled = true;
    /**
     * Starts at 0, so a new widget is hidden until setState moves it to 2 or 3.
     */
    private int state = 0;
    private int iconMargin;

    public UserFollowWidget(Context context) {
        this(context, null);
    }

    public UserFollowWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserFollowWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initStyle(context);
        this.refreshState();
    }

    /**
     * Only stores the flag; the visibility changes at the next setState or refreshState call.
     */
    public void setEnable(boolean enable) {
        this.enabled = enable;
    }

    public boolean getEnable() {
        return this.enabled;
    }

    public void setState(int state) {
        this.state = state;
        this.refreshState();
    }

    /**
     * The corner radii, stroke width and 9dp right margin are converted from dp once at
     * construction.
     */
    private void initStyle(Context context) {
        this.setRX(DeviceUtils.dpToPx(3.0F, context));
        this.setRY(DeviceUtils.dpToPx(3.0F, context));
        this.setStrokeWidth(DeviceUtils.dpToPx(1.0F, context));
        this.iconMargin = DeviceUtils.dpToPx(9.0F, context);
    }

    @Override
    public void refreshState() {
        // When disabled, the widget is hidden whatever its state.
        if (!this.enabled) {
            this.setVisibility(GONE);
        } else {
            switch (this.state) {
                case 0:
                case 1:
                    this.setVisibility(GONE);
                    return;
                case 2:
                    this.setVisibility(VISIBLE);
                    this.setIconVisibility(VISIBLE);
                    this.setIconImgRes(R.drawable.detail_author_follow);
                    this.setText(R.string.follow);
                    this.setFillStyle();
                    this.setTextSize(14);
                    this.setTextVisibility(VISIBLE);
                    this.setGradientColorRes(R.color.userinfo_follow_gradient_start, R.color.userinfo_follow_gradient_end);
                    // Both text gradient colours are the same, so the label is drawn in plain
                    // black.
                    this.setGradientColors(R.color.app_black, R.color.app_black);
                    return;
                case 3:
                    this.setVisibility(VISIBLE);
                    this.setIconVisibility(VISIBLE);
                    this.setIconImgRes(R.drawable.detail_author_followed);
                    this.setText("");
                    this.setTextVisibility(GONE);
                    this.setStrokeStyle();
                    this.setGradientColorRes(R.color.userinfo_follewed_bg, R.color.userinfo_follewed_bg);
                    this.setGradientColors(R.color.app_black, R.color.app_black);
                    return;
                // Any other state value returns without touching the current appearance.
                default:
                    return;
            }
        }
    }

    /**
     * Fixes the widget as a 32dp square with a 9dp right margin, used with state 3 where only the
     * icon shows.
     */
    public void updateGradient() {
        int size = DeviceUtils.dpToPx(32.0F, this.getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        params.rightMargin = this.iconMargin;
        this.setLayoutParams(params);
    }

    /**
     * Width 0, weight 1 and height -1 (MATCH_PARENT) make the button fill the leftover row width,
     * used with state 2.
     */
    public void reportSearchClick() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, -1);
        params.weight = 1.0F;
        params.rightMargin = this.iconMargin;
        this.setLayoutParams(params);
    }
}
