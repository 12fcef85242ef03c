/*
 * Binds one offline video into a grid cell and loads its cover lazily. bindVideo stores the video
 * and clears the image. The cover loads only in onVisible: from a remote URL, from an existing
 * local file, or otherwise from a thumbnail generated asynchronously from the video URL into the
 * local path. A view tag marks which local path the cell is waiting for, so onThumbnailLoaded
 * applies only a matching bitmap. Clicks dispatch chain action 1 with the adapter position and the
 * video to the shared ChainNode.
 */
package com.uc.vmlite.business.offline;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.uc.elverix.api.feed.BaseFeedViewHolder;
import com.uc.vmlite.R;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.ui.ugc.status.whatsapp.MediaThumbnailUtil;
import com.uc.vmlite.ui.ugc.videodetail.chain.ChainData;
import com.uc.vmlite.ui.ugc.videodetail.chain.ChainNode;
import com.uc.vmlite.utils.DensityUtils;
import com.uc.vmlite.utils.DeviceUtils;
import com.uc.vmlite.utils.FileUtils2;
import com.uc.vmlite.utils.ImageLoaderManager;

public class OfflineVideoViewHolder extends BaseFeedViewHolder implements MediaThumbnailUtil.ThumbnailCallback {
    private ImageView coverImage;
    private UGCVideo video;
    private int spanCount;
    private View rootView;
    private ChainNode dataSource;

    public OfflineVideoViewHolder(View itemView, ChainNode dataSource, int spanCount) {
        super(itemView);
        this.spanCount = spanCount;
        // Clamps the span count to at least 1 so the width division in initViews never divides by
        // zero.
        this.spanCount = Math.max(1, this.spanCount);
        this.rootView = itemView;
        this.dataSource = dataSource;
        initViews(itemView.getContext());
    }

    public void bindVideo(UGCVideo video) {
        this.video = video;
        // Clearing the bitmap keeps a recycled cell from showing its old cover until onVisible
        // loads the new one.
        coverImage.setImageBitmap(null);
    }

    @Override
    public void onVisible() {
        // bindVideo must run before onVisible; with no bound video, video.getUrl() throws.
        loadCover(video.getUrl(), video.getPoster(), coverImage);
    }

    private void loadCover(String url, String imagePath, ImageView imageView) {
        // Clearing the tag first means a pending thumbnail callback from an earlier bind no longer
        // matches.
        imageView.setTag(null);
        if (TextUtils.isEmpty(imagePath)) {
            imageView.setImageDrawable(new ColorDrawable(DensityUtils.getResources().getColor(R.color.ugc_default_video_cover_color)));
            return;
        }
        imageView.setImageDrawable(new ColorDrawable(DensityUtils.getResources().getColor(R.color.ugc_default_video_cover_color)));
        // The "http" prefix covers both http and https URLs.
        if (imagePath.startsWith("http")) {
            ImageLoaderManager.getInstance().displayImage2(imagePath, imageView, ImageLoaderManager.createDefaultOptions());
        } else {
            String localImagePath = imagePath.replace("file://", "");
            if (localImagePath != null && FileUtils2.pathExists(localImagePath)) {
                ImageLoaderManager.getInstance().displayImage2(imagePath, imageView, ImageLoaderManager.createDefaultOptions());
            } else {
                requestCover(imageView, url, localImagePath);
            }
        }
    }

    // The tag lets the async thumbnail callback check the view still shows this cover.
    private void requestCover(ImageView imageView, String url, String localImagePath) {
        imageView.setTag(localImagePath);
        MediaThumbnailUtil.createThumbnailAsync(url, localImagePath, 0L, this);
    }

    private void initViews(Context context) {
        coverImage = (ImageView) rootView.findViewById(R.id.ivCover);
        FrameLayout frameLayout = (FrameLayout) rootView.findViewById(R.id.roundFrameLayout);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) frameLayout.getLayoutParams();
        // Cell width is the screen width divided by the span count; for example, 1080 px with 2
        // spans gives 540 px.
        lp.width = DeviceUtils.getScreenWidth(context) / spanCount;
        frameLayout.setLayoutParams(lp);
        rootView.setOnClickListener(view -> onItemClick(view));
    }

    private void onItemClick(View view) {
        openDetail();
    }

    private void openDetail() {
        // Without a video URL, no click is dispatched and no statistic is sent.
        if (video == null || TextUtils.isEmpty(video.getUrl()))
            return;
        ChainData.create().put("clicked_item_position", Integer.valueOf(getAdapterPosition())).put("clicked_item_video", video).dispatchTo(1, dataSource);
        OfflineStatistics.reportVideoClick(video.getId());
    }

    public UGCVideo getVideo() {
        return video;
    }

    @Override
    public void onThumbnailLoaded(String coverPath, Bitmap bitmap) {
        // The tag holds the local image path, so this only applies a bitmap whose reported path
        // equals that path.
        if (coverImage.getTag() != null && coverImage.getTag().equals(coverPath)) {
            coverImage.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onThumbnailFailed(String coverPath) {
    }

    @Override
    public void onHidden() {
    }

    @Override
    public void onRelease() {
    }

    @Override
    public void bindData(Object data) {
        // The pool holds UGCVideo items, so the cast holds for data from this adapter.
        bindVideo((UGCVideo) data);
    }

    @Override
    public void restoreState(Bundle state) {
    }
}
