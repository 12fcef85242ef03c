/*
 * Feed card for one image post. It shows a cover sized to the screen width, the upload date, and
 * download, like and WhatsApp share counts, and gif posts play inline. bind fills the views and
 * wires the clicks; onVisible and onHidden start and stop the cover load, the count observers and
 * the event-bus subscription. activate and deactivate, driven by a visible-item tracker, load and
 * stop the gif. Card taps and download taps go to the ChainNode given at construction, likes go
 * through LikeManager, and clicks and watch time are logged via ImageStats.
 */
package com.uc.vmlite.ui.ugc.channel.cards;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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
import com.uc.base.image.CachePaths;
import com.uc.base.image.ImageBinder;
import com.uc.base.image.ImageUrlBuilder;
import com.uc.elverix.api.feed.BaseFeedViewHolder;
import com.uc.vmlite.R;
import com.uc.vmlite.entity.event.UserEvent;
import com.uc.vmlite.feed.FeedStat;
import com.uc.vmlite.manager.user.LoginHelper;
import com.uc.vmlite.share.ShareReport;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.ui.ugc.UgcFeedParser;
import com.uc.vmlite.ui.ugc.channel.ImageStats;
import com.uc.vmlite.ui.ugc.channel.autoplay.Activatable;
import com.uc.vmlite.ui.ugc.like.LikeManager;
import com.uc.vmlite.ui.ugc.share.ShareHelper;
import com.uc.vmlite.ui.ugc.videodetail.chain.ChainData;
import com.uc.vmlite.ui.ugc.videodetail.chain.ChainNode;
import com.uc.vmlite.utils.DeviceUtils;
import com.uc.vmlite.utils.ImageLoaderManager;
import com.uc.vmlite.utils.NetworkUtils;
import com.uc.vmlite.utils.StringUtils;
import com.uc.vmlite.utils.ToastUtils;
import com.uc.vmlite.utils.ViewUtils;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ImageCardHolder extends BaseFeedViewHolder implements Activatable {

        private Context context;
        private View itemView;
        private TextView dateText, downloadText, likeText;
        private TextView whatsAppText;
        private ImageView centerGifIcon;

        private View coverFrame;
        private ImageView coverImage;
        private ImageView gifImage;
        private ProgressBar gifProgress;
        private DisplayImageOptions displayOptions;
        private ImageLoadingListener loadingListener;

        private UGCVideo video;
        /**
         * Receives card actions as ChainData: action 1 when the card is tapped, action 2 for
         * download.
         */
        private ChainNode detailCallback;
        private String coverUrl;
        private String gifUrl;
        /**
         * Wall-clock time at which the gif finished loading; 0 until then, and used to compute
         * watch duration on stop.
         */
        private long playStartTime;
        /**
         * True from activate until stopGifPlay, so a second activate does not restart loading.
         */
        private boolean isPlaying;

        /**
         * Built in observeData and attached to the video's count and like-state values; onVisible
         * attaches and onHidden detaches these same instances.
         */
        private Observer<String> likeCountObserver;
        private Observer<Boolean> likeStateObserver;
        private Observer<String> downloadCountObserver;
        private Observer<String> shareCountObserver;

        /**
         * Screen width in pixels, read once in bindViews; coverHeight is the matching 16:9 height,
         * e.g. 1080 gives 607 after integer division.
         */
        private int screenWidth;
        private int coverHeight;

        @Override
        public void bindData(Object o) {
            // The adapter passes an untyped item; anything other than a UGCVideo fails the cast.
            bind((UGCVideo) o);
        }

        public ImageCardHolder(View itemView, ChainNode node) {
            super(itemView);
            this.itemView = itemView;
            detailCallback = node;
            bindViews(itemView.getContext());
        }

        public void bind(UGCVideo video) {
            this.video = video;
            // Gif posts hide the download count and show the centre gif badge; other posts do the
            // reverse.
            ViewUtils.setVisibility(downloadText, isGif() ? View.GONE : View.VISIBLE);
            ViewUtils.setVisibility(centerGifIcon, isGif() ? View.VISIBLE : View.GONE);
            coverUrl = video.getPoster();
            // The gif is requested through a URL resized with 260, while the cover uses the poster
            // URL as is.
            gifUrl = ImageUrlBuilder.resizeUrl(video.getUrl(), 260);
            dateText.setText(UgcFeedParser.formatRelativeTime(context, video.getUploadTime()));
            downloadText.setText(UgcFeedParser.formatCount(video.getDownloadCount()));
            whatsAppText.setText(UgcFeedParser.formatCount(video.getShareNum()));
            likeText.setText(UgcFeedParser.formatCount(video.getLikeCount()));
            whatsAppText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShareHelper.shareToWhatsApp(context, video, video.getShareUrl(),
                            getSourceTag(), ShareReport.singlePicRight, null);
                    ImageStats.reportWhatsAppClick();
                    // The share is started first. The local count rises by one only when the
                    // WhatsApp package is installed and a count is present, e.g. "12" becomes
                    // "13".
                    if (!DeviceUtils.isPackageInstalled(context, "com.whatsapp")) {
                        return;
                    }
                    if (!TextUtils.isEmpty(video.getShareNum())) {
                        int n = Integer.valueOf(video.getShareNum()) + 1;
                        video.setShareNum(String.valueOf(n));
                    }
                }
            });
            downloadText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onDownloadClick();
                    ImageStats.reportDownloadClick();
                }
            });
            likeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onLikeClick();
                    ImageStats.reportLikeClick();
                }
            });
            // Clears the recycled holder's previous cover so it does not show while onVisible
            // loads the new one.
            coverImage.setImageBitmap(null);
            adjustCoverHeight();
            // New observer instances are built for this post, so the ones onHidden removes are
            // those attached to the current video.
            observeData();
        }

        private void observeData() {
            // Each observer writes the pushed value straight into its view, without the
            // formatCount step that bind applies.
            likeCountObserver = new Observer() {
                @Override
                public void onChanged(Object o) {
                    updateLikeCount((String) o);
                }

                public void updateLikeCount(final String value) {
                    likeText.setText(value);
                }
            };
            likeStateObserver = new Observer() {
                @Override
                public void onChanged(Object o) {
                    updateLikeState((Boolean) o);
                }

                public void updateLikeState(final Boolean value) {
                    // Liked shows the filled icon, otherwise the outline. Bounds are set by hand
                    // because setCompoundDrawables draws with the drawable's existing bounds.
                    Drawable drawable = itemView.getResources().getDrawable(value ? R.drawable.icon_like : R.drawable.icon_unlike);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    likeText.setCompoundDrawables(drawable, null, null, null);
                }
            };
            downloadCountObserver = new Observer() {
                @Override
                public void onChanged(Object o) {
                    updateDownloadCount((String) o);
                }

                public void updateDownloadCount(final String value) {
                    downloadText.setText(value);
                }
            };
            shareCountObserver = new Observer() {
                @Override
                public void onChanged(Object o) {
                    updateWhatsAppCount((String) o);
                }

                public void updateWhatsAppCount(final String value) {
                    whatsAppText.setText(value);
                }
            };
            video.observeLikeCount(likeCountObserver);
            video.observeLiked(likeStateObserver);
            video.observeDownloadCount(downloadCountObserver);
            video.observeShareNum(shareCountObserver);
        }

        @Override
        public void onVisible() {
            // The cover only starts loading once the card is visible, using the retry listener
            // built in bindViews.
            ImageLoaderManager.getInstance().displayImageDirectWithListener(coverUrl, coverImage,
                    displayOptions, loadingListener);
            if (video != null) {
                video.observeLikeCount(likeCountObserver);
                video.observeLiked(likeStateObserver);
                video.observeDownloadCount(downloadCountObserver);
                video.observeShareNum(shareCountObserver);
            }
            // Pairs with unregister in onHidden; while registered, the card receives login results
            // in onUserEventMainThread.
            EventBus.getDefault().register(this);
        }

        @Override
        public void onHidden() {
            // Cancels both the load bound to the ImageView and the view-less load keyed by the
            // cover URL, so a card that scrolled away stops loading its cover.
            ImageLoader.getInstance().cancelDisplayTask(coverImage);
            // A playing gif is stopped and its watch time reported when the card leaves the
            // screen.
            if (StringUtils.isEqual(video.getSource(), "gif")) {
                stopGifPlay();
            }
            if (coverUrl != null) {
                NonViewAware viewAware = new NonViewAware(coverUrl, new ImageSize(0, 0), ViewScaleType.CROP);
                ImageLoader.getInstance().cancelDisplayTask(viewAware);
            }
            if (video != null) {
                video.removeLikeCountObserver(likeCountObserver);
                video.removeLikedObserver(likeStateObserver);
                video.removeDownloadCountObserver(downloadCountObserver);
                video.removeShareNumObserver(shareCountObserver);
            }
            EventBus.getDefault().unregister(this);
        }

        @Override
        public void restoreState(Bundle bundle) {

        }

        @Override
        public void onRelease() {

        }

        private void bindViews(Context context) {
            this.context = context;
            coverFrame = itemView.findViewById(R.id.roundFrameLayout);
            dateText = (TextView) itemView.findViewById(R.id.tvDate);
            coverImage = (ImageView) itemView.findViewById(R.id.ivCover);
            centerGifIcon = (ImageView) itemView.findViewById(R.id.iv_center_gif);
            gifProgress = (ProgressBar) itemView.findViewById(R.id.gif_progressbar);
            gifImage = (ImageView) itemView.findViewById(R.id.ivGif);
            whatsAppText = (TextView) itemView.findViewById(R.id.tvWhatsApp);
            likeText = (TextView) itemView.findViewById(R.id.tvLikeTv);
            downloadText = (TextView) itemView.findViewById(R.id.tvDownload);
            // The frame starts at a 16:9 height; adjustCoverHeight may change it for each post.
            screenWidth = DeviceUtils.getScreenWidth(context);
            coverHeight = screenWidth * 9 / 16;
            LinearLayout.LayoutParams frameParams = (LinearLayout.LayoutParams) coverFrame.getLayoutParams();
            frameParams.height = coverHeight;
            coverFrame.setLayoutParams(frameParams);
            // Covers fade in over 200 ms, are cached in memory and on disk, follow EXIF
            // orientation and decode as RGB_565, which uses two bytes per pixel instead of four.
            displayOptions = new DisplayImageOptions.Builder()
                    .displayer(new FadeInBitmapDisplayer(200))
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();

            // retry once when the cover fails with an IO error while still shown
            loadingListener = new SimpleImageLoadingListener() {
                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // The URI check skips failures that belong to an earlier post after the holder
                    // was recycled. The retry passes no listener, so a second failure is not
                    // retried.
                    if (itemView.isShown() && imageUri.equals(coverUrl) && failReason.getType()
                            .equals(FailReason.FailType.IO_ERROR)) {
                        ImageLoader.getInstance()
                                .displayImage(coverUrl, coverImage, displayOptions, null);
                    }
                }
            };
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openDetail();
                }
            });
        }

        private void openDetail() {
            if (video == null) {
                return;
            }
            // gif cards are not opened in the detail page
            if (isGif()) {
                return;
            }
            int pos = getAdapterPosition();
            FeedStat.reportVideoClick(video, pos);
            // Action 1 carries the adapter position and the post; the click is reported before the
            // dispatch.
            ChainData.create().put("clicked_item_position", pos)
                    .put("clicked_item_video", video)
                    .dispatchTo(1, detailCallback);
        }

        private void onDownloadClick() {
            // Action 2 carries only the post; the ChainNode handles the download itself.
            ChainData.create().put("clicked_item_video", video).dispatchTo(2, detailCallback);
        }

        private void onLikeClick() {
            // Checks run in order: no connection shows a toast, no login opens a login dialog, and
            // only then is the like toggled.
            if (!NetworkUtils.isConnectedCached()) {
                ToastUtils.showShortRes(R.string.g_network_error);
                return;
            }
            if (!LoginHelper.isLoggedIn()) {
                // These values return in the UserEvent after login, where onUserEventMainThread
                // matches user_id and click_from to replay this like.
                Map<String, Object> map2gp = new HashMap();
                map2gp.put("user_id", video.getUploaderUid());
                map2gp.put("view_id", itemView.getId());
                map2gp.put("click_from", "item_follow");
                LoginHelper.showLikeVideoLoginDialog((Activity) this.itemView.getContext(),
                        map2gp, (DialogInterface.OnDismissListener) null);
                return;
            }
            // The count follows the new state: unliking at "0" would give -1, which is clamped to
            // 0, and liking at "41" stores "42".
            boolean state = !video.isLiked();
            video.setLiked(state);
            int n = Integer.valueOf(video.getLikeCount());
            if (video.isLiked()) {
                n++;
            } else {
                n--;
            }
            if (n < 0) {
                n = 0;
            }
            video.setLikeCount(String.valueOf(n));
            // The server call matches the new state and runs after the local update, so the card
            // changes before any response.
            if (video.isLiked()) {
                LikeManager.getInstance().like(video.getRecoId(), video.getId(), video.comment, video.getCdata(), video.getUploaderUid(), null);
            } else {
                LikeManager.getInstance().dislike(video.getRecoId(), video.getId(), video.comment, video.getCdata(), video.getUploaderUid(), null);
            }
        }

        // wide images keep the 16:9 cover, others get a square one
        private void adjustCoverHeight() {
            // Without both poster dimensions nothing is changed, so a recycled holder keeps the
            // height from its previous post.
            if (video.getPosterHeight() > 0 && video.getPosterWidth() > 0) {
                float ratio = 1.0f * video.getPosterWidth() / video.getPosterHeight();
                LinearLayout.LayoutParams frameParams = (LinearLayout.LayoutParams) coverFrame.getLayoutParams();
                // For example, a 1920x1080 poster has a ratio of about 1.78 and keeps the 16:9
                // frame, while 1080x1920 or a square poster gets a frame as tall as the screen is
                // wide.
                if (ratio <= 1.7) {
                    frameParams.height = screenWidth;
                }else{
                    frameParams.height = coverHeight;
                }
                coverFrame.setLayoutParams(frameParams);
                // This local shadows the field and holds the chosen frame height, which the cover
                // and gif views are then sized to.
                int coverHeight = frameParams.height;

                FrameLayout.LayoutParams coverImageParams = (FrameLayout.LayoutParams) coverImage.getLayoutParams();
                coverImageParams.height = coverHeight;
                coverImage.setLayoutParams(coverImageParams);

                FrameLayout.LayoutParams gifLayoutParams = (FrameLayout.LayoutParams) gifImage.getLayoutParams();
                gifLayoutParams.height = coverHeight;
                gifImage.setLayoutParams(gifLayoutParams);
                return;
            }
        }

        public UGCVideo getVideo() {
            return video;
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onUserEventMainThread(UserEvent event) {
            if (event == null) {
                return;
            }
            // Reacts only to a login started from liking a video, and only on the card whose
            // uploader matches the user_id saved in onLikeClick, so that like completes once login
            // succeeds.
            if ("likevideo".equals(event.getLoginFrom())
                    && LoginHelper.isLoggedIn()) {
                Map<String, Object> fromMap = event.getFromMap();
                if (fromMap == null) {
                    return;
                }
                if (fromMap.containsKey("user_id")) {
                    String likeUserId = (String) fromMap.get("user_id");
                    String clickFrom = (String) fromMap.get("click_from");
                    String userId = video.getUploaderUid();
                    if ("item_follow".equals(clickFrom) && TextUtils
                            .equals(userId, likeUserId)) {
                        onLikeClick();
                    }
                }
            }
        }

        private void startGifLoading() {
            // The gif is saved in the icon cache directory under the file name taken from its URL.
            String key = ImageUrlBuilder.fileNameOf(gifUrl);
            String path = CachePaths.getIconDir() + key;
            ImageBinder.BindRequest r = ImageBinder.BindRequest.builder()
                    .into(gifImage)
                    .url(gifUrl)
                    .asGif(true)
                    .saveToFile(true)
                    .savePath(path)
                    .listener(new ImageBinder.LoadListener() {
                        // onSuccess starts the watch clock, hides the progress bar and reports a
                        // play with way auto_slide. onStart resets the clock to 0 while the load
                        // is in progress.
                        @Override
                        public void onSuccess(String path) {
                            super.onSuccess(path);
                            playStartTime = System.currentTimeMillis();
                            ViewUtils.setVisibility(gifProgress, View.GONE);
                            ImageStats.reportShare(video, "auto_slide");
                        }

                        @Override
                        public void onStart() {
                            playStartTime = 0;
                            super.onStart();
                        }
                    })
                    .build();
            ImageBinder.bind(r);
        }

        @Override
        public void activate() {
            Log.d("gifPlay", "active:");
            // Only gif posts animate; the isPlaying check keeps a repeated activation from
            // starting a second load.
            if (isPlaying || !StringUtils.isEqual(video.getSource(), "gif")) {
                return;
            }
            ViewUtils.setVisibility(centerGifIcon, View.GONE);
            ViewUtils.setVisibility(gifProgress, View.VISIBLE);
            isPlaying = true;
            startGifLoading();
        }

        @Override
        public void deactivate() {
            Log.d("gifPlay", "deactivate:");
            // Non-gif cards ignore deactivation, so the tracker can call it on every card in
            // range.
            if (!StringUtils.isEqual(video.getSource(), "gif")) {
                return;
            }
            stopGifPlay();
        }

        @Override
        public View getView() {
            return itemView;
        }

        private void stopGifPlay() {
            ViewUtils.setVisibility(gifProgress, View.GONE);
            ViewUtils.setVisibility(centerGifIcon, View.VISIBLE);
            // Progress and badge reset on every call, but the duration report and gif clearing run
            // once per play. For example, a load finished at 10000 ms and stopped at 14500 ms
            // reports 4500.
            if (isPlaying) {
                isPlaying = false;
                long pl = System.currentTimeMillis() - playStartTime;
                playStartTime = 0;
                ImageStats.reportWatchDuration(video, "", pl, "auto_slide");
                ImageBinder.clearImage(gifImage, gifUrl);
            }
        }

        private boolean isGif() {
            // Null-safe check used by bind for the gif-only views and by openDetail to skip gif
            // cards.
            return video != null && "gif".equals(video.getSource());
        }

        private String getSourceTag() {
            return "UGCVideoImage";
        }
    }
