/*
 * Binds a topic-list video entry: a corner subscript and a cover image sized to the given width.
 * bind stores the video and sets the subscript. bindCover then works out the height from the
 * poster's aspect ratio, shows or hides a placeholder mask depending on whether the poster is
 * already in the memory cache, applies the height, and starts the image load.
 */
package com.uc.vmlite.widgets.item;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.uc.vmlite.R;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.utils.DensityUtils;
import com.uc.vmlite.utils.ImageLoaderManager;
import com.uc.vmlite.widgets.round.RoundTextView;

/**
 * 话题列表页新的Item
 */
public class UGCTopicItemNew extends FlUGCVideoShowLogItem {

    private ImageView coverView;//封面
    private View coverMask;

    private GradientDrawable maskDrawable;
    private RoundTextView subscriptView;//角标


    public UGCTopicItemNew(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.ugc_topic_list_item_new, this);
        coverView = (ImageView) findViewById(R.id.iv_video_cover);
        coverMask = findViewById(R.id.iv_video_cover_mask);
        subscriptView = (RoundTextView) findViewById(R.id.video_subscript);

        // One drawable with 3dp rounded corners is reused as the placeholder for every bind.
        maskDrawable = new GradientDrawable();
        maskDrawable.setCornerRadius(DensityUtils.dp2px(context, 3.0F));
    }

    public void bind(UGCVideo video, int width, int videoDisplayWidth, int cornerStyle, DisplayImageOptions options) {
        // This must be stored first, because bindCover reads the poster URL from this field rather
        // than from its argument.
        ugcVideo = video;
        setSubscript(video.extraId);
        bindCover(video, width, videoDisplayWidth, cornerStyle, options);
    }

    private void setSubscript(String text) {
        if (TextUtils.isEmpty(text)) {
            subscriptView.setVisibility(GONE);
        } else {
            subscriptView.setVisibility(VISIBLE);
            // Every '#' is removed, so "#dance" is shown as "dance".
            subscriptView.setText(text.replace("#", ""));
        }
    }

    private void bindCover(UGCVideo video, int width, int videoDisplayWidth, int cornerStyle, DisplayImageOptions options) {
        int height = -1;
        String coverUrl = "";

        int posterWidth = video.getPosterWidth();
        if (posterWidth > 0) {
            // The height keeps the poster's aspect ratio: a width of 360 with a 720x1280 poster
            // gives 360 * 1280 / 720 = 640. The float ratio avoids integer division, which would
            // give 360 * 1 = 360.
            height = (int) (width * (Integer.valueOf(video.getPosterHeight()) * 1.0f / Integer.valueOf(video.getPosterWidth())));

        } else {
            // Without a positive poster width there is no ratio, so the cover falls back to a
            // square.
            height = width;
        }

        // A source equal to "video" that reports isMergeVideoDifferent is forced square, whatever
        // the poster size.
        if ("video".equals(video.source) && video.isMergeVideoDifferent()) {
            height = width;
        }

        coverUrl = ugcVideo.getPoster();

        // updateCover must run before setCoverHeight, because setCoverHeight resizes the mask only
        // when it is visible, and updateCover decides that visibility.
        updateCover(coverUrl, cornerStyle);

        setCoverHeight(height);
        ImageLoaderManager.getInstance().displayImageDirect(coverUrl, coverView, options);
    }

    private void setCoverHeight(int height) {
        // The cast requires the cover's parent to be a FrameLayout. Params are replaced only when
        // the height changes, because setLayoutParams requests a new layout pass.
        FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) coverView.getLayoutParams();
        if (param.height != height) {
            param.height = height;
            coverView.setLayoutParams(param);
        }
        // A hidden mask keeps its old height; it is resized on a later bind in which it is
        // visible.
        if (coverMask.getVisibility() == View.VISIBLE) {
            param = (FrameLayout.LayoutParams) coverMask.getLayoutParams();
            if (param.height != height) {
                param.height = height;
                coverMask.setLayoutParams(param);
            }
        }
    }

    private void updateCover(String coverUrl, int cornerStyle) {
        // A poster already in memory cache appears at once, so no placeholder is needed. Otherwise
        // the default cover color fills both the mask and the cover until the load replaces it.
        if (ImageLoaderManager.isInMemoryCache(coverUrl)) {
            coverMask.setVisibility(GONE);
        } else {
            maskDrawable.setColor(getResources().getColor(R.color.ugc_default_video_cover_color));
            coverMask.setBackgroundDrawable(maskDrawable);
            coverMask.setVisibility(VISIBLE);
            coverView.setImageDrawable(maskDrawable);
        }
    }
}
