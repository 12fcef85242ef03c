/*
 * A grid cell that shows a media cover in a given ImageView. If the cover file exists, it is
 * loaded through the image loader with cached RGB_565 options. Otherwise a thumbnail is generated
 * asynchronously from the source and delivered through the ThumbnailCallback methods. The
 * ImageView's tag holds the expected thumbnail path, so a late callback for a recycled cell is
 * ignored. The cell stays square because it extends SquareRelativeLayout.
 */
package com.uc.vmlite.business.localvideos;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.uc.vmlite.R;
import com.uc.vmlite.ui.ugc.status.whatsapp.MediaThumbnailUtil;
import com.uc.vmlite.utils.FileUtils2;
import com.uc.vmlite.utils.ImageLoaderManager;

/**
 * adapter item视图
 */
public class LocalItemView extends SquareRelativeLayout implements MediaThumbnailUtil.ThumbnailCallback {
    /**
     * Built once per cell and shared by every load from it. The loading, empty-URI and failure
     * cases all show the same placeholder drawable.
     */
    private DisplayImageOptions imageOptions;

    public LocalItemView(Context context) {
        super(context);
        initImageOptions();
    }

    public LocalItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initImageOptions();
    }

    public LocalItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initImageOptions();
    }

    private void initImageOptions() {
        imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnLoading(R.drawable.album_module_bg)
                .showImageForEmptyUri(R.drawable.album_module_bg)
                .showImageOnFail(R.drawable.album_module_bg)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }


    public void setCover(String sourcePath, String coverPath, ImageView coverview) {
        // Clearing the tag first makes any pending thumbnail callback for the previous item fail
        // the tag check in onThumbnailLoaded. The solid colour stays until an image arrives.
        coverview.setTag(null);
        coverview.setImageDrawable(new ColorDrawable(getResources().getColor(R.color.ugc_default_video_cover_color)));
        if (coverPath != null && FileUtils2.pathExists(coverPath)) {
            ImageLoaderManager.getInstance().displayImage2("file://" + coverPath, coverview, imageOptions);
        } else {
            loadThumbnail(sourcePath, coverPath, coverview);
        }

    }

    /**
     * Remembers the ImageView of the latest thumbnail request only; a newer request replaces it.
     */
    private ImageView coverView;

    private void loadThumbnail(String sourcePath, String thumbnailPath, ImageView coverview) {
        coverView = coverview;
        // The tag records which thumbnail this view now waits for. For example, if a cell is
        // rebound from a.jpg to b.jpg, the callback for a.jpg sees tag b.jpg and is dropped.
        coverView.setTag(thumbnailPath);
        MediaThumbnailUtil.createThumbnailAsync(sourcePath, thumbnailPath, 0L, this);
    }

    @Override
    public void onThumbnailLoaded(String thumbnailPath, Bitmap thumbnail) {
        // A null tag means the view was rebound to an existing cover file, so no generated
        // thumbnail may overwrite it.
        if (coverView != null
                && coverView.getTag() != null
                && coverView.getTag().equals(thumbnailPath)) {
            coverView.setImageBitmap(thumbnail);
        }
    }

    /**
     * On failure nothing changes, so the placeholder colour set in setCover stays visible.
     */
    @Override
    public void onThumbnailFailed(String thumbnailPath) {

    }

}
