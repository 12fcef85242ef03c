/*
 * Binds one feed entry to a grid cell and drives its image loading, like state, clicks and dislike
 * overlay. bindData picks a viewType from the item's source (0 for a null item, 1 video, 2
 * hashtag, 3 webview or operation), sizes the cover from the poster aspect ratio and switches the
 * layout. onVisible then starts cover loading and like observers, and onHidden removes the
 * observers and cancels image tasks. Cover and avatar completion call markShown, and the hashtag
 * and web layouts mark the cover as loaded up front. Taps on video cells travel through the shared
 * ChainNode to the list, while hashtag and web cells navigate directly.
 */
package com.uc.vmlite.feed;

import android.arch.lifecycle.Observer;
import android.content.Context;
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
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.uc.elverix.api.feed.TimedFeedViewHolder;
import com.uc.vmlite.R;
import com.uc.vmlite.common.AppConfig;
import com.uc.vmlite.entity.event.FeedItemClickEvent;
import com.uc.vmlite.feed.cache.FeedCache;
import com.uc.vmlite.manager.NavigationUtils;
import com.uc.vmlite.manager.user.LoginHelper;
import com.uc.vmlite.m.request.UninterestRequest;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.ui.ugc.topic.TopicNavigator;
import com.uc.vmlite.ui.ugc.videodetail.chain.ChainData;
import com.uc.vmlite.ui.ugc.videodetail.chain.ChainNode;
import com.uc.vmlite.utils.ImageLoaderManager;
import com.uc.vmlite.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;

public class FeedVideoViewHolder extends TimedFeedViewHolder {
    /**
     * Shared by all holders; while true, currentOptions returns placeholderOptions. FeedListView
     * sets it around a programmatic scroll.
     */
    public static boolean isScrolling;

    /**
     * Both statics are computed once, at class initialisation, from FeedLayout's column width;
     * maxCoverHeight only serves as the height for a null item, so a 300 px column gives 540 px, a
     * ratio of about 1.8.
     */
    private static int screenWidth = FeedLayout.getInstance().getColumnWidth();
    private static int maxCoverHeight = (int) (FeedLayout.getInstance().getColumnWidth() * 1.8);

    /**
     * Set in bindData; selects the branch taken in onVisible, onHidden, tap and long-press
     * handling, and whether the cover listener starts the avatar load.
     */
    private int viewType = 0;

    /**
     * Shared ChainNode from FeedListView; taps on video cells are dispatched to its node 1.
     */
    private ChainNode clickHandler;

    private ImageLoadingListener coverLoadingListener;
    private ImageLoadingListener avatarLoadingListener;

    private UGCVideo feedItem;
    private ImageView coverImage;
    private ImageView avatarImage;
    private TextView likeCount;
    private ImageView likeIcon;
    private TextView debugText;

    private GradientDrawable placeholderDrawable;
    private int itemWidth;

    /**
     * titleObserver writes the observed string into likeCount and likeObserver swaps the like icon
     * between red and black; both are attached in onVisible and removed in onHidden, only for
     * video cells.
     */
    private Observer<String> titleObserver;
    private Observer<Boolean> likeObserver;

    // video
    private String coverUrl;
    private String avatarUrl;
    /**
     * Reset on each bind; either being true makes onVisible call markShown. The cover listener
     * sets avatarLoaded and the avatar listener sets coverLoaded.
     */
    private boolean avatarLoaded;
    private boolean coverLoaded;
    private View coverMask;
    private ViewStub dislikeStub;

    // hashtag & webview
    private TextView titleText;
    private View titleMask;
    private TextView subscriptText;

    private DisplayImageOptions placeholderOptions;
    private DisplayImageOptions coverOptions;
    private DisplayImageOptions avatarOptions;

    public FeedVideoViewHolder(View itemView, ChainNode clickHandler) {
        super(itemView);
        this.clickHandler = clickHandler;
        viewType = 0;
        coverMask = itemView.findViewById(R.id.iv_video_cover_mask);
        coverImage = itemView.findViewById(R.id.video_cover);
        avatarImage = itemView.findViewById(R.id.avatar);
        likeIcon = itemView.findViewById(R.id.iv_video_like);
        likeCount = itemView.findViewById(R.id.tv_video_like);
        dislikeStub = itemView.findViewById(R.id.view_stub_dislike);
        debugText = itemView.findViewById(R.id.tvDebug);
        titleText = itemView.findViewById(R.id.tv_video_title);
        titleMask = itemView.findViewById(R.id.video_title_mask);
        subscriptText = itemView.findViewById(R.id.tv_video_subscript);

        // The debug label, which later shows the item's groupId, is visible only in developer
        // mode.
        if (AppConfig.developerMode) {
            debugText.setBackgroundColor(Color.parseColor("#50000000"));
            debugText.setPadding(5, 5, 5, 5);
            debugText.setVisibility(View.VISIBLE);
        } else {
            debugText.setVisibility(View.GONE);
        }
        // Per-instance column width used to derive the cover height in bindData.
        itemWidth = FeedLayout.getInstance().getColumnWidth();

        float corner = itemView.getContext().getResources().getDimension(R.dimen.general_radius_3dp);
        // One drawable is the loading, empty and failure image for the cover options and the mask
        // background; bindData recolours it on each bind.
        placeholderDrawable = new GradientDrawable();
        placeholderDrawable.setGradientRadius(corner);
        placeholderDrawable.setCornerRadius((int) corner);

        initDisplayOptions();

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click event is posted before the viewType-specific handling.
                EventBus.getDefault().post(new FeedItemClickEvent());
                onItemClick(view);
            }
        });
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Only video cells react to long presses; for the others the press is not
                // consumed.
                return viewType == 1 && onItemLongClick(view);
            }
        });
        titleObserver = new Observer<String>() {
            @Override
            public void onChanged(String adTitle) {
                setLikeCount(adTitle);
            }

            public void setLikeCount(String text) {
                likeCount.setText(text);
            }
        };
        likeObserver = new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isLiked) {
                setLikeIcon(isLiked);
            }

            public void setLikeIcon(Boolean isLiked) {
                likeIcon.setImageResource(isLiked ? R.drawable.icon_rank_like_red : R.drawable.icon_rank_like_black);
            }
        };

        avatarLoaded = false;
        coverLoaded = false;

        // On cover success the cell is marked shown and, for video cells only, the avatar request
        // starts, so avatars always load after their cover.
        coverLoadingListener = new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                avatarLoaded = true;
                markShown();
                if (viewType == 1) {
                    ImageLoader.getInstance().displayImage(avatarUrl, avatarImage, avatarOptions, avatarLoadingListener);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // Retries only while the cell is on screen and still bound to the same cover URL,
                // and only for IO errors; the retry uses coverOptions and this same listener.
                if (itemView.isShown() && imageUri.equals(coverUrl)) {
                    if (failReason.getType().equals(FailReason.FailType.IO_ERROR)) {
                        ImageLoader.getInstance().displayImage(coverUrl, coverImage, coverOptions, coverLoadingListener);
                    }
                }
            }
        };
        avatarLoadingListener = new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                coverLoaded = true;
                markShown();
            }
        };
    }

    /**
     * All three option sets skip the memory cache, keep the disk cache, honour EXIF orientation
     * and decode as RGB_565. coverOptions differs from placeholderOptions only by adding
     * FadeRoundDisplayer with 200 and the corner radius; avatarOptions fall back to
     * default_avatar.
     */
    private void initDisplayOptions() {
        placeholderOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(placeholderDrawable)
                .showImageForEmptyUri(placeholderDrawable)
                .showImageOnFail(placeholderDrawable)
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        float corner = itemView.getContext().getResources().getDimension(R.dimen.general_radius_3dp);
        coverOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(placeholderDrawable)
                .showImageForEmptyUri(placeholderDrawable)
                .showImageOnFail(placeholderDrawable)
                .displayer(new com.uc.vmlite.widgets.display.FadeRoundDisplayer(200, (int) corner))
                .cacheInMemory(false).cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        avatarOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_avatar)
                .showImageForEmptyUri(R.drawable.default_avatar)
                .showImageOnFail(R.drawable.default_avatar)
                .cacheInMemory(false).cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    @Override
    public void onRelease() {

    }

    @Override
    public void restoreState(Bundle savedInstanceState) {

    }

    /**
     * Stores the item and its cover and avatar URLs (both null for a null item), clears the load
     * flags, sizes the cover, picks viewType and layout, and calls onVisible at once if the holder
     * is already resumed.
     */
    public void bindData(UGCVideo item) {
        feedItem = item;
        if (feedItem == null) {
            coverUrl = null;
            avatarUrl = null;
        } else {
            coverUrl = feedItem.getPoster();
            avatarUrl = ImageLoaderManager.resolveUrl(feedItem.getUploaderPoster());
        }
        avatarLoaded = false;
        coverLoaded = false;

        // Cover and mask heights change only while the holder is not resumed.
        if (!isResumed()) {
            int posterWidth;
            int posterHeight;

            if (feedItem == null) {
                posterWidth = screenWidth;
                posterHeight = maxCoverHeight;
            } else {
                posterWidth = feedItem.getPosterWidth();
                posterHeight = feedItem.getPosterHeight();
            }

            // Poster height over width. Example: a 720 x 1280 poster gives 1.778, and with a 360
            // px column the cover becomes (int)(360 x 1.778) = 640 px.
            float videoRatio = 1F * posterHeight / posterWidth;

            if (feedItem != null) {
                // Video items whose isMergeVideoDifferent is true are shown square.
                if ("video".equals(feedItem.source) && feedItem.isMergeVideoDifferent()) {
                    videoRatio = 1F;
                }
            }

            int coverHeight = (int) (itemWidth * videoRatio);
            ViewGroup.LayoutParams coverParams = coverImage.getLayoutParams();
            coverParams.height = coverHeight;
            coverImage.setLayoutParams(coverParams);
            // The mask gets the same height so it spans the whole cover.
            ViewGroup.LayoutParams maskParams = coverMask.getLayoutParams();
            maskParams.height = coverHeight;
            coverMask.setLayoutParams(maskParams);
        }
        // Recoloured on every bind because the same drawable is shared with the display options
        // and the mask.
        placeholderDrawable.setColor(itemView.getContext().getResources().getColor(R.color.ugc_default_video_cover_color));
        coverMask.setBackgroundDrawable(placeholderDrawable);

        if (feedItem == null) {
            debugText.setText("null");
        } else {
            debugText.setText(feedItem.groupId);
        }

        // Sources other than video, hashtag, webview and operation leave viewType and the layout
        // from the previous bind.
        if (feedItem != null) {
            if ("video".equals(feedItem.source)) {
                viewType = 1;
                showVideoLayout();
            } else if ("hashtag".equals(feedItem.source)) {
                viewType = 2;
                showHashtagLayout();
            } else if ("webview".equals(feedItem.source) || "operation".equals(feedItem.source)) {
                viewType = 3;
                showWebLayout();
            }
        } else {
            viewType = 0;
            showEmptyState();
        }

        if (isResumed()) {
            onVisible();
        }
    }

    @Override
    public void onVisible() {
        // Video cells start observing like count and liked state, reset the avatar and show the
        // placeholder before requesting the cover; the avatar request follows from the cover
        // listener.
        if (viewType == 1) {
            feedItem.observeLikeCount(titleObserver);
            feedItem.observeLiked(likeObserver);
            avatarImage.setImageResource(R.drawable.default_avatar);
            coverImage.setImageDrawable(placeholderDrawable);
            //封面图
            ImageLoader.getInstance().displayImage(coverUrl, coverImage, currentOptions(), coverLoadingListener);
        } else if (viewType == 3 || viewType == 2) {
            // Hashtag and web cells load only the cover; their avatar icon was set by the layout
            // methods.
            ImageLoader.getInstance().displayImage(coverUrl, coverImage, currentOptions(), coverLoadingListener);
        } else {
            coverImage.setImageDrawable(placeholderDrawable);
            avatarImage.setImageResource(R.drawable.default_avatar);
        }
        // Hashtag and web layouts set coverLoaded during bindData, so for them this calls
        // markShown right away; for video cells it depends on whether a load has already
        // completed.
        if (avatarLoaded || coverLoaded) {
            markShown();
        }
        if (feedItem != null) {
            feedItem.flagNew = true;
        }
    }

    @Override
    public void onHidden() {
        // Observers were added only for video cells, so only they are removed.
        if (viewType == 1) {
            feedItem.removeLikeCountObserver(titleObserver);
            feedItem.removeLikedObserver(likeObserver);
        }
        ImageLoader.getInstance().cancelDisplayTask(coverImage);
        ImageLoader.getInstance().cancelDisplayTask(avatarImage);
        if (feedItem != null) {
            // Also cancels any display task registered for a view-less target on the poster URL.
            NonViewAware imageAware = new NonViewAware(feedItem.getPoster(), new ImageSize(0, 0), ViewScaleType.CROP);
            ImageLoader.getInstance().cancelDisplayTask(imageAware);
        }
    }


    private DisplayImageOptions currentOptions() {
        if (FeedVideoViewHolder.isScrolling) {
            return placeholderOptions;
        } else {
            return coverOptions;
        }
    }

    /**
     * Null-item layout; unlike showVideoLayout it also clears both load flags and shows the
     * default avatar.
     */
    private void showEmptyState() {
        titleText.setVisibility(View.GONE);
        titleMask.setVisibility(View.GONE);
        subscriptText.setVisibility(View.GONE);
        likeIcon.setVisibility(View.VISIBLE);
        likeCount.setVisibility(View.VISIBLE);
        likeIcon.setImageResource(R.drawable.icon_rank_like_black);
        avatarLoaded = false;
        coverLoaded = false;
        avatarImage.setImageResource(R.drawable.default_avatar);
    }

    private void showVideoLayout() {
        titleText.setVisibility(View.GONE);
        titleMask.setVisibility(View.GONE);
        subscriptText.setVisibility(View.GONE);
        likeIcon.setVisibility(View.VISIBLE);
        likeCount.setVisibility(View.VISIBLE);
        likeIcon.setImageResource(R.drawable.icon_rank_like_black);
    }

    private void showHashtagLayout() {
        titleText.setVisibility(View.VISIBLE);
        titleMask.setVisibility(View.VISIBLE);
        subscriptText.setVisibility(View.VISIBLE);
        likeIcon.setVisibility(View.VISIBLE);
        likeCount.setVisibility(View.VISIBLE);
        // Hashtag cells reuse the like row for the participant icon and extraCount, and set
        // coverLoaded so onVisible marks them shown without waiting for images.
        likeIcon.setImageResource(R.drawable.topic_participant_icon);
        coverLoaded = true;
        titleText.setMaxLines(1);
        titleText.setText(feedItem.getTitle());
        likeCount.setText(String.valueOf(feedItem.extraCount));
        subscriptText.setText(feedItem.extraId);
        // extraId is matched case-insensitively against Prize, Location and Music for icon and
        // badge; any other value gets the hot style and its label is replaced by Hot.
        if ("Prize".equalsIgnoreCase(feedItem.extraId)) {
            avatarImage.setImageResource(R.drawable.hashtag_icon_prize);
            subscriptText.setBackgroundResource(R.drawable.activity_feed_bg_list_item_prize);
            subscriptText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.hashtag_icon_prize_feed, 0, 0, 0);
        } else if ("Location".equalsIgnoreCase(feedItem.extraId)) {
            avatarImage.setImageResource(R.drawable.hashtag_icon_location);
            subscriptText.setBackgroundResource(R.drawable.activity_feed_bg_list_item_location);
            subscriptText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.hashtag_icon_location_feed, 0, 0, 0);
        } else if ("Music".equalsIgnoreCase(feedItem.extraId)) {
            avatarImage.setImageResource(R.drawable.hashtag_icon_music);
            subscriptText.setBackgroundResource(R.drawable.activity_feed_bg_list_item_music);
            subscriptText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.hashtag_icon_music_feed, 0, 0, 0);
        } else {
            avatarImage.setImageResource(R.drawable.hashtag_icon_hot);
            subscriptText.setBackgroundResource(R.drawable.activity_feed_bg_list_item_hot);
            subscriptText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.hashtag_icon_hot_feed, 0, 0, 0);
            subscriptText.setText("Hot");
        }
    }

    private void showWebLayout() {
        titleText.setVisibility(View.VISIBLE);
        titleMask.setVisibility(View.GONE);
        subscriptText.setVisibility(View.GONE);
        likeCount.setVisibility(View.GONE);
        likeIcon.setVisibility(View.GONE);
        // Web and operation cells hide the like row and subscript, allow a two-line title and use
        // the launcher icon as avatar.
        coverLoaded = true;
        titleText.setMaxLines(2);
        titleText.setText(feedItem.getTitle());
        avatarImage.setImageResource(R.drawable.ic_launcher);
    }

    private void onItemClick(View view) {
        switch (viewType) {
            case 1:
                // The adapter position goes to node 1 of the shared chain, which FeedListView
                // turns into openDetail.
                ChainData.create().put("clicked_item_position", getAdapterPosition()).dispatchTo(1, clickHandler);
                break;
            case 2:
                Context context = view.getContext();
                TopicNavigator.openTopic(context, feedItem, feedItem.getShareChannel());
                break;
            case 3:
                context = view.getContext();
                // Operation items also get viewType 3, but only webview items open a page on tap.
                if ("webview".equals(feedItem.source)) {
                    NavigationUtils.openUgcWebView(context, feedItem.getUrl(), feedItem.getId(), feedItem.getTitle(), true, feedItem.getShareChannel());
                }
                break;
        }
    }

    private boolean onItemLongClick(View view) {
        // Darkens the cover and shows the dislike overlay; making the stub visible inflates it,
        // which must happen before iv_dislike_icon can be found.
        coverImage.setColorFilter(Color.parseColor("#80000000"));
        dislikeStub.setVisibility(View.VISIBLE);
        itemView
                .findViewById(R.id.iv_dislike_icon)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dislikeStub.setVisibility(View.GONE);
                        coverImage.setColorFilter(0);
                        // Confirming removes the item from FeedCache and sends an uninterest
                        // report, with an empty user id when no one is logged in.
                        FeedCache.getInstance().removeItem(feedItem);
                        String userId = LoginHelper.isLoggedIn() ? LoginHelper.getUid() : "";
                        UninterestRequest.reportUninterest(feedItem, userId, "1").execute();
                        ToastUtils.showShortRes(R.string.ugc_feed_dislike_toast);
                    }
                });
        itemView
                .getViewTreeObserver()
                .addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                    @Override
                    public void onScrollChanged() {
                        // The first scroll anywhere in the view tree hides the overlay and removes
                        // this listener, so it fires once per long press.
                        itemView
                                .getViewTreeObserver()
                                .removeOnScrollChangedListener(this);
                        dislikeStub.setVisibility(View.GONE);
                        coverImage.setColorFilter(0);
                    }
                });
        return true;
    }

    @Override
    public void renderData(Object model) {
        // Adapter entry point; the model must be a UGCVideo.
        bindData((UGCVideo) model);
    }

    public UGCVideo getFeedItem() {
        return feedItem;
    }
}
