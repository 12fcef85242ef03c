/*
 * A horizontal row built in code for connecting a Facebook account: a 60dp logo on the left, a
 * hint text taking the remaining width, and an 80dp "Connect" button on the right. All three
 * children fill the row's height.
 */
package com.uc.vmlite.ui.ugc.userinfo.detailinfo;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.uc.vmlite.R;
import com.uc.vmlite.utils.DensityUtils;

public class FbLoginView extends LinearLayout {
    public FbLoginView(Context context) {
        super(context);

        buildLayout();
    }

    private void buildLayout() {
        setOrientation(HORIZONTAL);

        ImageView fb = new ImageView(getContext());
        fb.setScaleType(ImageView.ScaleType.CENTER_CROP);
        fb.setImageResource(R.drawable.login_facebook);
        addView(fb, (int) getResources().getDimension(R.dimen.general_size_60dp), LayoutParams.MATCH_PARENT);

        TextView fbHint = new TextView(getContext());
        fbHint.setText(getResources().getString(R.string.login_connect_fb_des));
        fbHint.setTextSize(15.0f);
        fbHint.setGravity(Gravity.CENTER_VERTICAL);

        // Width 0 with weight 1 gives the hint all the width left after the two fixed-width
        // children.
        LinearLayout.LayoutParams param = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        param.weight = 1;
        addView(fbHint, param);

        TextView connectBtn = new TextView(getContext());
        // The button's look comes from a selector drawable, so its background changes with the
        // pressed state.
        connectBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_login_fb_btn_selector));
        connectBtn.setText("Connect");
        connectBtn.setTextSize(20.0f);
        connectBtn.setTypeface(Typeface.DEFAULT_BOLD);
        connectBtn.setTextColor(Color.WHITE);
        connectBtn.setGravity(Gravity.CENTER);
        addView(connectBtn, DensityUtils.dpToPx(getContext(), 80.0f), LayoutParams.MATCH_PARENT);
    }
}
