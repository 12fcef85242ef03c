/*
 * Adapter for the hashtag feed's two-column grid, built on a LoadMoreAdapter backed by a FeedPool
 * of UGCVideo. Each item holder sizes its thumbnail from the poster's aspect ratio at bind time.
 * It loads the poster image and subscribes to the video's share count only while visible, and
 * undoes both when hidden. Item taps go to an OnVideoClickListener with the adapter position and
 * the bound video.
 */
package com.uc.vmlite.ui.hashtag;

import android.arch.lifecycle.Observer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;
import com.uc.elverix.api.feed.BaseFeedViewHolder;
import com.uc.elverix.api.feed.LoadMoreAdapter;
import com.uc.elverix.api.pool.FeedPool;
import com.uc.vmlite.R;
import com.uc.vmlite.feed.FeedLayout;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.ui.ugc.UgcFeedParser;
import com.uc.vmlite.utils.ImageLoaderManager;

public class HashTagAdapter extends LoadMoreAdapter<UGCVideo> {
    private OnVideoClickListener itemClickListener;

    public HashTagAdapter(FeedPool<UGCVideo> pool) {
        super(pool);
    }

    public interface OnVideoClickListener {
        void onVideoClicked(int position, UGCVideo video);
    }

    @Override
    public BaseFeedViewHolder<UGCVideo> createItemHolder(ViewGroup parent) {
        // Each holder copies the listener when it is created. setItemClickListener must therefore
        // run before holders exist, because earlier holders keep the old value.
        VideoViewHolder viewHolder = new VideoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ugc_layout_hash_tag_feed_item, null));
        viewHolder.setClickListener(itemClickListener);
        return viewHolder;
    }

    static class VideoViewHolder extends BaseFeedViewHolder {
        private ImageView thumbnail;
        private ImageView thumbnailMask;
        private TextView likeCountView;
        private UGCVideo video;
        /**
         * Fade display options are built once per holder and reused for each poster load.
         */
        private DisplayImageOptions options = ImageLoaderManager.createFadeOptions(0);
        /**
         * The column width is read once from FeedLayout and is the base for the thumbnail height.
         */
        private int itemWidth;
        private OnVideoClickListener clickListener;
        /**
         * There is one observer instance per holder, so the same object can be added in onVisible
         * and removed in onHidden.
         */
        private Observer<String> likeObserver;

        public VideoViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.iv_thumbnail);
            thumbnailMask = itemView.findViewById(R.id.iv_thumbnail_mask);
            likeCountView = itemView.findViewById(R.id.tv_video_like);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        // getAdapterPosition can be RecyclerView.NO_POSITION (-1) during removal
                        // or before layout. video is whatever bindVideo stored last.
                        clickListener.onVideoClicked(getAdapterPosition(), video);
                    }
                }
            });
            itemWidth = FeedLayout.getInstance().getColumnWidth();
            likeObserver = new Observer<String>() {
                @Override
                public void onChanged(String s) {
                    setLikeCount(s);
                }

                public void setLikeCount(String likeCount) {
                    likeCountView.setText(likeCount);
                }
            };
        }

        @Override
        public void onRelease() {

        }

        @Override
        public void restoreState(Bundle bundle) {

        }

        public void bindVideo(UGCVideo video) {
            // Stored before the null check, so a null bind clears the previous video and onVisible
            // and onHidden then skip it.
            this.video = video;
            if (video == null) {
                return;
            }
            // The count view shows the video's share number as formatted by UgcFeedParser.
            likeCountView.setText(UgcFeedParser.formatCount(video.getShareNum()));
            // The height is recomputed only when isResumed() is false. Otherwise the existing
            // layout params stay.
            if (!isResumed()) {
                int width = video.getPosterWidth();
                int height = video.getPosterHeight();
                // The height-to-width ratio is clamped to at least 1, so wide posters become
                // square. A 720x1280 poster gives 1.78, and with a 360 px column h is 640. A
                // 1280x720 poster gives 0.56, which is clamped to 1, so h is 360.
                float coe = height * 1.0f / width;
                if (coe < 1f) {
                    coe = 1;
                }
                float h = coe * itemWidth;
                ViewGroup.LayoutParams thumbnailParams = thumbnail.getLayoutParams();
                thumbnailParams.height = (int) h;
                thumbnail.setLayoutParams(thumbnailParams);
                // The mask gets the same height as the thumbnail, so the two stay the same size.
                ViewGroup.LayoutParams maskParams = thumbnailMask.getLayoutParams();
                maskParams.height = (int) h;
                thumbnailMask.setLayoutParams(maskParams);
            }
        }

        @Override
        public void bindData(Object data) {
            bindVideo(((UGCVideo) data));
        }

        @Override
        public void onVisible() {
            // The placeholder shape is shown first, so a recycled holder does not keep the
            // previous poster while the delayed load runs.
            thumbnail.setImageDrawable(thumbnail.getResources().getDrawable(R.drawable.bg_feed_radius_3_shape));
            if (video != null) {
                ImageLoaderManager.getInstance().displayImageWithDelay(video.getPoster(), thumbnail, options, 1);
                // Share-count changes update likeCountView from here until onHidden removes the
                // observer.
                video.observeShareNum(likeObserver);
            }
        }

        @Override
        public void onHidden() {
            // Cancels the image load bound to thumbnail, then issues a second cancel through a
            // NonViewAware built from the poster URI.
            ImageLoaderManager.getInstance().cancelDisplay(thumbnail);
            if (video != null) {
                ImageSize targetSize = new ImageSize(0, 0);
                NonViewAware imageAware = new NonViewAware(video.getPoster(), targetSize, ViewScaleType.CROP);
                ImageLoaderManager.getInstance().cancelAwareDisplay(imageAware);
                // Matches the observe call in onVisible, so hidden holders stop receiving
                // share-count updates.
                video.removeShareNumObserver(likeObserver);
            }
        }

        public void setClickListener(OnVideoClickListener clickListener) {
            this.clickListener = clickListener;
        }

        public UGCVideo getVideo() {
            return video;
        }
    }


    public void setItemClickListener(OnVideoClickListener l) {
        this.itemClickListener = l;
    }
}
