/*
 * Feeds MV template cards into a paging list backed by a feed pool. Each card holder shows the
 * template name and a cover, starts a frame preview through the shared WebpFramePlayHelper on a
 * cover tap, and opens the editor once MvDownloadHelper reports that no download is in the way.
 * Covers are loaded when a card becomes visible and cleared when it is hidden.
 */
package com.uc.vmlite.mv;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.uc.base.image.CachePaths;
import com.uc.base.image.ImageBinder;
import com.uc.base.image.ImageUrlBuilder;
import com.uc.base.net.model.MVArguments;
import com.uc.base.net.model.RecordMVInfo;
import com.uc.elverix.api.feed.BaseFeedViewHolder;
import com.uc.elverix.api.feed.LoadMoreAdapter;
import com.uc.elverix.api.pool.FeedPool;
import com.uc.vmlite.R;
import com.uc.vmlite.common.AppConfig;
import com.uc.vmlite.launcher.EditLauncher;
import com.uc.vmlite.utils.DensityUtils;
import com.uc.vmlite.utils.ViewUtils;
import com.elverix.base.util.CommonUtils;

class RecordMVAdapter extends LoadMoreAdapter<RecordMVInfo> {

    RecordMVAdapter(FeedPool<RecordMVInfo> pool) {
        super(pool);
    }

    @Override
    public BaseFeedViewHolder<RecordMVInfo> createItemHolder(ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mv, parent, false);
        return new RecordMVViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    /**
     * Keeps the bound RecordMVInfo and its views; the cover, frame, play icon and progress bar
     * fields are package-visible so the list view can hand them to the frame player.
     */
    static class RecordMVViewHolder extends BaseFeedViewHolder<RecordMVInfo> {

        /**
         * Computed once when the class loads, from the screen width at that moment, and used as
         * the requested cover size; on a 1080-pixel-wide screen the width is 540.
         */
        private static final int halfScreenWidth = DensityUtils.getScreenWidth() / 2;
        private static final int coverHeight = DensityUtils.dp2px(298.0F);

        private RecordMVInfo mvInfo;

        private TextView nameText;
        private TextView makeButton;
        ImageView coverImage;
        ImageView playIcon;
        ImageView coverFrame;
        ProgressBar progressBar;

        private boolean toTemplateEnabled;

        RecordMVViewHolder(View itemView) {
            super(itemView);
            initViews();
        }

        public RecordMVInfo getMvInfo() {
            return mvInfo;
        }

        private void initViews() {
            nameText = (TextView) itemView.findViewById(R.id.mv_name_tv);
            playIcon = (ImageView) itemView.findViewById(R.id.mv_play_iv);
            coverImage = (ImageView) itemView.findViewById(R.id.mv_cover_iv);
            coverFrame = (ImageView) itemView.findViewById(R.id.mv_cover_frame_iv);
            makeButton = (TextView) itemView.findViewById(R.id.mv_start_make_tv);
            progressBar = (ProgressBar) itemView.findViewById(R.id.mv_loading_progressbar);

            // Read once per holder: with the config flag on, the play icon is hidden and every
            // cover tap opens the editor instead of playing a preview.
            toTemplateEnabled = AppConfig.getConfigBool("photo_mv_to_template", false);

            ViewUtils.setDebouncedClickListener(makeButton, clickListener);
            ViewUtils.setDebouncedClickListener(coverImage, clickListener);
            ViewUtils.setVisibility(playIcon, toTemplateEnabled ? View.GONE : View.VISIBLE);
        }

        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.mv_start_make_tv:
                        downloadAndOpen("click_startmaking");
                        break;
                    // && binds before ||, so the editor opens when the flag is on, or when this
                    // card is the one playing and its play icon is hidden; otherwise a preview
                    // starts and a "click_play" event is sent.
                    case R.id.mv_cover_iv:
                        // a tap on the cover that is already playing opens the template
                        if (WebpFramePlayHelper.getInstance().getPlayingId() == mvInfo.id
                                && playIcon.getVisibility() != View.VISIBLE || toTemplateEnabled) {
                            downloadAndOpen("click_mould_cover");
                        } else {
                            // The item carries this card's cover, frame, play icon and progress
                            // bar views, with framePlayed false and the current toTemplate flag.
                            WebpFramePlayHelper.WebpFrameItem frameItem = WebpFramePlayHelper.WebpFrameItem.builder()
                                    .setMvInfo(mvInfo)
                                    .setCoverView(coverImage)
                                    .setFrameView(coverFrame)
                                    .setPlayView(playIcon)
                                    .setProgressBar(progressBar)
                                    .setFramePlayed(false)
                                    .setToTemplate(toTemplateEnabled)
                                    .build();
                            WebpFramePlayHelper.getInstance().play(frameItem);
                            MvAnalytics.reportMouldClick("click_play", String.valueOf(mvInfo.id), RecordMVViewHolder.this.getAdapterPosition(), mvInfo.showName);
                        }
                        break;
                }
            }
        };

        private void downloadAndOpen(String action) {
            // The editor opens inside the TemplateJumpListener callback, which may run right away
            // or only after a running download is reported cancelled.
            MvDownloadHelper.openTemplateIfReady(mvInfo.getMd5(), mvInfo.getUrl(), () -> {
                openEditor(action);
            });
        }

        private void openEditor(String action) {
            MVArguments arguments = new MVArguments();
            arguments.MD5 = mvInfo.getMd5();
            arguments.downloadUrl = mvInfo.getUrl();
            arguments.id = String.valueOf(mvInfo.id);
            arguments.name = mvInfo.showName;
            arguments.image = mvInfo.img;
            arguments.position = getAdapterPosition();
            // The cover view's context is cast to Activity to start the editor; the adapter
            // position is read once for the arguments and again for the report.
            EditLauncher.startMvEdit((Activity) coverImage.getContext(), arguments);
            MvAnalytics.reportMouldClick(action, String.valueOf(mvInfo.id), getAdapterPosition(), mvInfo.showName);
        }

        public void onBind(RecordMVInfo itemData) {
            bindData(itemData);
        }

        public void bindData(RecordMVInfo itemData) {
            // A null item is stored as is and leaves the previous name text on screen.
            mvInfo = itemData;
            if (mvInfo == null) {
                return;
            }
            nameText.setText(mvInfo.getShowName());
        }

        @Override
        public void onVisible() {
            // Returns when the image URL is empty, leaving the cover as it was.
            if (CommonUtils.isEmpty(mvInfo.getImg())) {
                return;
            }
            String coverUrl = ImageUrlBuilder.resizeUrlToSize(mvInfo.getImg(), halfScreenWidth, coverHeight);
            String prefix = ImageUrlBuilder.stripQuery(mvInfo.getImg());
            // The cache file name is the hash code of the URL without its query, so two URLs that
            // differ only in their query share one cache file.
            String path = CachePaths.getIconDir() + prefix.hashCode();
            ImageBinder.bind(ImageBinder.BindRequest.builder()
                    .setImageView(coverImage)
                    .setUrl(coverUrl)
                    .setCachePath(path)
                    .setCornerRadius(DensityUtils.dp2px(8.0F))
                    .setPlaceholder(0)
                    .setListener(new ImageBinder.LoadListener() {
                        @Override
                        public void onSuccess(String url) {
                            // A successful cover load marks this item as played in the shared
                            // player.
                            WebpFramePlayHelper.getInstance().markPlayed(mvInfo.getId());
                        }

                        @Override
                        public void onStart() {
                            // ignore
                        }
                    })
                    .build());
        }

        @Override
        public void onHidden() {
            // Clears the cover with the same resized URL used in onVisible, and the frame view
            // with the GIF URL.
            ImageBinder.clearImage(coverImage, ImageUrlBuilder.resizeUrlToSize(mvInfo.getImg(), halfScreenWidth, coverHeight));
            ImageBinder.clearImage(coverFrame, mvInfo.getGifImg());
        }

        @Override
        public void onRelease() {
            // ignore
        }

        @Override
        public void restoreState(Bundle bundle) {
            // ignore
        }
    }
}
