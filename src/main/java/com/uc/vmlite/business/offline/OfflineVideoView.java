/*
 * Shows offline videos in a two-column staggered grid inside a LinearLayout inflated from XML.
 * onFinishInflate finds the child views and builds a ChainNode, a SimpleFeedPool and a
 * LoadMoreAdapter over that pool. showVideos replaces the adapter's data, or swaps in an empty
 * view that is created on first use. Item clicks from OfflineVideoViewHolder arrive as chain
 * action 1 and open the detail route with a FeedDataSource over the same adapter, while a page
 * listener keeps the grid scrolled to the detail page's position. Exposure of visible items is
 * reported after data loads and whenever scrolling stops.
 */
package com.uc.vmlite.business.offline;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.uc.elverix.api.feed.BaseFeedViewHolder;
import com.uc.elverix.api.feed.LoadMoreAdapter;
import com.uc.elverix.api.pool.DataSource;
import com.uc.elverix.api.pool.FeedPool;
import com.uc.elverix.api.pool.SimpleFeedPool;
import com.uc.vmlite.R;
import com.uc.vmlite.feed.FeedExposure;
import com.uc.vmlite.router.api.Router;
import com.uc.vmlite.router.api.dispatch.RouteParams;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.ui.ugc.download.DownloadEventReport;
import com.uc.vmlite.ui.ugc.videodetail.chain.ChainData;
import com.uc.vmlite.ui.ugc.videodetail.chain.ChainHandler;
import com.uc.vmlite.ui.ugc.videodetail.chain.ChainNode;
import com.uc.vmlite.ui.ugc.videodetail.outimpl.FeedDataSource;
import com.uc.vmlite.ui.ugc.videodetail.pager.PageChangeListener;
import com.uc.vmlite.utils.DeviceUtils;
import com.uc.vmlite.widgets.recyclerview.decoration.UniformSpaceDecoration;

import java.util.LinkedList;
import java.util.List;

public class OfflineVideoView extends LinearLayout {
    private FrameLayout contentContainer;
    /**
     * Created the first time the empty state is shown and reused after that.
     */
    private View emptyView;

    private LoadMoreAdapter<UGCVideo> adapter;

    private ChainNode detailDataSource;
    private FeedPool<UGCVideo> feedSource;

    private RecyclerView recyclerView;
    private StaggeredGridLayoutManager layoutManager;
    /**
     * Passed to the show statistics, so setRefer has to run before showVideos for the value to be
     * reported.
     */
    private String refer;

    public OfflineVideoView(Context context) {
        super(context);
    }

    public OfflineVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OfflineVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findViews();
    }

    /**
     * Runs from onFinishInflate, so the child views exist before initAdapter configures
     * recyclerView.
     */
    private void findViews() {
        contentContainer = (FrameLayout) findViewById(R.id.view_offline_content_container);
        recyclerView = (RecyclerView) findViewById(R.id.rv_video_list);
        initAdapter();
    }

    private void showEmptyView() {
        if (emptyView == null) {
            // attachToRoot is false, so the view is added to contentContainer with the margined
            // params built below, the same dimension at top and bottom.
            emptyView = LayoutInflater.from(getContext()).inflate(R.layout.download_manager_empty_view, OfflineVideoView.this, false);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            lp.topMargin = (int) getResources().getDimension(R.dimen.general_size_32dp);
            lp.bottomMargin = lp.topMargin;
            contentContainer.addView(emptyView, lp);
            TextView textView = (TextView) findViewById(R.id.tv_message);
            // The message text is set only once, when the empty view is created.
            textView.setText(getResources().getString(R.string.no_offline_video));
        }
        emptyView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    private void hideEmptyView() {
        // emptyView is null until the empty state has been shown once.
        if (emptyView != null) {
            emptyView.setVisibility(GONE);
        }
        recyclerView.setVisibility(View.VISIBLE);
    }

    protected void initAdapter() {
        detailDataSource = new ChainNode(new DetailActionListener());
        feedSource = new SimpleFeedPool.Builder()
                .setPoolName("offline-feed-pool")
                .setThreshold(7)
                .setPreloadEnabled(false)
                .setDebugEnabled(false)
                .setTrackingEnabled(false)
                .setDataSource(new DataSource() {
                    @Override
                    public int requestData() {
                        return 2;
                    }
                }).build(UGCVideo.class);
        adapter = new LoadMoreAdapter<UGCVideo>(feedSource) {
            @Override
            public BaseFeedViewHolder createItemHolder(ViewGroup parent) {
                LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflating with a null parent drops the layout params of the XML root; the holder
                // then sets its cover width itself.
                View itemView = inflater.inflate(R.layout.recycleview_item_offline_video, null);
                // Every holder shares detailDataSource, so their clicks reach
                // DetailActionListener; the 2 matches the grid's column count used for the width
                // calculation.
                return new OfflineVideoViewHolder(itemView, detailDataSource, 2);
            }
        };
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        setupRecyclerView();
    }

    public void setRefer(String refer) {
        this.refer = refer;
    }

    protected void showVideos(List<UGCVideo> videos) {
        if (videos != null && videos.size() != 0) {
            hideEmptyView();
            OfflineStatistics.reportShow(refer);
            // Scrolling to the top and resetting before appendData replaces the list instead of
            // extending it.
            recyclerView.scrollToPosition(0);
            adapter.reset();
            adapter.appendData(videos);
            // The report is delayed 50 ms so it reads the children after the new data has been
            // laid out.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    reportVisibleItems();
                }
            }, 50);
        } else {
            showEmptyView();
        }
    }

    private void setupRecyclerView() {
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new UniformSpaceDecoration(2, DeviceUtils.dpToPx(1.0F, getContext())));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Exposure is reported only when scrolling settles, not on every scroll step.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    reportVisibleItems();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            }
        });
    }

    private void reportVisibleItems() {
        // Only attached children are walked, so items scrolled out of view are not reported, and
        // holders without a bound video are skipped.
        int size = recyclerView.getChildCount();
        List<FeedExposure.ViewItem<UGCVideo>> reportItems = new LinkedList<>();
        for (int i = 0; i < size; i++) {
            View itemView = recyclerView.getChildAt(i);
            RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(itemView);
            if (viewHolder != null) {
                UGCVideo video = null;
                if (viewHolder instanceof OfflineVideoViewHolder) {
                    video = ((OfflineVideoViewHolder) viewHolder).getVideo();
                }
                if (video != null) {
                    FeedExposure.ViewItem viewItem = new FeedExposure.ViewItem(viewHolder.itemView, video);
                    reportItems.add(viewItem);
                }
            }
        }
        FeedExposure.reportExposure(reportItems, 2, true);
    }

    public void openVideoDetail(int position) {
        // The detail pager reads from this same adapter, starting at position.
        FeedDataSource dataSource = new FeedDataSource(adapter, position);
        PageChangeListener pageListener = new DetailPageListener();
        RouteParams params = RouteParams.create().put("data_source", dataSource).put("page_listener", pageListener);
        Router.findRoute("/VideoDetail").withParams(params).withString("refer", "offline_video").build().navigate();
    }

    private class DetailActionListener implements ChainHandler {
        @Override
        public boolean handle(int action, ChainData data) {
            // Returns true only for action 1, the click that OfflineVideoViewHolder dispatches,
            // and false for any other action.
            boolean handled = true;
            switch (action) {
                case 1:
                    DownloadEventReport.reportOfflineVideoClick();
                    handleClickedItem(data);
                    break;
                default:
                    handled = false;
                    break;
            }
            return handled;
        }

        private void handleClickedItem(ChainData data) {
            // The position is put in by the view holder; without that key the unboxing would throw
            // a NullPointerException.
            int clickedPosition = (Integer) data.get("clicked_item_position");
            openVideoDetail(clickedPosition);
        }
    }

    private class DetailPageListener implements PageChangeListener {
        @Override
        public void onPageChanged(int fromPosition, int toPosition) {
            // Keeps the grid in step with the detail pager: moving to page toPosition places that
            // item at the top with no offset.
            layoutManager.scrollToPositionWithOffset(toPosition, 0);
        }
    }
}
