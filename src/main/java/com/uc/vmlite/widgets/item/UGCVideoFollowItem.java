/*
 * Builds a followed-feed video item: it inflates its layout, finds the cover, mask, author avatar,
 * title and like views, and prepares their sizes. The avatar is a 24dp square converted to pixels,
 * and the placeholder drawable gets the 3dp corner radius.
 */
package com.uc.vmlite.widgets.item;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.uc.vmlite.R;
import com.uc.vmlite.utils.DensityUtils;

public class UGCVideoFollowItem extends FlUGCVideoShowLogItem {

    private ImageView coverView;
    private View coverMask;
    private ImageView authorAvatar;
    private TextView titleView;
    private TextView likeView;
    private GradientDrawable maskDrawable;
    private int spacing;
    private float cornerRadius;

    public UGCVideoFollowItem(Context context) {
        this(context, null, 0);
    }

    public UGCVideoFollowItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UGCVideoFollowItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.ugc_video_follow_list_item, this);
        avatarWidth = DensityUtils.dp2px(context, 24.0F);
        avatarHeight = avatarWidth;
        coverView = (ImageView) findViewById(R.id.iv_video_cover);
        coverMask = findViewById(R.id.iv_video_cover_mask);
        authorAvatar = (ImageView) findViewById(R.id.iv_author_cover);
        titleView = (TextView) findViewById(R.id.tv_video_title);
        likeView = (TextView) findViewById(R.id.tv_video_like);
        cornerRadius = getResources().getDimension(R.dimen.general_radius_3dp);
        // getDimension returns a float in pixels, and the cast drops the fraction, so 27.5px
        // becomes 27.
        spacing = (int) getResources().getDimension(R.dimen.general_size_10dp);
        maskDrawable = new GradientDrawable();
        maskDrawable.setCornerRadius(cornerRadius);
    }

    private int avatarWidth;
    private int avatarHeight;
}
