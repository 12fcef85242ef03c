/*
 * Tile that shows one status cover. It first paints the default cover color, then either loads an
 * existing poster file through the image loader or has MediaThumbnailUtil decode frame 0 of the
 * video into the poster path. The cover view's tag holds the path being waited for, so a recycled
 * tile ignores a thumbnail that finishes for an item it no longer shows.
 */
package com.uc.vmlite.ui.ugc.status.whatsapp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.uc.vmlite.R;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.utils.FileUtils2;
import com.uc.vmlite.utils.ImageLoaderManager;

public class WaStatusItemView extends FrameLayout implements MediaThumbnailUtil.ThumbnailCallback {

    private ImageView coverView;
    private ImageView downloadButton;

    public WaStatusItemView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.wastatus_image_item, this);
        coverView = (ImageView) findViewById(R.id.ivCover);
        downloadButton = (ImageView) findViewById(R.id.ivDownload);
    }

    public void bind(final UGCVideo video) {
        if (video == null) {
            return;
        }
        coverView.setImageDrawable(new ColorDrawable(getContext().getResources().getColor(R.color.ugc_default_video_cover_color)));
        downloadButton.setVisibility(video.rank == 4 ? GONE : VISIBLE);
        String fileName = video.getPoster() == null ? null : video.getPoster().replace("file://", "");
        if (fileName != null && FileUtils2.pathExists(fileName)) {
            coverView.setTag(null);
            ImageLoaderManager.getInstance().displayImage2(video.getPoster(), coverView, ImageLoaderManager.createDefaultOptions());
        } else {
            coverView.setTag(fileName);
            // With a null poster, extraction returns null and onThumbnailFailed runs. That method
            // does nothing, so the default color stays in place.
            MediaThumbnailUtil.createThumbnailAsync(video.getUrl(), fileName, 0, this);
        }
    }

    @Override
    public void onThumbnailLoaded(String outPath, Bitmap bitmap) {
        if (coverView.getTag() != null && coverView.getTag().equals(outPath)) {
            coverView.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onThumbnailFailed(String videoPath) {

    }
}
