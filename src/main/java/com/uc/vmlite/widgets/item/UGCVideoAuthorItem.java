/*
 * Shows one video in an author's video grid: the cover and, for the owner's own videos, the views
 * and likes counts. bind detaches the like observer from the previously bound video, stores the
 * new video, sets visibilities and counts, subscribes to the new video's like count and starts the
 * poster load. When the poster is not yet in memory cache, a colored placeholder is shown first.
 * The observer writes each new like text into the like count view, and detaching from the window
 * removes it again.
 */
package com.uc.vmlite.widgets.item;

import android.arch.lifecycle.Observer;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.uc.vmlite.R;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.ui.ugc.UgcFeedParser;
import com.uc.vmlite.utils.ImageLoaderManager;

public class UGCVideoAuthorItem extends FlUGCVideoShowLogItem {

    private ImageView coverView;
    private View coverMask;
    private ImageView viewsIcon;
    private TextView viewsCount;
    private ImageView likeIcon;
    private TextView likeCount;
    private int position;
    private GradientDrawable maskDrawable;

    public UGCVideoAuthorItem(Context context) {
        this(context, null, 0);
    }

    public UGCVideoAuthorItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UGCVideoAuthorItem(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.ugc_video_author_list_item, this);
        coverView = (ImageView) findViewById(R.id.iv_video_cover);
        coverMask = findViewById(R.id.iv_video_cover_mask);
        maskDrawable = new GradientDrawable();
        viewsIcon = (ImageView) findViewById(R.id.iv_video_views);
        viewsCount = (TextView) findViewById(R.id.tv_video_views);
        likeIcon = (ImageView)findViewById(R.id.iv_video_like);
        likeCount = (TextView)findViewById(R.id.tv_video_like);
        // This is a raw Observer whose values are cast to String, so a value of any other type
        // would throw ClassCastException here.
        likeObserver = new Observer() {
            @Override
            public void onChanged(Object o) {
                String text = (String)o;
                updateLikeCount(text);
            }
            public void updateLikeCount(String text) {
                likeCount.setText(text);
            }
        };
    }

    public void setHeight(int height) {
        // The item's layout params are replaced with RecyclerView params: full width and the given
        // height in pixels.
        setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, height));
    }

    public void bind(UGCVideo video, int position, final int showStyle , DisplayImageOptions options, boolean isMyVideo, boolean showViewers) {
        // A recycled item is rebound to a different video. Removing the observer first stops the
        // old video's like changes from writing into this item.
        if (ugcVideo != null) {
            ugcVideo.removeLikeCountObserver(likeObserver);
        }
        ugcVideo = video;
        this.position = position;
        // The views icon and count are visible only when isMyVideo is true and showViewers is
        // false; the like pair depends only on isMyVideo.
        viewsIcon.setVisibility(isMyVideo && !showViewers ? VISIBLE : GONE);
        viewsCount.setVisibility(isMyVideo && !showViewers ? VISIBLE : GONE);
        likeIcon.setVisibility(isMyVideo ? VISIBLE : GONE);
        likeCount.setVisibility(isMyVideo ? VISIBLE : GONE);
        viewsCount.setText(UgcFeedParser.formatCount(video.getViewNum()));
        // The like text comes from getLikeCount, passed through formatCount. likeObserver may update it
        // later.
        likeCount.setText(UgcFeedParser.formatCount(video.getLikeCount()));

        if (video != null) {
            String posterUrl =this.ugcVideo.getPoster();
            // The observer is attached after ugcVideo has been replaced, so the removal on the
            // next bind or on detach targets this same video.
            ugcVideo.observeLikeCount(likeObserver);
            // A cached poster is drawn directly with the mask hidden. Otherwise the mask and the
            // cover show the default color until the load replaces it.
            if (ImageLoaderManager.isInMemoryCache(posterUrl)) {
                coverMask.setVisibility(GONE);
                // OutOfMemoryError and other exceptions from the load are caught and ignored, so a
                // failed load does not propagate out of bind and the current image stays.
                try {
                    ImageLoaderManager.getInstance().displayImageDirect(posterUrl, coverView, options);
                } catch (OutOfMemoryError ex) {
                }catch (Exception e) {
                }
            } else {
                int defaultCoverRes = R.color.ugc_default_video_cover_color;
                int defaultCoverColor = getResources().getColor(defaultCoverRes);
                maskDrawable.setColor(defaultCoverColor);
                coverMask.setBackgroundDrawable(maskDrawable);
                coverMask.setVisibility(VISIBLE);
                coverView.setImageDrawable(maskDrawable);
                try {
                    ImageLoaderManager.getInstance().displayImageDirect(posterUrl, coverView, options);
                }catch(OutOfMemoryError ex) {
                }catch(Exception e) {
                }
            }
        }
    }

    private Observer<String> likeObserver;

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removing the observer here stops the video from updating a view that is no longer in a
        // window.
        if (ugcVideo != null) {
            ugcVideo.removeLikeCountObserver(likeObserver);
        }
    }
}
