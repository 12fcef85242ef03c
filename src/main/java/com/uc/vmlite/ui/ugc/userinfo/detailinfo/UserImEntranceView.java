/*
 * Draws an IM entry button with two modes. In compact mode it is a 32dp square that shows only a
 * red icon. In expanded mode it shows its text with a white icon and takes the free width of its
 * row. Both modes replace the view's own layout parameters with LinearLayout ones.
 */
package com.uc.vmlite.ui.ugc.userinfo.detailinfo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.uc.vmlite.R;
import com.uc.vmlite.utils.DeviceUtils;

public class UserImEntranceView extends LinearLayout {
    private TextView text;
    private ImageView icon;

    public UserImEntranceView(Context context) {
        this(context, null);
    }

    public UserImEntranceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserImEntranceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Inflates into this view, so the text and icon lookups below find children of this layout.
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.ugc_userinfo_im_entrance,
                this);
        text = (TextView) findViewById(R.id.tv_im_entrance_text);
        icon = (ImageView) findViewById(R.id.iv_im_entrance_icon);
    }

    public void showCompact() {
        text.setVisibility(View.GONE);
        icon.setImageResource(R.drawable.detail_message_red);
        setBackgroundResource(R.drawable.userinfo_im_entrance_bg);
        // 32dp is converted to pixels for the current density, e.g. 64px at a 2x density.
        int size = DeviceUtils.dpToPx(32f, getContext());
        setLayoutParams(new LinearLayout.LayoutParams(size, size));
    }

    public void showExpanded() {
        text.setVisibility(View.VISIBLE);
        icon.setImageResource(R.drawable.detail_message_white);
        setBackgroundResource(R.drawable.userinfo_im_entrance_full_bg);
        // Zero width with weight 1 lets the parent LinearLayout give this view the space left
        // after its siblings.
        LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.MATCH_PARENT);
        layout.weight = 1f;
        setLayoutParams(layout);
    }
}
