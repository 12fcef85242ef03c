/*
 * A video card in a feed list that shows one item's poster at a fixed 16:9 height, its relative
 * upload time and WhatsApp and Facebook share buttons, and opens the detail chain when tapped. The
 * constructor calls initViews once to fix the frame height and build the image options. bind then
 * stores the item, sets the date and listeners, and scales the cover width to the poster's aspect
 * ratio. The poster is requested only in onVisible and cancelled in onHidden, so bind must run
 * before onVisible for coverUrl to be set. A long press on items whose source is "video" dims the
 * cover and shows a dislike overlay, which the next scroll or a dislike tap dismisses.
 */
package com.uc.vmlite.ui.ugc.channel.cards;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.uc.vmlite.feed.cache.FeedCache;
import com.uc.vmlite.manager.user.LoginHelper;
import com.uc.vmlite.m.request.UninterestRequest;
import com.uc.vmlite.share.ShareReport;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.ui.ugc.UgcFeedParser;
import com.uc.vmlite.ui.ugc.share.ShareHelper;
import com.uc.vmlite.ui.ugc.videodetail.chain.ChainData;
import com.uc.vmlite.ui.ugc.videodetail.chain.ChainNode;
import com.uc.vmlite.utils.DeviceUtils;
import com.uc.vmlite.utils.ImageLoaderManager;
import com.uc.vmlite.utils.ToastUtils;
import com.uc.vmlite.utils.ViewUtils;
import com.uc.vmlite.widgets.display.FadeInDisplayer;

public class VideoCoverHolder extends BaseFeedViewHolder {

    /**
     * Set by bind and read by onVisible, onHidden and the retry listener, which compares it with a
     * failed URI to check that the failure still belongs to the bound item.
     */
    private String coverUrl;
    private String channelName;

    private View itemView;
    private TextView dateView;
    private ImageView coverView;
    private ViewStub dislikeStub;
    private TextView whatsAppButton, faceBookButton;

    /**
     * Computed once in initViews from the screen width; it sets the frame height and is the base
     * for scaling the cover width in adjustCoverWidth.
     */
    private int coverHeight;
    /**
     * Read from the layout params before any bind changes them, so items with no poster size can
     * go back to the original width.
     */
    private int defaultCoverWidth;

    private Context context;

    private UGCVideo feedItem;
    private ChainNode detailListener;
    private DisplayImageOptions coverOptions;
    private ImageLoadingListener coverLoadingListener;

    public VideoCoverHolder(View itemView, ChainNode videoDetailListener, String channelName) {
        super(itemView);
        this.channelName = channelName;
        this.itemView = itemView;
        detailListener = videoDetailListener;
        initViews(itemView.getContext());
    }

    /**
     * Clears the old bitmap so a recycled view does not show the previous poster before onVisible
     * loads the new one.
     */
    public void bind(UGCVideo item) {
        feedItem = item;
        coverUrl = item.getPoster();
        dateView.setText(UgcFeedParser.formatRelativeTime(context, item.getUploadTime()));

        whatsAppButton.setOnClickListener(this::shareToWhatsApp);
        faceBookButton.setOnClickListener(this::shareToFacebook);

        itemView.setOnLongClickListener(v -> onLongClickVideo(item, v));
        coverView.setImageBitmap(null);
        adjustCoverWidth();
    }

    private void shareToWhatsApp(View v) {
        ShareHelper.shareToWhatsApp(context, feedItem, feedItem.getShareChannel(), channelName, ShareReport.singleColLRight, null);
    }

    private void shareToFacebook(View v) {
        ShareHelper.shareToFacebook(context, feedItem, feedItem.getShareChannel(), channelName, ShareReport.singleColLRight);
    }

    /**
     * Returns false for any other source, so the long press is not consumed and no overlay
     * appears.
     */
    private boolean onLongClickVideo(UGCVideo item, View v) {
        return "video".equals(item.getSource()) && showDislikeOverlay();
    }

    @Override
    public void onVisible() {
        ImageLoaderManager.getInstance().displayImageDirectWithListener(coverUrl, coverView, coverOptions, coverLoadingListener);
    }

    @Override
    public void onHidden() {
        // Cancels the task bound to the view, and then a task tracked by a NonViewAware built for
        // the same URL.
        ImageLoader.getInstance().cancelDisplayTask(coverView);
        if (coverUrl != null) {
            NonViewAware nonViewAware = new NonViewAware(coverUrl, new ImageSize(0, 0), ViewScaleType.FIT_INSIDE);
            ImageLoader.getInstance().cancelDisplayTask(nonViewAware);
        }
    }

    @Override
    public void bindData(Object data) {
        // Any data that is not a UGCVideo throws ClassCastException here.
        bind((UGCVideo) data);
    }

    @Override
    public void onRelease() {
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
    }

    private void initViews(Context context) {
        this.context = context;
        View roundFrameLayout = itemView.findViewById(R.id.roundFrameLayout);
        dateView = itemView.findViewById(R.id.tvDate);
        coverView = itemView.findViewById(R.id.ivCover);
        defaultCoverWidth = coverView.getLayoutParams().width;
        dislikeStub = itemView.findViewById(R.id.view_stub_dislike);
        whatsAppButton = itemView.findViewById(R.id.tvWhatsApp);
        faceBookButton = itemView.findViewById(R.id.tvFaceBook);

        // Multiplies before dividing so integer division truncates only once; for example, a 1080
        // px screen at density 3 gives (1080 - 48) * 9 / 16 = 580.
        coverHeight = (DeviceUtils.getScreenWidth(context) - DeviceUtils.dpToPx(16, context)) * 9 / 16;
        // The cast requires the frame's parent to be a LinearLayout, or it throws
        // ClassCastException.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) roundFrameLayout.getLayoutParams();
        layoutParams.height = coverHeight;
        roundFrameLayout.setLayoutParams(layoutParams);

        // The same flat color is shown while loading, for an empty URI and on failure.
        ColorDrawable coverDrawable = new ColorDrawable(this.context.getResources().getColor(R.color.ugc_default_video_cover_color));
        coverOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(coverDrawable)
                .showImageForEmptyUri(coverDrawable)
                .showImageOnFail(coverDrawable)
                .displayer(new FadeInDisplayer(200, 0))
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        coverLoadingListener = new SimpleImageLoadingListener() {

            @Override
            public void onLoadingFailed(String uri, View view, FailReason failReason) {
                // Retries only while the card is shown, the URI is still the bound one and the
                // error is IO_ERROR. The same listener is passed again, so repeated IO errors keep
                // retrying for as long as the card stays visible.
                if (itemView.isShown() && uri.equals(coverUrl) && failReason.getType().equals(FailReason.FailType.IO_ERROR)) {
                    ImageLoader.getInstance().displayImage(coverUrl, coverView, coverOptions, coverLoadingListener);
                }
            }
        };


        itemView.setOnClickListener(this::onCoverClick);
    }

    private void onCoverClick(View v) {
        openVideoDetail();
    }

    /**
     * 打开详情页，
     * 播放上报
     */
    private void openVideoDetail() {
        // A tap before any bind does nothing.
        if (feedItem == null) {
            return;
        }
        int position = getAdapterPosition();
        FeedStat.reportVideoClick(feedItem, position);
        // Sends the adapter position and the item under fixed keys with code 1 to the chain node
        // passed to the constructor.
        ChainData.create()
                .put("clicked_item_position", position)
                .put("clicked_item_video", feedItem)
                .dispatchTo(1, detailListener);
    }

    private void adjustCoverWidth() {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) coverView.getLayoutParams();
        // If either poster size is zero or negative, the view goes back to its layout width.
        if (feedItem.getPosterHeight() <= 0 || feedItem.getPosterWidth() <= 0) {
            layoutParams.width = defaultCoverWidth;
            coverView.setLayoutParams(layoutParams);
            return;
        }
        // Uses float math so the ratio is not truncated to zero; for example, height 580 with a
        // 720x1280 poster gives 580 / 1280 * 720 = 326.25, so the width is 326.
        int newWidth = (int) (coverHeight * 1.0f / feedItem.getPosterHeight() * feedItem.getPosterWidth());
        layoutParams.width = newWidth;
        coverView.setLayoutParams(layoutParams);
    }

    public UGCVideo getFeedItem() {
        return feedItem;
    }

    private boolean showDislikeOverlay() {
        // Tints the cover with half-transparent black while the dislike overlay is shown.
        coverView.setColorFilter(Color.parseColor("#80000000"));
        ViewUtils.setChildVisibility(itemView, R.id.video_play, View.GONE);
        dislikeStub.setVisibility(View.VISIBLE);
        itemView.findViewById(R.id.iv_dislike_icon).setOnClickListener(this::onDislikeClick);
        // A one-shot listener that removes itself on the first scroll event and undoes the tint,
        // the overlay and the hidden play icon.
        itemView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {

            @Override
            public void onScrollChanged() {
                itemView.getViewTreeObserver().removeOnScrollChangedListener(this);
                dislikeStub.setVisibility(View.GONE);
                ViewUtils.setChildVisibility(itemView, R.id.video_play, View.VISIBLE);
                coverView.setColorFilter(0);
            }
        });
        return true;
    }

    private void onDislikeClick(View v) {
        dislikeStub.setVisibility(View.GONE);
        ViewUtils.setChildVisibility(itemView, R.id.video_play, View.VISIBLE);
        coverView.setColorFilter(0);
        FeedCache.getInstance().removeItem(feedItem);
        // Reports an empty uid when no user is logged in.
        String uid = LoginHelper.isLoggedIn() ? LoginHelper.getUid() : "";
        // Drops the item from FeedCache, then reports it as uninteresting with reason "1".
        UninterestRequest.reportUninterest(feedItem, uid, "1").execute();
        ToastUtils.showShortRes(R.string.ugc_feed_dislike_toast);
    }


}
