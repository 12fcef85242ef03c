/*
 * Inflates the detail title bar layout into this frame and sends every click on the back button,
 * the more button and the action icon to the content listener as an event keyed by the clicked
 * view's id. The action icon starts hidden, and the owner sets the more button's visibility
 * through the show and hide methods. On Lollipop and later the top margin is set to the notch
 * height after the first layout pass.
 */
package com.uc.vmlite.ui.ugc.videodetail.content.stable.titlebar;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.uc.vmlite.R;
import com.uc.vmlite.notch.NotchUtils;
import com.uc.vmlite.ui.ugc.videodetail.content.view.ContentEventListener;

import java.util.HashMap;

/**
 * Description: 视频详情页标题栏内容UI
 */

public class TitleBarView extends FrameLayout implements View.OnClickListener {

    private ContentEventListener contentListener;
    private ImageView moreButton;
    private ImageView actionIcon;

    public TitleBarView(Context context, ContentEventListener contentListener) {
        super(context);
        this.contentListener = contentListener;
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.detail_content_titlebar, this, true);
        findViewById(R.id.iv_detail_content_titlebar_back).setOnClickListener(this);
        moreButton = (ImageView) findViewById(R.id.iv_detail_content_more);
        moreButton.setOnClickListener(this);
        actionIcon = (ImageView) findViewById(R.id.video_detail_action_icon);
        actionIcon.setOnClickListener(this);
        // It still has a click listener; nothing in this class makes it visible.
        actionIcon.setVisibility(GONE);
        adjustTopMargin();
    }

    private void adjustTopMargin() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            // 获取刘海高度后再给TitleBar设定Margin
            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removed first, so the margin is set on the first layout only and not on
                    // every pass.
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) getLayoutParams();
                    // Both casts assume the parent supplies margin layout params and the context
                    // is an Activity.
                    lp.topMargin = NotchUtils.getNotchHeight((Activity) getContext());
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // A new empty map is sent with each click; only the id tells the listener what was
        // clicked.
        contentListener.onEvent(v.getId(), new HashMap<String, Object>());
    }

    public void showMoreButton() {
        moreButton.setVisibility(VISIBLE);
    }

    public void hideMoreButton() {
        moreButton.setVisibility(GONE);
    }

}
