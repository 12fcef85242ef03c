/*
 * Lays out the MV template screen: a pull-to-refresh two-column grid, a back button and a status
 * view that starts in loading. Refresh, back, retry and paging requests go to a RecordMVCallback,
 * and the feed pool asks requestMoreData for each next page. Data arrives through setData, and
 * after each refresh and each time scrolling stops, the cards on screen are handed to the shared
 * WebpFramePlayHelper.
 */
package com.uc.vmlite.mv;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import com.uc.base.net.model.RecordMVInfo;
import com.uc.elverix.api.pool.SimpleFeedPool;
import com.uc.vmlite.R;
import com.uc.vmlite.utils.StringUtils;
import com.uc.vmlite.widgets.MultiStatusController;
import com.uc.vmlite.widgets.MultiStatusView;
import com.uc.vmlite.widgets.PullRefreshLayout;
import com.elverix.base.thread.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

public class RecordMVView extends FrameLayout {
    private PullRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private MultiStatusController statusView;
    private RecordMVAdapter adapter;
    private RecordMVCallback callback;

    private WebpFramePlayHelper mvManager;
    private boolean dataLoaded;

    public RecordMVView(Context context) {
        super(context);

        inflate(context, R.layout.ugc_video_mv, this);
        mvManager = WebpFramePlayHelper.getInstance();
        initViews();
    }

    private void initViews() {
        initRecyclerView();

        refreshLayout = (PullRefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this::onRefreshRequested);

        findViewById(R.id.id_iv_back).setOnClickListener(this::onBackClicked);

        statusView = new MultiStatusController((MultiStatusView) findViewById(R.id.view_status));
        statusView.setErrorText(R.string.g_network_error);
        statusView.setErrorIcon(R.drawable.icon_no_net);
        statusView.setEmptyText(R.string.me_page_video_list_no_history);
        statusView.setEmptyIcon(R.drawable.bg_load_empty);
        statusView.setOnRetryClickListener(this::onStatusRetryClicked);
        statusView.showLoading();
    }

    private void onRefreshRequested() {
        if (callback != null) {
            callback.onRefresh();
        }
    }

    private void onBackClicked(View view) {
        if (callback != null) {
            callback.onBackClick();
        }
    }

    private void onStatusRetryClicked(View view) {
        if (callback != null) {
            callback.onRetryClick();
        }
    }

    private int requestMoreData() {
        // Answers 2, no next page, while no callback is set.
        return callback != null ? callback.loadMore() : 2;
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.recycleView);
        layoutManager = new GridLayoutManager(getContext(), 2);

        recyclerView.setHasFixedSize(true);

        RecyclerView.ItemAnimator animator = new DefaultItemAnimator();
        animator.setMoveDuration(300L);
        recyclerView.setItemAnimator(animator);
        recyclerView.addItemDecoration(SpaceItemDecoration.createDefault());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // Preloading is off, so the pool asks for more data only through requestMoreData.
        SimpleFeedPool<RecordMVInfo> feedPool = new SimpleFeedPool.Builder()
                .setPoolName("mv-list-pool")
                .setPreloadEnabled(false)
                .setDataSource(this::requestMoreData)
                .build(RecordMVInfo.class);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Visible items are collected only when scrolling stops, not on every scroll step.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    reportVisibleItems();
                }
            }
        });

        adapter = new RecordMVAdapter(feedPool);
        recyclerView.setAdapter(adapter);
    }

    private void reportVisibleItems() {
        // Both positions are -1 when nothing is laid out, for example with an empty list, and then
        // nothing is handed over. For positions 2 to 5 the holders of four views are checked, and
        // each card holder is wrapped as a frame item; toTemplate is not set here.
        int startPos = layoutManager.findFirstVisibleItemPosition();
        int endPos = layoutManager.findLastVisibleItemPosition();
        if (startPos < 0 || endPos < 0) {
            return;
        }
        List<WebpFramePlayHelper.WebpFrameItem> visibleItems = new ArrayList<>();
        for (int i = startPos; i <= endPos; i++) {
            recyclerView.findViewHolderForAdapterPosition(i);
            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(layoutManager.findViewByPosition(i));
            if (holder instanceof RecordMVAdapter.RecordMVViewHolder) {
                RecordMVAdapter.RecordMVViewHolder itemHolder = (RecordMVAdapter.RecordMVViewHolder) holder;
                WebpFramePlayHelper.WebpFrameItem frameItem = WebpFramePlayHelper.WebpFrameItem.builder()
                        .setMvInfo(itemHolder.getMvInfo())
                        .setCoverView(itemHolder.coverImage)
                        .setFrameView(itemHolder.coverFrame)
                        .setPlayView(itemHolder.playIcon)
                        .setProgressBar(itemHolder.progressBar)
                        .setFramePlayed(false)
                        .build();
                visibleItems.add(frameItem);
            }
        }
        // Every item is handed over as not yet played.
        mvManager.setItems(visibleItems);
    }

    public void setRecordMVViewCallback(RecordMVCallback callback) {
        this.callback = callback;
    }

    void stopRefresh() {
        // Only touches the refresh layout while a refresh is showing.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    public void setData(List<RecordMVInfo> list, boolean dataRefresh) {
        // Always switches to content first. On a refresh the adapter is cleared before the new
        // list is appended and visible items are reported one second later; only the first refresh
        // also prefetches top templates on a background thread named "download_template". Without
        // refresh the list is appended to what is shown.
        statusView.showContent();
        if (dataRefresh) {
            if (!dataLoaded) {
                dataLoaded = true;
                ThreadUtils.execute(() -> prefetchTopItems(list), "download_template");
            }
            adapter.reset();
            postDelayed(this::reportVisibleItems, 1000L);
        }

        adapter.appendData(list);
    }

    private void prefetchTopItems(List<RecordMVInfo> list) {
        downloadTopItems(list);
    }

    public void showEmptyState() {
        statusView.showEmpty();
    }

    public void downloadTopItems(List<RecordMVInfo> dataList) {
        // Queues only the first two templates, and only when the list has more than two items: a
        // list of 5 queues items 0 and 1, while a list of exactly 2 queues none.
        if (!StringUtils.isEmpty(dataList) && StringUtils.size(dataList) > 2) {
            for (int i = 0; i < 2; i++) {
                RecordMVInfo mvInfo = dataList.get(i);
                MvDownloadHelper.enqueueDownload(mvInfo.getName(), mvInfo.getMd5(), mvInfo.getUrl());
            }
        }
    }

    public View getView() {
        return this;
    }

    public interface RecordMVCallback {

        void onRefresh();

        void onBackClick();

        void onRetryClick();

        int loadMore();
    }
}
