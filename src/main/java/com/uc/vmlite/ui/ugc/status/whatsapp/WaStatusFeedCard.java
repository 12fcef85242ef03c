/*
 * Feed card for one status item: a cover sized from the poster's aspect ratio, an uploader avatar,
 * and a live share count. bind stores the item, its image URLs and the cover height. onVisible
 * starts the image loads and observes the share count, and onHidden cancels the loads and stops
 * observing, so loads run only while the card is shown. A click sends the item and its adapter
 * position to the detail callback. A long press on a "video" item shows a dislike overlay that any
 * scroll dismisses.
 */
package com.uc.vmlite.ui.ugc.status.whatsapp;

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
import com.uc.vmlite.m.request.UninterestRequest;
import com.uc.vmlite.manager.user.LoginHelper;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.ui.ugc.UgcFeedParser;
import com.uc.vmlite.ui.ugc.videodetail.chain.ChainData;
import com.uc.vmlite.ui.ugc.videodetail.chain.ChainNode;
import com.uc.vmlite.utils.ToastUtils;
import com.uc.vmlite.utils.ImageLoaderManager;

public class WaStatusFeedCard extends BaseFeedViewHolder {
    private View itemView;

    private ImageView coverImage;
    private ImageView avatar;
    private TextView likeText;
    private ViewStub dislikeStub;
    /**
     * Set to the column width times 16/9, the tallest a cover may be; a 360 px column gives 640.
     */
    private int coverHeight = 0;
    private int screenWidth = 0;
    private UGCVideo video;
    /**
     * One drawable is used for every cover placeholder state and the mask background, so the color
     * set in bind changes all of them.
     */
    private GradientDrawable placeholder;
    private String coverUrl;
    private String avatarUrl;
    private DisplayImageOptions coverOptions;
    private DisplayImageOptions avatarOptions;
    private ImageLoadingListener coverLoadListener;
    private ChainNode detailCallback;

    @Override
    public void bindData(Object obj) {
        bind((UGCVideo) obj);
    }

    public WaStatusFeedCard(View itemView, ChainNode callback) {
        super(itemView);
        this.itemView = itemView;
        this.detailCallback = callback;
        coverMask = itemView.findViewById(R.id.iv_video_cover_mask);
        coverImage = (ImageView) itemView.findViewById(R.id.video_cover);
        dislikeStub = (ViewStub) itemView.findViewById(R.id.view_stub_dislike);
        avatar = (ImageView) itemView.findViewById(R.id.avatar);
        likeText = (TextView) itemView.findViewById(R.id.tv_video_like);
        initSize();
        float radius = itemView.getContext().getResources().getDimension(R.dimen.general_radius_3dp);
        placeholder = new GradientDrawable();
        placeholder.setGradientRadius(radius);
        placeholder.setCornerRadius((int) radius);
        // Placeholder for loading, empty and failed covers, a 200 ms fade-in, and RGB_565 to use
        // two bytes per pixel instead of four.
        coverOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(placeholder)
            .showImageForEmptyUri(placeholder)
            .showImageOnFail(placeholder)
            .displayer(new FadeInBitmapDisplayer(200))
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .bitmapConfig(Bitmap.Config.RGB_565).build();
        avatarOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.default_avatar)
            .showImageForEmptyUri(R.drawable.default_avatar)
            .showImageOnFail(R.drawable.default_avatar)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();
        // Retries a cover load once, only on an IO error, only while the card is on screen, and only
        // if the failed URI is still this card's coverUrl. A late failure from an item the card no
        // longer shows is ignored.
        coverLoadListener = new SimpleImageLoadingListener() {
            @Override
            public void onLoadingFailed(String imageUri, View view,
                                        FailReason failReason) {
                if (itemView.isShown() && imageUri.equals(coverUrl)
                    && failReason.getType().equals(FailReason.FailType.IO_ERROR)) {
                    // Passing a null listener here is what limits the retry to one attempt.
                    ImageLoader.getInstance().displayImage(coverUrl, coverImage, coverOptions,
                        null);
                }
            }
        };

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // video is null until the first bind; openDetail ignores the click then.
                openDetail(video);
            }
        });

        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // For any other source it returns false, so the long press is not consumed.
                return "video".equals(video.getSource()) && showDislike(v);
            }
        });

        // Registered in onVisible and removed in onHidden, so the count text updates only while
        // the card is on screen.
        likeObserver = new Observer() {
            @Override
            public void onChanged(Object o) {
                updateLikeText((String) o);
            }

            public void updateLikeText(String shareNum) {
                likeText.setText(UgcFeedParser.formatCount(shareNum));
            }
        };
    }

    private Observer<String> likeObserver;
    private View coverMask;

    private boolean showDislike(View view) {
        coverImage.setColorFilter(Color.parseColor("#80000000"));
        dislikeStub.setVisibility(View.VISIBLE);
        // The icon is looked up after the stub is made visible, because showing a ViewStub
        // inflates its layout the first time.
        itemView.findViewById(R.id.iv_dislike_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dislikeStub.setVisibility(View.GONE);
                coverImage.setColorFilter(0);
                FeedCache.getInstance().removeItem(video);
                String userId = LoginHelper.isLoggedIn() ? LoginHelper.getUid() : "";
                // A logged-out user is reported with an empty user id.
                UninterestRequest.reportUninterest(video, userId, "1").execute();
                ToastUtils.showShortRes(R.string.ugc_feed_dislike_toast);
            }
        });
        // The first scroll hides the overlay and clears the dim; the listener removes itself, so
        // it fires once per long press.
        itemView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                itemView.getViewTreeObserver().removeOnScrollChangedListener(this);
                dislikeStub.setVisibility(View.GONE);
                coverImage.setColorFilter(0);
            }
        });
        // Returning true consumes the long press, so no click follows it.
        return true;
    }

    private void initSize() {
        screenWidth = FeedLayout.getInstance().getColumnWidth();
        screenWidthTemp = screenWidth;
        coverHeight = (int) (screenWidth * 16f / 9f);
    }

    private int screenWidthTemp;

    public void bind(UGCVideo item) {
        this.video = item;
        coverUrl = video.getPoster();
        avatarUrl = ImageLoaderManager.resolveUrl(video.getUploaderPoster());
        float widthHeightRatio;
        // Height over width; a zero width falls back to 1, a square.
        if (video.getPosterWidth() != 0) {
            widthHeightRatio = video.getPosterHeight() * 1.0f / video.getPosterWidth();
        } else {
            widthHeightRatio = 1f;
        }
        // The cover height lies between the column width and 16:9: with a 360 column, 720x1280
        // gives max(360, 640) = 640, then min(640, 640) = 640; 1280x720 gives max(360, 202) = 360,
        // then 360.
        int coverWidth = Math.max(screenWidthTemp, (int) (screenWidthTemp * widthHeightRatio));
        int coverHeightTemp = Math.min(coverHeight, coverWidth);
        ViewGroup.LayoutParams actualParams = coverImage.getLayoutParams();
        actualParams.height = coverHeightTemp;
        coverImage.setLayoutParams(actualParams);
        ViewGroup.LayoutParams actualParams2 = coverMask.getLayoutParams();
        actualParams2.height = coverHeightTemp;
        coverMask.setLayoutParams(actualParams2);
        placeholder.setColor(itemView.getContext().getResources().getColor(R.color.ugc_default_video_cover_color));
        coverMask.setBackgroundDrawable(placeholder);
        likeText.setText(UgcFeedParser.formatCount(video.getShareNum()));
    }

    @Override
    public void onVisible() {
        // The placeholder goes in first so a recycled card does not show the previous item's cover
        // while the new one loads.
        coverImage.setImageDrawable(placeholder);
        ImageLoaderManager.getInstance().displayImageDirectWithListener(coverUrl, coverImage, coverOptions, coverLoadListener);
        ImageLoaderManager.getInstance().displayImageDirect(avatarUrl, avatar, avatarOptions);
        if (video != null) {
            video.observeShareNum(likeObserver);
        }
    }

    @Override
    public void restoreState(Bundle arguments) {

    }

    @Override
    public void onHidden() {
        ImageLoader.getInstance().cancelDisplayTask(coverImage);
        ImageLoader.getInstance().cancelDisplayTask(avatar);
        if (video != null) {
            ImageLoader.getInstance().cancelDisplayTask(
                new NonViewAware(video.getPoster(), new ImageSize(0, 0),
                    ViewScaleType.CROP));
            video.removeShareNumObserver(likeObserver);
        }
    }

    @Override
    public void onRelease() {
    }

    private void openDetail(UGCVideo video) {
        if (video == null) {
            return;
        }

        // Read at click time; RecyclerView gives -1 if the holder is no longer in the adapter.
        int clickedPos = getAdapterPosition();
        FeedStat.reportVideoClick(video, clickedPos);
        ChainData.create()
            .put("clicked_item_position", clickedPos)
            .put("clicked_item_video", video)
            .dispatchTo(1, detailCallback);
    }

    public UGCVideo getVideo() {
        return video;
    }
}
