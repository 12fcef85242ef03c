/*
 * Binds one followed user's video to a grid cell. bindVideo stores the URLs and sizes the cover
 * and its mask from the poster's aspect ratio. Images are loaded only in onVisible and cancelled
 * in onHidden, so binding alone starts no downloads. A tap reports a click stat and sends the
 * position and video as command 1 through the ChainNode shared with FollowListView.
 */
package com.uc.vmlite.feed.follow;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.uc.elverix.api.feed.BaseFeedViewHolder;
import com.uc.vmlite.R;
import com.uc.vmlite.feed.FeedStat;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.ui.ugc.UgcFeedParser;
import com.uc.vmlite.ui.ugc.videodetail.chain.ChainData;
import com.uc.vmlite.ui.ugc.videodetail.chain.ChainNode;
import com.uc.vmlite.utils.DeviceUtils;
import com.uc.vmlite.utils.ImageLoaderManager;
import com.uc.vmlite.widgets.image.RoundedFadeInDisplayer;

public class FollowVideoViewHolder extends BaseFeedViewHolder {

    private ImageView coverImage;
    private View coverMask;
    private ImageView avatarImage;
    private TextView likeCountView;

    private ChainNode actionDispatcher;
    private UGCVideo video;
    private String coverUrl;
    private String avatarUrl;
    private int coverWidth;
    private DisplayImageOptions coverOptions;
    private DisplayImageOptions avatarOptions;
    private GradientDrawable placeholderDrawable;
    private ImageLoadingListener coverLoadingListener;
    private View itemView;

    public FollowVideoViewHolder(View itemView, ChainNode actionDispatcher) {
        super(itemView);
        this.itemView = itemView;
        this.actionDispatcher = actionDispatcher;
        this.coverMask = itemView.findViewById(R.id.iv_video_cover_mask);
        this.coverImage = (ImageView) itemView.findViewById(R.id.video_cover);
        this.avatarImage = (ImageView) itemView.findViewById(R.id.avatar);
        this.likeCountView = (TextView) itemView.findViewById(R.id.tv_video_like);

        int rightMargin = DeviceUtils.dpToPx(3f, itemView.getContext());
        // Half the screen width minus 3 dp; if the screen is 1080 px wide and 3 dp is 9 px, each
        // cover is 540 - 9 = 531 px wide.
        coverWidth = DeviceUtils.getScreenWidth(itemView.getContext()) / 2 - rightMargin;

        Resources resources = itemView.getContext().getResources();
        final float radius = resources.getDimension(R.dimen.general_radius_3dp);
        // A single drawable per holder serves as the loading, empty and failure image, as the mask
        // background, and as the reset image in onVisible; bindVideo sets its color.
        placeholderDrawable = new GradientDrawable();
        placeholderDrawable.setGradientRadius(radius);
        placeholderDrawable.setCornerRadius((int) radius);

        coverOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(placeholderDrawable)
                .showImageForEmptyUri(placeholderDrawable)
                .showImageOnFail(placeholderDrawable)
                .displayer(new RoundedFadeInDisplayer(200, (int) radius))
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        avatarOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_avatar)
                .showImageForEmptyUri(R.drawable.default_avatar)
                .showImageOnFail(R.drawable.default_avatar)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // Retries only on IO errors, and only while the cell is shown and still bound to the same
        // URL, so a recycled holder never gets a stale cover. The retry passes no listener, so it
        // runs once.
        coverLoadingListener = new SimpleImageLoadingListener() {

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                if (itemView.isShown() && imageUri.equals(coverUrl)) {
                    if (failReason.getType().equals(FailReason.FailType.IO_ERROR)) {
                        ImageLoader.getInstance()
                                   .displayImage(coverUrl,
                                                 coverImage,
                                                 coverOptions,
                                                 null);
                    }
                }
            }
        };
        // The listener reads the video field at click time, so it always acts on the most recently
        // bound video.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(v, video);
            }
        });
    }

    @Override
    public void bindData(Object data) {
        bindVideo((UGCVideo) data);
    }

    public void bindVideo(UGCVideo video) {
        this.video = video;
        coverUrl = video.getPoster();
        avatarUrl = ImageLoaderManager.resolveUrl(video.getUploaderPoster());
        int coverOrigWidth = video.getPosterWidth();
        int coverOrigHeight = video.getPosterHeight();
        // Height over width of the poster; a 720×1280 poster gives 1.78, so a 531 px wide cover
        // gets (int)(531 × 1.78) = 944 px of height.
        float scale = coverOrigHeight * 1.0f / coverOrigWidth;
        // For items whose source is "video" and whose merge video differs, the cover is forced
        // square regardless of the poster size.
        if ("video".equals(video.source)) {
            if (video.isMergeVideoDifferent()) {
                scale = 1;
            }
        }

        int imageViewHeight = (int) (coverWidth * scale);
        ViewGroup.LayoutParams imageLp = coverImage.getLayoutParams();
        imageLp.height = imageViewHeight;
        coverImage.setLayoutParams(imageLp);
        // The mask gets the same height so it covers exactly the cover area.
        ViewGroup.LayoutParams maskLayoutParams = coverMask.getLayoutParams();
        maskLayoutParams.height = imageViewHeight;
        coverMask.setLayoutParams(maskLayoutParams);

        placeholderDrawable.setColor(itemView.getContext()
                                             .getResources()
                                             .getColor(R.color.ugc_default_video_cover_color));
        coverMask.setBackgroundDrawable(placeholderDrawable);

        // The text set here is the upload time formatted relative to now by UgcFeedParser.
        likeCountView.setText(UgcFeedParser.formatRelativeTime(itemView.getContext(), video.getUploadTime()));

    }

    public UGCVideo getVideo() {
        return video;
    }

    @Override
    public void onVisible() {
        // Resets to the placeholder first so a recycled cell does not briefly show the previous
        // video's cover.
        coverImage.setImageDrawable(placeholderDrawable);
        ImageLoaderManager.getInstance()
                          .displayImageDirectWithListener(coverUrl,
                                                          coverImage,
                                                          coverOptions,
                                                          coverLoadingListener);
        ImageLoaderManager.getInstance()
                          .displayImageDirect(avatarUrl,
                                              avatarImage,
                                              avatarOptions);
    }

    @Override
    public void onHidden() {
        // Both image views' pending display tasks are cancelled when the cell leaves the screen.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().cancelDisplayTask(coverImage);
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().cancelDisplayTask(avatarImage);

        // Also cancels by a view-less target built from the poster URL with zero size and crop
        // scaling.
        if (video != null) {
            NonViewAware cancelCoverAware = new NonViewAware(video.getPoster(),
                                                             new ImageSize(0, 0),
                                                             ViewScaleType.CROP);
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().cancelDisplayTask(cancelCoverAware);
        }
    }

    private void onItemClick(View v, UGCVideo video) {
        // Taps before any video is bound do nothing.
        if (video == null) {
            return;
        }
        // Read at click time rather than bind time, so inserts made since binding are reflected.
        int position = getAdapterPosition();
        FeedStat.reportVideoClick(video, position);
        // The position key must match what startVideoDetail reads, and command 1 is the only one
        // VideoDetailClickListener handles.
        ChainData.create()
                 .put("clicked_item_position", Integer.valueOf(position))
                 .put("clicked_item_video", video)
                 .dispatchTo(1, actionDispatcher);
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {

    }

    @Override
    public void onRelease() {
    }
}
