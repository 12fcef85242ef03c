/*
 * Shows one rounded video poster inside a show-logging base item and reports taps through
 * OnVideoClickListener, which the discover rows implement. bindVideo stores the video in the
 * inherited ugcVideo field with its index and listener. It then loads the poster URL as given and
 * covers it with a placeholder-colored mask unless the image is already in memory.
 */
package com.uc.vmlite.ui.ugc.discover;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.uc.vmlite.R;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.utils.ImageLoaderManager;
import com.uc.vmlite.widgets.item.FlUGCVideoShowLogItem;
import com.uc.vmlite.widgets.roundedimageview.RoundedImageView;

public class DiscoverVideoItem extends FlUGCVideoShowLogItem {
    private RoundedImageView maskView;
    private RoundedImageView coverView;
    private int position;
    private GradientDrawable placeholderDrawable;
    private float cornerRadius;
    private OnVideoClickListener listener;
    private int width;
    private int height;

    public DiscoverVideoItem(Context context) {
        this(context, null, 0);
    }

    /**
     * The three-argument constructor has already run initView, so coverView is non-null and
     * positive sizes become fixed layout params.
     */
    public DiscoverVideoItem(Context context, int width, int height) {
        this(context, null, 0);
        this.width = width;
        this.height = height;

        if (width > 0 && height > 0 && coverView != null) {
            setLayoutParams(new ViewGroup.LayoutParams(width, height));
        }
    }

    public DiscoverVideoItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DiscoverVideoItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.dicover_video_list_item, this);
        coverView = (RoundedImageView) findViewById(R.id.iv_video_cover);
        maskView = (RoundedImageView) findViewById(R.id.iv_video_cover_mask);
        cornerRadius = getResources().getDimension(R.dimen.general_radius_3dp);
        // A tap reports nothing until a video and a listener have been bound.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ugcVideo != null) {
                    if (listener != null) {
                        listener.onVideoClick(v, ugcVideo, position);
                    }
                }
            }
        });
        placeholderDrawable = new GradientDrawable();
    }

    /**
     * Returns an empty string rather than null when no video is bound.
     */
    @Override
    public String getVideoId() {
        return ugcVideo != null ? ugcVideo.getId() : "";
    }

    public UGCVideo getUGCVideo() {
        return ugcVideo;
    }

    /**
     * Corner radii are applied again on every bind. Both catch blocks print the error and go on,
     * so a failed load does not reach the adapter, and a null video only updates the stored
     * fields.
     */
    public void bindVideo(UGCVideo ugcVideo, int position, OnVideoClickListener listener, DisplayImageOptions options) {
        this.ugcVideo = ugcVideo;
        this.position = position;
        this.listener = listener;
        if (ugcVideo != null) {
            try {
                maskView.setCornerRadius(cornerRadius);
                coverView.setCornerRadius(cornerRadius);

                String imageUrl = ugcVideo.getPoster();
                if (ImageLoaderManager.isInMemoryCache(imageUrl)) {
                    maskView.setVisibility(GONE);
                    ImageLoaderManager.getInstance().displayImageDirect(imageUrl, coverView, options);
                } else {
                    placeholderDrawable.setColor(getResources().getColor(R.color.ugc_default_video_cover_color));
                    maskView.setVisibility(VISIBLE);
                    // The one placeholder drawable is shared by mask and cover, and its color is
                    // set again on each bind that misses the cache.
                    maskView.setImageDrawable(placeholderDrawable);
                    coverView.setImageDrawable(placeholderDrawable);
                    ImageLoaderManager.getInstance().displayImageDirect(imageUrl, coverView, options);
                }
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public int getPosition() {
        return position;
    }

    public interface OnVideoClickListener {
        void onVideoClick(View view, UGCVideo ugcVideo, int position);
    }

}
