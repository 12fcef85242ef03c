/*
 * Shows UGC videos in a two-column staggered grid and connects it to FeedPresenter, a feed pool
 * and the video detail screen. loadData wires everything once: a SimpleFeedPool whose data source
 * asks the presenter for more pages, a LoadMoreAdapter over that pool, and a ChainNode that every
 * item holder shares for clicks. Presenter results arrive through setRefreshData, appendData,
 * onResult and onError, which scroll, reset or extend the adapter. Exposure and show stats are
 * gathered from the attached children when scrolling settles, after a refresh and when the page
 * becomes visible. A video tap reaches openDetail through the chain, which routes to /VideoDetail
 * with an adapter-backed data source.
 */
package com.uc.vmlite.feed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.uc.elverix.api.feed.AbstractCommonListView;
import com.uc.elverix.api.feed.BaseFeedViewHolder;
import com.uc.elverix.api.feed.LoadMoreAdapter;
import com.uc.elverix.api.pool.FeedPool;
import com.uc.elverix.api.pool.SimpleFeedPool;
import com.uc.vmlite.R;
import com.uc.vmlite.router.api.Router;
import com.uc.vmlite.router.api.dispatch.RouteParams;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.ui.ugc.videodetail.chain.ChainData;
import com.uc.vmlite.ui.ugc.videodetail.chain.ChainHandler;
import com.uc.vmlite.ui.ugc.videodetail.chain.ChainNode;
import com.uc.vmlite.ui.ugc.videodetail.e.PositionListener;
import com.uc.vmlite.ui.ugc.videodetail.outimpl.FeedDataSource;
import com.uc.vmlite.ui.ugc.videodetail.pager.PageChangeListener;
import com.uc.vmlite.utils.DeviceUtils;
import com.uc.vmlite.widgets.recyclerview.decoration.UniformSpaceDecoration;

import java.util.LinkedList;
import java.util.List;

/**
 * UGC视频列表View
 */
public class FeedListView extends AbstractCommonListView<UGCVideo> implements FeedContract.FeedListViewContract, FeedCallback {
    /**
     * Set in loadData together with adapter, layoutManager and presenter; most methods below use
     * them without a null check, so loadData must have run first.
     */
    private RecyclerView recyclerView;
    private LoadMoreAdapter<UGCVideo> adapter;
    private StaggeredGridLayoutManager layoutManager;

    private FeedPresenter presenter;
    /**
     * 需要滚动到的位置
     */
    private int pendingScrollPosition = -1;

    public FeedListView(Context context) {
        super(context);
    }

    public FeedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FeedListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Backs the adapter; its data source pulls further pages by calling presenter.loadMore.
     */
    private FeedPool<UGCVideo> feedPool;
    /**
     * Shared by every holder the adapter creates; its ItemClickHandler receives their click
     * dispatches.
     */
    private ChainNode detailDispatcher;

    @Override
    protected void loadData() {
        // Created before the adapter so every holder made by createVideoHolder receives a non-null
        // dispatcher.
        detailDispatcher = new ChainNode(new ItemClickHandler());
        recyclerView = findViewById(R.id.rv_ugc_videos);
        presenter = new FeedPresenter(this);
        // Preloading and tracking are on and debugging is off; the lambda reads presenter when the
        // pool asks for data, not at build time.
        feedPool = new SimpleFeedPool.Builder()
                .setPoolName("foryou-feed-pool")
                .setPreloadEnabled(true)
                .setDebugEnabled(false)
                .setTrackingEnabled(true)
                .setDataSource(() -> getPresenterPage())
                .build(UGCVideo.class);
        adapter = new LoadMoreAdapter<UGCVideo>(feedPool) {
            @Override
            public BaseFeedViewHolder createItemHolder(ViewGroup parent) {
                return createVideoHolder(parent);
            }

            public FeedVideoViewHolder createVideoHolder(ViewGroup parent) {
                LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated without a parent; each holder gets detailDispatcher so its taps come
                // back to ItemClickHandler.
                return new FeedVideoViewHolder(inflater.inflate(R.layout.feed_list_item_video, null), detailDispatcher);
            }
        };

        // Two vertical spans; it must be assigned before setupRecyclerView installs it.
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        setupRecyclerView();
    }

    private int getPresenterPage() {
        // Whatever loadMore returns becomes the pool's data-source value.
        return presenter.loadMore();
    }

    @Override
    public FeedPresenter getPresenter() {
        return presenter;
    }

    @Override
    public void setRefreshData(List<UGCVideo> data) {
        // Jumps to the top before the adapter is reset and filled with the new first page.
        recyclerView.scrollToPosition(0);
        adapter.reset();
        adapter.appendData(data);
        // trackVisibleItems reads the attached child views, so it runs 50 ms later, once the
        // refreshed rows have had a chance to lay out.
        this.postDelayed(new Runnable() {
            @Override
            public void run() {
                trackVisibleItems();
            }
        }, 50);
    }

    @Override
    public void appendData(List<UGCVideo> data) {
        adapter.appendData(data);
    }

    @Override
    protected boolean isListEmpty() {
        return adapter.getDataCount() == 0;
    }

    @Override
    protected boolean requestPage(int page) {
        // Returns true only when loadFeed answers 0 for the requested page.
        return presenter.loadFeed(page) == 0;
    }

    private void setupRecyclerView() {
        recyclerView.setLayoutManager(layoutManager);
        // Uniform 2 dp spacing for the two spans.
        recyclerView.addItemDecoration(new UniformSpaceDecoration(2, DeviceUtils.dpToPx(2f, getContext())));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Stats are gathered only when scrolling settles, not on every scroll step;
                // onScrolled stays empty.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    trackVisibleItems();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            }
        });
    }

    /**
     * Walks the attached children, which include partly visible ones, and keeps only
     * FeedVideoViewHolders with a bound item. Each such item joins the exposure list, and items
     * whose valid flag is false are also reported as shown with their adapter position. The whole
     * list goes to FeedExposure.reportExposure in one call, even when it is empty.
     */
    private void trackVisibleItems() {
        List visibleItems = new LinkedList<>();
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View childView = recyclerView.getChildAt(i);
            RecyclerView.ViewHolder abstractViewHolder = recyclerView.getChildViewHolder(childView);
            if (abstractViewHolder instanceof FeedVideoViewHolder) {
                UGCVideo item = ((FeedVideoViewHolder) abstractViewHolder).getFeedItem();
                if (item != null) {
                    visibleItems.add(new FeedExposure.ViewItem(abstractViewHolder.itemView, item));
                    if (!item.valid) {
                        FeedStat.reportVideoShow(item, ((FeedVideoViewHolder) abstractViewHolder).getAdapterPosition());
                    }
                }
            }
        }
        FeedExposure.reportExposure(visibleItems, 2, true);
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }


    @Override
    public void onResult(boolean fromCache, int pageIndex) {
        // Only results served from cache move the grid back to the top.
        if (fromCache) {
            recyclerView.scrollToPosition(0);
        }
    }

    @Override
    public void onFinished() {
        recyclerView.scrollToPosition(0);
        // After the jump to the top, the loading view appears only when loadFeed(3) answers 0.
        if (presenter.loadFeed(3) == 0) {
            showLoadingView();
        }
    }

    @Override
    public void insertItemAt(UGCVideo item, int position) {
        if (adapter != null) {
            adapter.insertItem(position, item);
        }
    }

    /**
     * Removes the matching item from the adapter. Like insertItemAt, it does nothing before
     * loadData has run.
     */
    @Override
    public void removeItem(UGCVideo item) {
        if (adapter != null) {
            adapter.removeItem(item);
        }
    }

    @Override
    protected void onError(final Exception e) {
        super.onError(e);
        // Base handling runs first; the adapter is told of the same exception 500 ms later.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                adapter.onError(e);
            }
        }, 500);
    }

    @Override
    public void onPageVisible() {
        // Tracking is posted while the pending scroll runs at once, so the pass 50 ms later sees
        // the grid after the jump.
        this.postDelayed(new Runnable() {
            @Override
            public void run() {
                trackVisibleItems();
            }
        }, 50);
        scrollToPendingPosition();
    }

    /**
     * One-shot: a non-negative pendingScrollPosition is consumed and reset to -1. The shared
     * FeedVideoViewHolder.isScrolling flag is held for 50 ms, so holders bound during the jump
     * load covers with placeholderOptions.
     */
    private void scrollToPendingPosition() {
        if (pendingScrollPosition >= 0) {
            FeedVideoViewHolder.isScrolling = true;
            layoutManager.scrollToPositionWithOffset(pendingScrollPosition, 0);
            pendingScrollPosition = -1;
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    FeedVideoViewHolder.isScrolling = false;
                }
            }, 50);
        }
    }

    /**
     * Opens the detail screen at an adapter position. The request listener allows only index 1 to
     * be selected and then calls presenter.loadFeed(1); the page listener scrolls the grid to
     * follow the page shown in detail. The click stat is sent only when FeedDataSource yields an
     * item, but navigation happens either way.
     */
    public void openDetail(final int position) {
        PositionListener request = new PositionListener() {
            @Override
            public void onSelected(int to) {
                if (to == 1) {
                    presenter.loadFeed(to);
                }
            }

            @Override
            public boolean isSelectable(int position) {
                return position == 1;
            }
        };
        PageChangeListener listener = new PageChangeListener() {
            @Override
            public void onPageChanged(int from, int to) {
                layoutManager.scrollToPositionWithOffset(to, 0);
            }
        };

        FeedDataSource detailDataSource = new FeedDataSource(adapter, position);
        RouteParams params = RouteParams.create().put("request", request)
                .put("data_source", detailDataSource).put("page_listener", listener);
        UGCVideo item = detailDataSource.getItem(position);
        if (item != null) {
            FeedStat.reportVideoClick(item, position);
        }
        Router.findRoute("/VideoDetail").withParams(params).withString("refer", "UGCVideoFeed").build()
                .navigate();
    }

    /**
     * Only node 1, the node FeedVideoViewHolder dispatches video taps to, is consumed; any other
     * node returns false.
     */
    private class ItemClickHandler implements ChainHandler {

        @Override
        public boolean handle(int node, ChainData data) {
            boolean consumed = false;
            switch (node) {
                case 1:
                    consumed = true;
                    onClickedItem(data);
                    break;
            }
            return consumed;
        }

        private void onClickedItem(ChainData data) {
            // FeedVideoViewHolder stores getAdapterPosition() under this key, so the value unboxes
            // to the tapped position.
            int position = (int) data.get("clicked_item_position");
            openDetail(position);
        }
    }
}
