/*
 * Shows one video in a discover list: a rounded cover, the uploader's name and a small avatar. A
 * click reports the bound video and position to OnVideoClickListener. bind stores the video,
 * position and listener, loads a resized poster with a placeholder mask when it is not in memory
 * cache, and loads a resized avatar through a listener that checks the avatar's tag. getVideoId
 * returns the bound video's id, or an empty string before any binding.
 */
package com.uc.vmlite.widgets.item;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.uc.vmlite.R;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.utils.DensityUtils;
import com.uc.vmlite.utils.ImageLoaderManager;

public class UGCVideoDiscoverItem extends FlUGCVideoShowLogItem {

    private ImageView coverView;
    private int width;
    private int height;
    private View coverMask;
    private ImageView authorAvatar;
    private TextView authorName;

    private OnVideoClickListener listener;
    private GradientDrawable maskDrawable;
    private float cornerRadius;

    public UGCVideoDiscoverItem(Context context) {
        this(context, null, 0);
    }

    /**
     * width and height are set only after the delegated constructor has run initView, so they are
     * still zero during inflation. The layout size is applied only when both are positive.
     */
    public UGCVideoDiscoverItem(Context context, int width, int height) {
        this(context, null, 0);
        this.width = width;
        this.height = height;
        if (width > 0 && height > 0 && coverView != null) {
            setLayoutParams(new ViewGroup.LayoutParams(width, height));
        }
    }

    public UGCVideoDiscoverItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UGCVideoDiscoverItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.ugc_video_dicover_list_item, this);
        coverView = (ImageView) findViewById(R.id.iv_video_cover);
        coverMask = findViewById(R.id.iv_video_cover_mask);
        authorAvatar = (ImageView) findViewById(R.id.iv_author_cover);
        authorName = (TextView) findViewById(R.id.tv_author_name);
        // The same radius rounds the placeholder mask.
        cornerRadius = getResources().getDimension(R.dimen.general_radius_3dp);
        maskDrawable = new GradientDrawable();
        maskDrawable.setCornerRadius(cornerRadius);
        // The avatar size is 16dp in pixels, used for both sides when the avatar URL is resized.
        avatarWidth = DensityUtils.dp2px(context, 16.0F);
        avatarHeight = avatarWidth;
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored until bind has supplied both a video and a listener.
                if (ugcVideo != null && listener != null) {
                    listener.onVideoClick(ugcVideo, position);
                }
            }
        });
    }

    private int avatarWidth;
    private int avatarHeight;
    private int position;

    public UGCVideo getUGCVideo() {
        return ugcVideo;
    }

    public int getPosition() {
        return position;
    }

    public void bind(final UGCVideo ugcVideo, int position,
                     OnVideoClickListener listener,
                     DisplayImageOptions options, DisplayImageOptions avatarOptions) {
        // All three are stored before the null check, so binding null makes clicks do nothing
        // while the old texts and images stay on screen.
        this.ugcVideo = ugcVideo;
        this.position = position;
        this.listener = listener;

        if (ugcVideo != null) {
            authorName.setText(ugcVideo.getUploaderName());
            String coverUrl = "";
            // Errors here, including OutOfMemoryError, are caught and ignored, so a failed cover
            // load still lets the avatar be bound below.
            try {
                // The poster URL is resized with this item's width and 0. The width stays 0 unless
                // the width/height constructor was used.
                coverUrl = ImageLoaderManager.resizeUrl(ugcVideo.getPoster(), width, 0);
                // A cached poster hides the mask. Otherwise the default cover color fills the mask
                // and the cover until the load finishes.
                if (ImageLoaderManager.isInMemoryCache(coverUrl)) {
                    coverMask.setVisibility(GONE);
                    ImageLoaderManager.getInstance().displayImageDirect(coverUrl, coverView, options);
                } else {
                    int defaultCoverRes = R.color.ugc_default_video_cover_color;
                    int defaultCoverColor = getResources().getColor(defaultCoverRes);
                    maskDrawable.setColor(defaultCoverColor);
                    coverMask.setBackgroundDrawable(maskDrawable);
                    coverMask.setVisibility(VISIBLE);
                    coverView.setImageDrawable(maskDrawable);
                    ImageLoaderManager.getInstance().displayImageDirect(coverUrl, coverView, options);
                }
            } catch (OutOfMemoryError ex) {
            } catch (Exception e) {
            }

            String avatarUrl = "";
            try {
                avatarUrl = ImageLoaderManager.resizeUrl(ugcVideo.getUploaderPoster(), avatarWidth, avatarHeight);
                // The tag is set before the load starts, so the listener can tell this request
                // apart from an earlier one still in flight.
                authorAvatar.setTag(avatarUrl);
                // An empty URL skips loading and shows the default avatar directly.
                if (TextUtils.isEmpty(avatarUrl)) {
                    authorAvatar.setImageResource(R.drawable.default_avatar);
                } else {
                    // No view is passed here; the bitmap reaches authorAvatar only through
                    // avatarLoadingListener.
                    ImageLoaderManager.getInstance().loadImageDirect(avatarUrl, avatarOptions, avatarLoadingListener);
                }
            } catch (OutOfMemoryError ex) {
            } catch (Exception e) {
            }
        }
    }

    private ImageLoadingListener avatarLoadingListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String imageUri, View view) {
            // Each load start shows the default avatar, so the previous uploader's picture is not
            // left visible.
            authorAvatar.setImageResource(R.drawable.default_avatar);
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            // A failure resets to the default avatar only when the URI matches the current tag.
            if (imageUri != null && imageUri.equals(authorAvatar.getTag())) {
                authorAvatar.setImageResource(R.drawable.default_avatar);
            }
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // Bitmaps that are null, recycled or for an outdated URL are ignored.
            if (loadedImage != null && !loadedImage.isRecycled() && imageUri != null && imageUri.equals(authorAvatar.getTag())) {
                authorAvatar.setImageBitmap(loadedImage);
            }
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }
    };

    /**
     * This callback receives the bound video and its position when the item is tapped.
     */
    public interface OnVideoClickListener {
        void onVideoClick(UGCVideo video, int position);
    }


    @Override
    public String getVideoId() {
        // Before any video is bound, "" is returned.
        if (ugcVideo != null) {
            return ugcVideo.getId();
        }
        return "";
    }
}
