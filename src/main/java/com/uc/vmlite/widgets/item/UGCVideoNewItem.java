/*
 * Makes a list-item view for a video entry. The three-argument constructor inflates the item
 * layout into this view, finds the cover, mask, avatar, title, upload-time and subscript views,
 * and sets up pixel sizes and a rounded-corner drawable. An image-loading listener keeps the
 * author avatar in step with image loads. It shows the default avatar when a load starts and
 * accepts a failure or bitmap only when its URI still equals the avatar's tag.
 */
package com.uc.vmlite.widgets.item;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.uc.vmlite.R;
import com.uc.vmlite.utils.DensityUtils;

public class UGCVideoNewItem extends FlUGCVideoShowLogItem {

    private ImageView coverView;
    private ImageView authorAvatar;
    private TextView  titleView;
    private TextView  uploadTimeView;
    private TextView  subscriptView;

    private View coverMask;

    private int avatarSize;
    private int avatarPadding;

    private GradientDrawable cornerDrawable;
    private float cornerRadius;
    private int coverRadiusPx;

    /**
     * Both shorter constructors chain down to the three-argument one, so all setup happens there.
     */
    public UGCVideoNewItem(Context context) {
        this(context, null);
    }

    public UGCVideoNewItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UGCVideoNewItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Inflating with this view as root attaches the layout's children directly to it, so the
        // findViewById lookups below must come after this call or they would return null.
        inflate(context, R.layout.ugc_video_new_list_item, this);

        avatarSize = DensityUtils.dpToPx(context, 24.0f);
        // The padding takes the same pixel value as the avatar size; if 24dp converts to 72 px,
        // both fields hold 72.
        avatarPadding = avatarSize;

        coverView = findViewById(R.id.iv_video_cover);
        coverMask = findViewById(R.id.iv_video_cover_mask);
        authorAvatar = findViewById(R.id.iv_author_cover);
        titleView = findViewById(R.id.tv_video_title);
        uploadTimeView = findViewById(R.id.tv_video_upload_time);
        subscriptView = findViewById(R.id.tv_video_subscript);

        // getDimension returns float pixels; the corner radius keeps its fraction while the cover
        // radius below is truncated to an int.
        cornerRadius = getResources().getDimension(R.dimen.general_radius_3dp);
        coverRadiusPx = (int) getResources().getDimension(R.dimen.general_size_10dp);
        cornerDrawable = new GradientDrawable();
        cornerDrawable.setCornerRadius(cornerRadius);
    }

    /**
     * A reused item can change its avatar URI while an older request is still loading, so failures
     * and results are applied only when the URI equals the avatar's current tag.
     */
    private ImageLoadingListener loadingListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String imageUri, View view) {
            // No tag check here: any load start resets the avatar to the default image.
            authorAvatar.setImageResource(R.drawable.default_avatar);
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            if (imageUri != null && imageUri.equals(authorAvatar.getTag())) {
                authorAvatar.setImageResource(R.drawable.default_avatar);
            }
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // A recycled bitmap can't be drawn, so only a live, non-null bitmap reaches the
            // avatar.
            if (loadedImage != null && !loadedImage.isRecycled()) {
                if (imageUri != null && imageUri.equals(authorAvatar.getTag())) {
                    authorAvatar.setImageBitmap(loadedImage);
                }
            }
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }
    };

}
