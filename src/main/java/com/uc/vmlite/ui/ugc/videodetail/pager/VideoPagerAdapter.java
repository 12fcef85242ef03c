/*
 * Backs the pager RecyclerView with one page per item of the data source. getItemViewType asks the
 * filter about each item, and onCreateViewHolder turns that type into either a blank holder
 * (rejected, type 0) or a video content presenter (accepted, type 1). Binding then hands the item
 * at the same position to whichever holder was made.
 */
package com.uc.vmlite.ui.ugc.videodetail.pager;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.uc.elverix.api.pool.ItemFilter;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.ui.ugc.videodetail.chain.ChainNode;
import com.uc.vmlite.ui.ugc.videodetail.content.slide.videocontent.VideoContentPresenter2;
import com.uc.vmlite.ui.ugc.videodetail.content.slide.videocontent.VideoContentView;
import com.uc.vmlite.ui.ugc.videodetail.content.view.ContentEventListener;
import com.uc.vmlite.ui.ugc.videodetail.e.DataSource;

import java.util.List;

/**
 * Shows every source item below getSize(); items the filter rejects get an empty page.
 */
public class VideoPagerAdapter extends RecyclerView.Adapter {
    private DataSource<UGCVideo> dataSource;
    private ItemFilter filter;
    private ContentEventListener contentCallback;
    private ChainNode actionCallback;

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        // RecyclerView passes the view type from getItemViewType as the second argument, so
        // position here holds 0 or 1.
        return createHolder(viewGroup, position);
    }

    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((PagerViewHolder) holder, position);
    }

    @Override public void onBindViewHolder(
            RecyclerView.ViewHolder holder, int position, List list) {
        bindHolderWithPayloads((PagerViewHolder) holder, position, list);
    }

    public VideoPagerAdapter(DataSource dataSource, ItemFilter filter, ChainNode actionCallback,
                             ContentEventListener callback) {
        this.filter = filter;
        this.dataSource = dataSource;
        contentCallback = callback;
        this.actionCallback = actionCallback;
    }

    public PagerViewHolder createHolder(ViewGroup viewGroup, int position) {
        if (position == 0) {
            return new EmptyPagerViewHolder(viewGroup.getContext());
        }
        VideoContentView videoContentView = new VideoContentView(viewGroup.getContext());
        videoContentView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Accepted items get a full-size content view wrapped in a presenter that reports to both
        // callbacks.
        return new VideoContentPresenter2(videoContentView, contentCallback, actionCallback);
    }

    public void bindHolder(PagerViewHolder holder, int position) {
        holder.bind(dataSource.getItem(position));
    }

    public void bindHolderWithPayloads(
            PagerViewHolder holder, int position, List<Object> payloads) {
        // The library's default for this overload calls onBindViewHolder(holder, position), so
        // payloads are ignored and a full bind runs.
        super.onBindViewHolder(holder, position, payloads);
    }

    @Override public int getItemViewType(int position) {
        UGCVideo item = dataSource.getItem(position);
        // Example: items that are accepted, rejected, accepted give types 1, 0, 1, and the middle
        // page gets an EmptyPagerViewHolder.
        return filter.accept(item) ? 1 : 0;
    }

    @Override public int getItemCount() {
        return dataSource.getSize();
    }
}
