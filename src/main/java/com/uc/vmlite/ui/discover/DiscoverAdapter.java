/*
 * Supplies the grid cells for the discover feed. LoadMoreAdapter pages items out of a FeedPool,
 * and each DiscoverViewHolder shows one DiscoverItem: the title text, an optional background
 * colour and a thumbnail. The thumbnail is loaded when the cell becomes visible and cancelled when
 * it is hidden. Clicks go through OnItemClickListener with the adapter position and the bound
 * item.
 */
package com.uc.vmlite.ui.discover;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;
import com.nostra13.universalimageloader.utils.L;
import com.uc.elverix.api.feed.BaseFeedViewHolder;
import com.uc.elverix.api.feed.LoadMoreAdapter;
import com.uc.elverix.api.pool.FeedPool;
import com.uc.vmlite.R;
import com.uc.vmlite.utils.DensityUtils;
import com.uc.vmlite.utils.ImageLoaderManager;

class DiscoverAdapter extends LoadMoreAdapter<DiscoverItem> {
  private OnItemClickListener listener;

  public DiscoverAdapter(FeedPool<DiscoverItem> feedPool) {
    super(feedPool);
  }

  @Override
  public BaseFeedViewHolder<DiscoverItem> createItemHolder(ViewGroup parent) {
    // Each holder copies the adapter's listener when it is created, so setOnItemClickListener must
    // be called before any holder is made, or those holders keep a null listener.
    DiscoverViewHolder holder =
        new DiscoverViewHolder(
            LayoutInflater.from(parent.getContext()).inflate(R.layout.ugc_layout_discover_feed_item, null));
    holder.setOnItemClickListener(listener);
    return holder;
  }

  public void setOnItemClickListener(OnItemClickListener listener) {
    this.listener = listener;
  }

  static class DiscoverViewHolder extends BaseFeedViewHolder {
    private ImageView thumbnail;
    private ImageView thumbnailMask;
    private View titleBackground;
    private TextView hashtagText;
    /**
     * Fade-in display options are built once per holder and reused for every thumbnail request.
     */
    private DisplayImageOptions displayOptions = ImageLoaderManager.createFadeOptions(0);
    private DiscoverItem item;
    private OnItemClickListener listener;

    /**
     * A null item is stored before the early return, so clicks and visibility reports later see
     * null for this cell.
     */
    public void bind(DiscoverItem data) {
      this.item = data;
      if (item == null) {
        return;
      }
      hashtagText.setText(item.getTitle());
      // The colour string goes through Color.parseColor, for example "#FF8800"; a value it rejects
      // is logged, and the background keeps whatever it had before.
      if (!TextUtils.isEmpty(item.getColor())) {
        try {
          int color = Color.parseColor(item.getColor());
          titleBackground.setBackgroundColor(color);
        } catch (IllegalArgumentException e) {
          L.e(e);
        }
      }
    }

    @Override
    public void bindData(Object data) {
      bind((DiscoverItem) data);
    }

    @Override
    public void onVisible() {
      // The placeholder is set first, so a recycled cell does not show the previous item's image
      // while the new one loads.
      thumbnail.setImageResource(R.drawable.bg_feed_shape);
      if (item != null) {
        ImageLoaderManager.getInstance()
            .displayImage2(item.getImageUrl(), thumbnail, displayOptions);
      }
    }

    @Override
    public void onHidden() {
      // Both the view-bound request and a view-less request for the same URL (0x0, crop) are
      // cancelled, so no load keeps running for a cell that has scrolled away.
      ImageLoaderManager.getInstance().cancelDisplay(thumbnail);
      if (item != null) {
        NonViewAware ad =
            new NonViewAware(
                item.getImageUrl(),
                new ImageSize(0, 0),
                ViewScaleType.CROP);
        ImageLoaderManager.getInstance().cancelAwareDisplay(ad);
      }
    }

    @Override
    public void onRelease() {}

    @Override
    public void restoreState(Bundle savedInstanceState) {}

    public DiscoverViewHolder(View itemView) {
      super(itemView);
      thumbnail = itemView.findViewById(R.id.iv_thumbnail);
      thumbnailMask = itemView.findViewById(R.id.iv_thumbnail_mask);
      titleBackground = itemView.findViewById(R.id.layout_bg_title);
      hashtagText = itemView.findViewById(R.id.tv_hashtag);
      itemView.setOnClickListener(
          new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              if (listener != null) {
                listener.onItemClicked(getAdapterPosition(), item);
              }
            }
          });

      // Two columns with three 8dp gaps share the screen width, and the thumbnail keeps a 168:100
      // ratio. With a 1080px screen and 8dp = 24px, the width is (1080 - 72) / 2 = 504 and the
      // height is 504 * 100 / 168 = 300.
      int calWidth = (DensityUtils.getScreenWidth() - DensityUtils.dip2px(8) * 3) / 2;
      int thumbHeight = calWidth * 100 / 168;
      thumbnail.getLayoutParams().height = thumbHeight;
      thumbnail.requestLayout();
      thumbnailMask.getLayoutParams().height = thumbHeight;
      thumbnailMask.requestLayout();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
      this.listener = listener;
    }

    /**
     * DiscoverView reads the bound item through this when it reports which hashtags are on screen.
     */
    public DiscoverItem getItem() {
      return item;
    }
  }

  public interface OnItemClickListener {
    void onItemClicked(int position, DiscoverItem item);
  }
}
