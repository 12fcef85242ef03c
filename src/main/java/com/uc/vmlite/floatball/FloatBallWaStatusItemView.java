/*
 * One cell of the panel's status strip, showing a video's poster or a generated thumbnail and a
 * one-time "new" badge.
 */
package com.uc.vmlite.floatball;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.uc.vmlite.R;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.ui.ugc.status.whatsapp.MediaThumbnailUtil;
import com.uc.vmlite.utils.FileUtils2;
import com.uc.vmlite.utils.ImageLoaderManager;

public class FloatBallWaStatusItemView extends FrameLayout implements MediaThumbnailUtil.ThumbnailCallback {

    private ImageView coverView;
    private ImageView newIconView;

    public FloatBallWaStatusItemView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.floatball_wastatus_image_item, this);
        coverView = (ImageView)findViewById(R.id.ivCover);
        newIconView = (ImageView)findViewById(R.id.ivNewIcon);
    }

    /**
     * The cover resets to a placeholder color first, so a reused cell never shows the previous
     * video's image while loading.
     */
    public void bind(UGCVideo item) {
        coverView.setImageDrawable(new ColorDrawable(getContext().getResources().getColor
                (R.color.ugc_default_video_cover_color)));

        // The flag is cleared once shown, so the badge appears only on the first bind after the
        // panel flags the item.
        if (item.isDownloaded()) {
            newIconView.setVisibility(VISIBLE);
            item.setDownloaded(false);
        } else {
            newIconView.setVisibility(GONE);
        }

        String poster = item.getPoster() == null ? null : item.getPoster()
                .replace("file://", "");

        if (poster != null && FileUtils2.pathExists(poster)) {
            coverView.setTag(null);
            ImageLoaderManager.getInstance().displayImage2(item.getPoster(), coverView,
                    ImageLoaderManager.createDefaultOptions());
        } else {
            // The tag records which thumbnail this cell awaits; a later bind replaces it, so
            // onThumbnailLoaded ignores callbacks meant for an earlier item, and a null poster
            // makes it ignore all of them.
            coverView.setTag(poster);
            MediaThumbnailUtil.createThumbnailAsync(item.getUrl(), poster, 0, this);
        }
    }

    @Override
    public void onThumbnailLoaded(String path, Bitmap bitmap) {
        if (coverView.getTag() != null && coverView.getTag().equals(path)) {
            coverView.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onThumbnailFailed(String path) {
    }
}
