/*
 * Wraps the feed-pool LoadMoreAdapter so adapter position 0 is a full-width header slot and every
 * data row is shifted down by one. getItemViewType, getItemCount, bindHolder, onItemsAdded and the
 * holder's click handling all apply that same one-position offset. The header slot and type 1 rows
 * are made full span in the staggered grid when attached. One lazily created FrameLayout holds
 * whatever header view is set. The click listener is copied into each video holder at creation, so
 * setItemClickListener must run before holders are created.
 */
package com.uc.vmlite.ui.search.all;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.uc.elverix.api.feed.BaseFeedViewHolder;
import com.uc.elverix.api.feed.LoadMoreAdapter;
import com.uc.elverix.api.feed.ValueHolder;
import com.uc.elverix.api.pool.FeedPool;
import com.uc.vmlite.R;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.utils.DensityUtils;

public class SearchAllAdapter extends LoadMoreAdapter {
    /**
     * Types as returned by getItemViewType: 0 for a video, 1 for rows past the data, 2 for the
     * header slot.
     */
    private static final int TYPE_PLACEHOLDER = 2;
    private FrameLayout headerContainer;

    private OnItemClickListener itemClickListener;

    SearchAllAdapter(FeedPool pool) {
        super(pool);
    }

    @Override public BaseFeedViewHolder<UGCVideo> createItemHolder(ViewGroup parent) {
        VideoItemHolder holder = new VideoItemHolder(
            LayoutInflater.from(parent.getContext())
                .inflate(R.layout.search_video_feed_item,
                    null));
        // The listener is copied into the holder now; setting a new one on the adapter later does
        // not reach holders already created.
        holder.setItemClickListener(itemClickListener);
        return holder;
    }

    @Override
    public BaseFeedViewHolder<UGCVideo> createHolder(ViewGroup parent, int viewType) {
        if (TYPE_PLACEHOLDER == viewType) {
            return new PlaceholderHolder(getHeaderContainer(parent.getContext()));
        }
        return super.createHolder(parent, viewType);
    }

    @Override
    public int getItemViewType(int position) {
        // Example with 3 videos: position 0 is the header, positions 1 to 3 map to data 0 to 2,
        // and position 4 onwards is type 1.
        if (position == 0) {
            return TYPE_PLACEHOLDER;
        } else if (position >= getDataCount() + 1) {
            return 1;
        }
        return 0;
    }

    @Override
    public void bindHolder(BaseFeedViewHolder holder, int pos) {
        if (holder.getItemViewType() != TYPE_PLACEHOLDER) {
            // Shift back by one so adapter position 1 binds data index 0.
            super.bindHolder(holder, pos - 1);
        }
    }

    @Override
    public int getItemCount() {
        return super.getItemCount() + 1;
    }

    @Override public void attachHolder(BaseFeedViewHolder holder) {
        super.attachHolder(holder);
        switch (holder.getItemViewType()) {
            case 0:
                holder.onVisible();
                break;
            case 1:
            case TYPE_PLACEHOLDER:
                ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
                if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                    ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemsAdded(int count) {
        // New rows start after the existing items plus the header slot; with 4 items, insertion
        // starts at adapter position 5.
        int oldSize = items.size() + 1;
        for (int i = 0; i < count; i++) {
            items.add(new ValueHolder());
        }
        if (oldSize <= 0) {
            notifyDataSetChanged();
        } else {
            notifyItemRangeInserted(oldSize, count);
        }
    }

    @Override
    public void setHeaderView(View headerView) {
        if (headerView == null) {
            return;
        }
        FrameLayout container = getHeaderContainer(headerView.getContext());
        // Only one header is kept: the old one is removed before adding. -1 and -2 are
        // MATCH_PARENT width and WRAP_CONTENT height.
        if (container.getChildCount() > 0) {
            container.removeAllViews();
        }
        container.addView(headerView, -1, -2);
    }

    /**
     * The same container is returned to createHolder and setHeaderView, so a header set before or
     * after the placeholder holder is built ends up in the list.
     */
    private FrameLayout getHeaderContainer(Context context) {
        if (headerContainer == null) {
            headerContainer = new FrameLayout(context);
        }
        return headerContainer;
    }

    public interface OnItemClickListener {
        void onItemClicked(int position, UGCVideo video);
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public static class PlaceholderHolder extends BaseFeedViewHolder {

        public PlaceholderHolder(View itemView) {
            super(itemView);
            itemView.setLayoutParams(
                new RecyclerView.LayoutParams(DensityUtils.getScreenWidth(),
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        @Override
        public void onVisible() {
        }

        @Override
        public void onHidden() {
        }

        @Override
        public void onRelease() {
        }

        @Override
        public void restoreState(Bundle bundle) {
        }

        @Override
        public void bindData(Object data) {
            bindVideo((UGCVideo) data);
        }

        public void bindVideo(UGCVideo video) {
        }
    }
}
