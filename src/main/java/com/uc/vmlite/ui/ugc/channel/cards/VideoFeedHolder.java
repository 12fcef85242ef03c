/*
 * A feed card for a column layout whose cover height follows the poster's aspect ratio, clamped
 * between square and 9:16 portrait of the column width, with the uploader's avatar and a live
 * count label. The constructor caches views, placeholder and image options. bind sizes the cover
 * and its mask and sets the first count. onVisible loads both images and registers the count
 * observer, and onHidden cancels the loads and unregisters that observer, so each onVisible needs
 * a matching onHidden. A long press on items whose source is "video" shows the same dislike
 * overlay and report flow as the cover card.
 */
package com.uc.vmlite.ui.ugc.channel.cards;

import android.arch.lifecycle.Observer;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.uc.elverix.api.feed.BaseFeedViewHolder;
import com.uc.vmlite.R;
import com.uc.vmlite.feed.FeedLayout;
import com.uc.vmlite.feed.FeedStat;
import com.uc.vmlite.feed.cache.FeedCache;
import com.uc.vmlite.manager.user.LoginHelper;
import com.uc.vmlite.m.request.UninterestRequest;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.ui.ugc.UgcFeedParser;
import com.uc.vmlite.ui.ugc.videodetail.chain.ChainData;
import com.uc.vmlite.ui.ugc.videodetail.chain.ChainNode;
import com.uc.vmlite.utils.ImageLoaderManager;
import com.uc.vmlite.utils.ToastUtils;

public class VideoFeedHolder extends BaseFeedViewHolder {

    private View itemView;
    private ChainNode detailListener;
    private String coverUrl, avatarUrl;
    private ImageView coverView, avatarView;
    private View coverMask;
    private TextView likeCountText;
    private UGCVideo feedItem;
    /**
     * Created once in the constructor, so the instance that observeShareNum registers is the same
     * one that removeShareNumObserver removes.
     */
    private Observer<String> likeCountObserver;

    /**
     * Holds the column width from FeedLayout, not the full screen width.
     */
    private int screenWidth;
    private int maxCoverHeight;
    private GradientDrawable placeholderDrawable;
    private DisplayImageOptions coverOptions;
    private DisplayImageOptions avatarOptions;
    private ImageLoadingListener coverLoadingListener;

    //长按布局
    private ViewStub dislikeStub;

    public VideoFeedHolder(View itemView, ChainNode videoDetailListener) {
        super(itemView);
        this.itemView = itemView;
        detailListener = videoDetailListener;
        coverMask = itemView.findViewById(R.id.iv_video_cover_mask);
        dislikeStub = itemView.findViewById(R.id.view_stub_dislike);
        coverView = itemView.findViewById(R.id.video_cover);
        avatarView = itemView.findViewById(R.id.avatar);
        likeCountText = itemView.findViewById(R.id.tv_video_like);
        screenWidth = FeedLayout.getInstance().getColumnWidth();
        // Caps the cover at a 9:16 portrait shape; for example, a 360 px column gives a maximum of
        // 640.
        maxCoverHeight = (int) (screenWidth * 16f / 9f);

        float radius = itemView.getContext().getResources().getDimension(R.dimen.general_radius_3dp);
        // A single drawable is shared by the cover options, the cover view and the mask
        // background, and bind sets its color.
        placeholderDrawable = new GradientDrawable();
        placeholderDrawable.setGradientRadius(radius);
        placeholderDrawable.setCornerRadius((int) radius);

        //init the image loader options
        coverOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(placeholderDrawable)
                .showImageForEmptyUri(placeholderDrawable)
                .showImageOnFail(placeholderDrawable)
                .displayer(new FadeInBitmapDisplayer(200))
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

        coverLoadingListener = new SimpleImageLoadingListener() {

            @Override
            public void onLoadingFailed(String uri, View view, FailReason failReason) {
                // Retries only while the card is shown, the URI is still current and the error is
                // IO_ERROR, and it passes the same listener, so it keeps retrying for as long as
                // those conditions hold.
                if (itemView.isShown() && uri.equals(coverUrl) && failReason.getType().equals(FailReason.FailType.IO_ERROR)) {
                    ImageLoader.getInstance().displayImage(coverUrl, coverView, coverOptions, coverLoadingListener);
                }
            }
        };

        itemView.setOnClickListener(this::onCoverClick);
        itemView.setOnLongClickListener(this::onCoverLongClick);

        likeCountObserver = this::setLikeCount;
    }

    private void onCoverClick(View v) {
        openVideoDetail(feedItem);
    }

    private boolean onCoverLongClick(View v) {
        return "video".equals(feedItem.getSource()) && showDislikeOverlay();
    }

    /**
     * Observer callback that reformats each new count the item publishes.
     */
    private void setLikeCount(String count) {
        likeCountText.setText(UgcFeedParser.formatCount(count));
    }

    @Override
    public void bindData(Object data) {
        bind((UGCVideo) data);
    }

    public void bind(UGCVideo item) {
        feedItem = item;
        coverUrl = item.getPoster();
        avatarUrl = ImageLoaderManager.resolveUrl(item.getUploaderPoster());

        float bound;
        // The ratio is height over width; a zero width falls back to 1, which gives a square
        // cover.
        if (item.getPosterWidth() != 0) {
            bound = 1.0f * item.getPosterHeight() / item.getPosterWidth();
        } else {
            bound = 1;
        }
        // Clamps between a square and maxCoverHeight. With a 360 column: 720x1280 gives 640;
        // 1280x720 gives 202, raised to 360; 720x2000 gives 1000, cut to 640.
        int realHeight = Math.max(screenWidth, (int) (screenWidth * bound));
        realHeight = Math.min(maxCoverHeight, realHeight);
        ViewGroup.LayoutParams coverViewLayoutParams = coverView.getLayoutParams();
        coverViewLayoutParams.height = realHeight;
        coverView.setLayoutParams(coverViewLayoutParams);
        // Gives the mask the cover's height so the mask covers exactly the cover area.
        ViewGroup.LayoutParams coverMaskLayoutParams = coverMask.getLayoutParams();
        coverMaskLayoutParams.height = realHeight;
        coverMask.setLayoutParams(coverMaskLayoutParams);

        placeholderDrawable.setColor(itemView.getContext().getResources().getColor(R.color.ugc_default_video_cover_color));
        coverMask.setBackgroundDrawable(placeholderDrawable);
        // Sets the first value from getShareNum; after that, the observer registered in onVisible
        // updates it.
        likeCountText.setText(UgcFeedParser.formatCount(item.getShareNum()));
    }

    @Override
    public void onVisible() {
        // Shows the placeholder at once so a recycled view never shows the previous cover while
        // the new one loads.
        coverView.setImageDrawable(placeholderDrawable);
        ImageLoaderManager.getInstance().displayImageDirectWithListener(coverUrl, coverView, coverOptions, coverLoadingListener);
        ImageLoaderManager.getInstance().displayImageDirect(avatarUrl, avatarView, avatarOptions);
        if (feedItem != null) {
            feedItem.observeShareNum(likeCountObserver);
        }
    }

    @Override
    public void onHidden() {
        ImageLoader.getInstance().cancelDisplayTask(coverView);
        ImageLoader.getInstance().cancelDisplayTask(avatarView);
        if (feedItem != null) {
            // Cancels a non-view task for the item's poster URL as well as the view-bound task.
            NonViewAware nonViewAware = new NonViewAware(feedItem.getPoster(), new ImageSize(0, 0), ViewScaleType.CROP);
            ImageLoader.getInstance().cancelDisplayTask(nonViewAware);
            feedItem.removeShareNumObserver(likeCountObserver);
        }
    }

    @Override
    public void onRelease() {
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
    }

    /**
     * 打开详情页，
     * 播放上报
     */
    private void openVideoDetail(UGCVideo item) {
        // A tap before any bind does nothing.
        if (item == null) {
            return;
        }
        int position = getAdapterPosition();
        FeedStat.reportVideoClick(item, position);
        // Sends the position and the item with code 1 to the chain node passed to the constructor.
        ChainData.create()
                .put("clicked_item_position", position)
                .put("clicked_item_video", item)
                .dispatchTo(1, detailListener);
    }

    public UGCVideo getFeedItem() {
        return feedItem;
    }

    private boolean showDislikeOverlay() {
        coverView.setColorFilter(Color.parseColor("#80000000"));
        dislikeStub.setVisibility(View.VISIBLE);
        itemView.findViewById(R.id.iv_dislike_icon).setOnClickListener(this::onDislikeClick);
        // A one-shot listener that removes itself on the first scroll and clears the overlay and
        // the tint.
        itemView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {

            @Override
            public void onScrollChanged() {
                itemView.getViewTreeObserver().removeOnScrollChangedListener(this);
                dislikeStub.setVisibility(View.GONE);
                coverView.setColorFilter(0);
            }
        });
        return true;
    }

    private void onDislikeClick(View v) {
        dislikeStub.setVisibility(View.GONE);
        coverView.setColorFilter(0);
        FeedCache.getInstance().removeItem(feedItem);
        // Reports an empty uid when no user is logged in, after removing the item from FeedCache.
        String uid = LoginHelper.isLoggedIn() ? LoginHelper.getUid() : "";
        UninterestRequest.reportUninterest(feedItem, uid, "1").execute();
        ToastUtils.showShortRes(R.string.ugc_feed_dislike_toast);
    }

}
