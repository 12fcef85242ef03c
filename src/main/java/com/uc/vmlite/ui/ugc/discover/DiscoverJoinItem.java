/*
 * Draws one poster tile under a dimming overlay and reports taps to a
 * DiscoverVideoItem.OnVideoClickListener with the bound video and index. bindVideo stores the
 * video, index and listener. It then asks ImageLoaderManager for a poster URL resized to the item
 * width and the poster's aspect ratio. Until that image arrives a flat placeholder color shows,
 * unless the image is already in the memory cache.
 */
package com.uc.vmlite.ui.ugc.discover;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.uc.vmlite.R;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.utils.ImageLoaderManager;

public class DiscoverJoinItem extends FrameLayout {
    private ImageView coverView;
    private View maskView;
    private View shadowView;
    private TextView joinTextView;
    private UGCVideo video;
    private int position;
    private float cornerRadius;
    private DiscoverVideoItem.OnVideoClickListener listener;
    private GradientDrawable normalBackground;
    private GradientDrawable maskBackground;
    private int width;
    private int height;

    public DiscoverJoinItem(Context context) {
        this(context, null, 0);
    }

    /**
     * The chained constructor has already inflated the layout, so coverView is set and the fixed
     * size becomes the layout params; if either side is zero or negative, the view keeps whatever
     * params its parent assigns.
     */
    public DiscoverJoinItem(Context context, int width, int height) {
        this(context, null, 0);
        this.width = width;
        this.height = height;

        if(width>0 && height>0 && coverView!=null){
            setLayoutParams(new ViewGroup.LayoutParams(width, height));
        }
    }

    public DiscoverJoinItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DiscoverJoinItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.ugc_dicover_join_list_item, this);
        coverView = (ImageView) findViewById(R.id.iv_video_cover);
        maskView = findViewById(R.id.iv_video_cover_mask);
        shadowView = findViewById(R.id.iv_video_cover_shadow);
        joinTextView = (TextView) findViewById(R.id.tv_join);
        cornerRadius = getResources().getDimension(R.dimen.general_radius_3dp);
        normalBackground = new GradientDrawable();
        normalBackground.setCornerRadius(cornerRadius);
        maskBackground = new GradientDrawable();
        maskBackground.setCornerRadius(cornerRadius);
        maskBackground.setColor(getResources().getColor(R.color.black_50_p));
        // The overlay always stays on top. The mask view lies under the cover and shows only while
        // the image is not yet shown.
        shadowView.setBackgroundDrawable(maskBackground);
        // A tap does nothing until bindVideo has set both a non-null video and a listener.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (video != null) {
                    if (listener != null) {
                        listener.onVideoClick(v, video, position);
                    }
                }
            }
        });
    }

    /**
     * The image height follows the poster's aspect ratio: width 312 with a 720 by 1280 poster
     * gives 312 × 1280 / 720 = 554, and a poster with no width leaves it 0. Exceptions and
     * OutOfMemoryError are caught and ignored, and a null video only updates the stored fields.
     */
    public void bindVideo(UGCVideo video, int position, DiscoverVideoItem.OnVideoClickListener listener, DisplayImageOptions options) {
        this.video = video;
        this.position = position;
        this.listener = listener;
        if (video != null) {
            try {
                int imageWidth = width;
                int imageHeight = 0;
                if (video.getPosterWidth() > 0) {
                    Integer h = Integer.valueOf(video.getPosterHeight());
                    Integer w = Integer.valueOf(video.getPosterWidth());
                    imageHeight = (int) (imageWidth * h * 1.0F / w);
                }
                final String imageUrl = ImageLoaderManager.resizeUrl(video.getPoster(), imageWidth, imageHeight);
                if (ImageLoaderManager.isInMemoryCache(imageUrl)) {
                    // A cached image can be shown at once, so the placeholder mask is hidden.
                    maskView.setVisibility(GONE);
                    ImageLoaderManager.getInstance().displayImageDirect(imageUrl, coverView, options);
                } else {
                    // One rounded drawable serves as both the mask background and the cover image
                    // until the loader replaces the cover.
                    normalBackground.setColor(getResources().getColor(R.color.ugc_default_video_cover_color));
                    maskView.setBackgroundDrawable(normalBackground);
                    maskView.setVisibility(VISIBLE);
                    coverView.setImageDrawable(normalBackground);
                    ImageLoaderManager.getInstance().displayImageDirect(imageUrl, coverView, options);
                }
            } catch (OutOfMemoryError e) {

            } catch (Exception e) {

            }
        }
    }

    /**
     * Returns an empty string, not null, before a video is bound.
     */
    public String getVideoId() {
        return video != null ? video.getId() : "";
    }

    public UGCVideo getUGCVideo() {
        return video;
    }

    public int getPosition() {
        return position;
    }
}
