/*
 * Shows one channel's feed as a staggered RecyclerView grid and acts as the view half of the
 * channel contract. loadData builds the list, a ChannelPresenter and a SimpleFeedPool whose data
 * source asks the presenter for more items. The presenter reports results through the
 * FeedListCallback methods inherited from the base list view and through insertItemAt and
 * removeItem. Card holders get a ChainNode wrapping ItemEventListener, which opens the detail page
 * on click events and downloads the video for sharing on share events. Visible items are reported
 * for exposure 50 ms after each refresh and each return to the front.
 */
package com.uc.vmlite.ui.ugc.channel;

import android.app.Activity;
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
import com.uc.vmlite.download.DownloadListener;
import com.uc.vmlite.feed.FeedCallback;
import com.uc.vmlite.feed.FeedExposure;
import com.uc.vmlite.feed.FeedStat;
import com.uc.vmlite.router.api.Router;
import com.uc.vmlite.router.api.dispatch.RouteParams;
import com.uc.vmlite.share.ShareActions;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.ui.ugc.channel.autoplay.VisibleItemTracker;
import com.uc.vmlite.ui.ugc.channel.cards.ImageCardHolder;
import com.uc.vmlite.ui.ugc.channel.cards.VideoCoverHolder;
import com.uc.vmlite.ui.ugc.channel.cards.VideoFeedHolder;
import com.uc.vmlite.ui.ugc.videodetail.chain.ChainData;
import com.uc.vmlite.ui.ugc.videodetail.chain.ChainHandler;
import com.uc.vmlite.ui.ugc.videodetail.chain.ChainNode;
import com.uc.vmlite.ui.ugc.videodetail.outimpl.FeedDataSource;
import com.uc.vmlite.ui.ugc.videodetail.pager.PageChangeListener;

import java.util.LinkedList;
import java.util.List;

public class ChannelTabView extends AbstractCommonListView<UGCVideo> implements FeedCallback, ChannelContract.View2 {

    private RecyclerView recyclerView;
    private LoadMoreAdapter<UGCVideo> feedAdapter;
    private FeedPool<UGCVideo> feedPool;
    private StaggeredGridLayoutManager layoutManager;
    private ChannelContract.Presenter presenter;
    /**
     * Root of the event chain handed to every card holder, built around ItemEventListener.
     */
    private ChainNode eventDispatcher;
    /**
     * Defaults to one column. It is the grid's span count and the column count given to exposure
     * reporting, and the value 1 selects single-video cover cards in createFeedHolder.
     */
    private int columnCount = 1;
    private String feedTabId;
    /**
     * 0 selects video cards, and any other value produces image cards.
     */
    private int contentType;
    private VisibleItemTracker loadListener;


    public ChannelTabView(Context context) {
        super(context);
    }

    public ChannelTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChannelTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void loadData() {
        recyclerView = findViewById(R.id.rv_ugc_videos);
        eventDispatcher = new ChainNode(new ItemEventListener());
        presenter = new ChannelPresenter(this);
        // The pool gets threshold 7 with preloading on. Its data source is requestMoreData, so
        // load-more requests from the pool go through the presenter.
        feedPool = new SimpleFeedPool.Builder().setPoolName("tab-feed-pool").setThreshold(7)
                .setPreloadEnabled(true).setDebugEnabled(false).setTrackingEnabled(true)
                .setDataSource(this::requestMoreData).build(UGCVideo.class);
        // Every holder the adapter needs comes from createFeedHolder, so the card type follows
        // contentType and columnCount at the moment the holder is created.
        feedAdapter = new LoadMoreAdapter<UGCVideo>(feedPool) {
            @Override
            public BaseFeedViewHolder createItemHolder(ViewGroup parent) {
                return createFeedHolder();
            }
        };
        // columnCount is read only once, here, so calling setCloumnCount after loadData does not
        // change the span count of this layout manager.
        layoutManager = new StaggeredGridLayoutManager(columnCount, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(feedAdapter);
    }

    /**
     * Returns the presenter's status: 0 when a request started, 1 when one was already in flight.
     */
    private int requestMoreData() {
        return presenter.loadMore();
    }

    @Override
    protected void onError(Exception e) {
        super.onError(e);
        feedAdapter.onError(e);
    }

    @Override
    protected void setRefreshData(List<UGCVideo> data) {
        // Jumping to the top and resetting the adapter before appending means the list holds only
        // the new batch, shown from its first item.
        recyclerView.scrollToPosition(0);
        feedAdapter.reset();
        feedAdapter.appendData(data);
        // The 50 ms delay lets the RecyclerView lay out the new children before they are read for
        // exposure and for picking an active position.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                reportVisibleItems();
                if (ChannelTabView.this.loadListener != null)
                    ChannelTabView.this.loadListener.pickActivePosition(recyclerView);
            }
        }, 50);
    }

    @Override
    protected void appendData(List<UGCVideo> data) {
        recyclerView.setVisibility(VISIBLE);
        feedAdapter.appendData(data);
    }

    @Override
    protected boolean isListEmpty() {
        // Before loadData has created the adapter this reports false, not empty.
        return feedAdapter != null && feedAdapter.getDataCount() == 0;
    }


    @Override
    protected boolean requestPage(int page) {
        // Pulling requests load type 1 and returns true only if the loader accepted it with status
        // 0. A pull while a load is running therefore returns false.
        return presenter.loadFeed(1, "pull") == 0;
    }

    @Override
    public ChannelContract.Presenter getPresenter() {
        return presenter;
    }

    /**
     * Walks only the children currently attached to the RecyclerView, so it reflects what is laid
     * out at call time. It then reports all found items together for exposure along with the
     * current column count.
     */
    private void reportVisibleItems() {
        int childCount = recyclerView.getChildCount();
        List<FeedExposure.ViewItem<UGCVideo>> items = new LinkedList<>();
        for (int i = 0; i < childCount; i++) {
            View itemView = recyclerView.getChildAt(i);
            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(itemView);
            if (holder == null)
                continue;
            UGCVideo video = null;
            int pos = 0;
            // Each card type exposes its item through its own getter, so the holder is matched
            // against all three. Any other holder type leaves video null and is skipped.
            if (holder instanceof ImageCardHolder) {
                ImageCardHolder itemHolder = (ImageCardHolder) holder;
                video = itemHolder.getVideo();
                pos = itemHolder.getAdapterPosition();
            } else if (holder instanceof VideoCoverHolder) {
                VideoCoverHolder itemHolder = (VideoCoverHolder) holder;
                video = itemHolder.getFeedItem();
                pos = itemHolder.getAdapterPosition();
            } else if (holder instanceof VideoFeedHolder) {
                VideoFeedHolder itemHolder = (VideoFeedHolder) holder;
                video = itemHolder.getFeedItem();
                pos = itemHolder.getAdapterPosition();
            }

            if (video != null) {
                items.add(new FeedExposure.ViewItem<>(holder.itemView, video));
                // Items whose valid flag is false are additionally reported as a show, with their
                // adapter position.
                if (!video.valid) {
                    FeedStat.reportVideoShow(video, pos);
                }
            }
        }
        FeedExposure.reportExposure(items, columnCount, true);
    }


    public RecyclerView getRecyclerView() {
        return this.recyclerView;
    }


    @Override
    public void onResult(boolean result, int count) {
        if (result)
            recyclerView.scrollToPosition(0);
    }

    @Override
    public void onFinished() {
        // Before loadData has run there is no list, so nothing is reloaded.
        if (recyclerView == null)
            return;
        // Shows the loading state and jumps to the top, then requests load type 3 with entry
        // tab_click.
        showLoadingView();
        recyclerView.scrollToPosition(0);
        presenter.loadFeed(3, "tab_click");
    }

    @Override
    public void insertItemAt(UGCVideo video, int index) {
        // The adapter is null until loadData runs, so inserts and removals that arrive earlier are
        // dropped.
        if (feedAdapter != null)
            feedAdapter.insertItem(index, video);
    }

    @Override
    public void removeItem(UGCVideo video) {
        if (feedAdapter != null)
            feedAdapter.removeItem(video);
    }


    /**
     * 下载并分享
     *
     * @param video 视频
     */
    private void shareItem(UGCVideo video) {
        // The list's context is cast to Activity, which throws if the view was inflated with any
        // other kind of context.
        ShareActions.downloadForShare(video, (Activity) recyclerView.getContext(), feedTabId, "channel_item_download",
                new DownloadListener() {
                    @Override
                    public void onDownloadCancelled(String taskId) {

                    }

                    @Override
                    public void onDownloadFailed(String taskId, int code, String message) {

                    }

                    @Override
                    public void onDownloadProgress(String taskId, long current, long total) {

                    }

                    @Override
                    public void onDownloadSuccess(String taskId, String path) {
                        // count each video's download only once
                        if (video.rank != 4) {
                            // The download count is stored as text, so it is parsed, incremented
                            // and written back: "12" becomes "13".
                            int count = Integer.valueOf(video.getDownloadCount()) + 1;
                            video.setDownloadCount(String.valueOf(count));
                        }
                        // Setting rank to 4 after every success makes the check above skip later
                        // downloads of the same video object.
                        video.rank = 4;
                    }
                });
    }

    public void openVideoDetail(int position) {
        // The detail page receives the adapter and start position as its data source, plus a
        // PageListener, so paging there scrolls this grid to the same item.
        FeedDataSource dataSource = new FeedDataSource(this.feedAdapter, position);
        ChannelTabView.PageListener listener = new ChannelTabView.PageListener();
        RouteParams params;
        params = RouteParams.create().put("data_source", dataSource).put("page_listener", listener);
        // The tab id is passed as the refer string of the route.
        Router.findRoute("/VideoDetail").withParams(params).withString("refer", feedTabId).build().navigate();
    }


    @Override
    public void onVisibilityChanged(boolean isFront) {
        // Coming to the front repeats the post-refresh exposure pass after 50 ms. Going to the
        // back only asks the tracker to refresh.
        if (isFront) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    reportVisibleItems();
                    if (ChannelTabView.this.loadListener != null)
                        ChannelTabView.this.loadListener.pickActivePosition(recyclerView);
                }
            }, 50);
        } else {
            if (loadListener != null)
                loadListener.refresh();
        }
    }

    @Override
    public String getTabId() {
        return feedTabId;
    }

    public int getCloumnCount() {
        return columnCount;
    }

    public void setFeedTabId(String id) {
        this.feedTabId = id;
    }

    public void setCloumnCount(int count) {
        this.columnCount = count;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    /**
     * Card choice: contentType 0 with one column gives VideoCoverHolder, contentType 0 with more
     * columns gives VideoFeedHolder, and anything else gives ImageCardHolder. Only the cover card
     * receives the tab id.
     */
    private BaseFeedViewHolder createFeedHolder() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        BaseFeedViewHolder holder;
        // content type 0: video
        if (contentType == 0) {
            if (columnCount == 1) {
                View view = layoutInflater.inflate(R.layout.recycleview_item_single_video, null);
                holder = new VideoCoverHolder(view, eventDispatcher, feedTabId);
            } else {
                View view = layoutInflater.inflate(R.layout.recycleview_channel_item_video, null);
                holder = new VideoFeedHolder(view, eventDispatcher);
            }
        } else {
            View view = layoutInflater.inflate(R.layout.recycleview_item_image_list_item, null);
            holder = new ImageCardHolder(view, eventDispatcher);
        }
        return holder;
    }

    /**
     * Keeps this grid in step with the detail pager: each page change puts the new position at the
     * top edge of the list.
     */
    private class PageListener implements PageChangeListener {

        @Override
        public void onPageChanged(int oldPosition, int newPosition) {
            layoutManager.scrollToPositionWithOffset(newPosition, 0);
        }
    }

    private class ItemEventListener implements ChainHandler {

        /**
         * Returns true for the click and share events it handles. Every other event type returns
         * false, so the chain sees it as unconsumed.
         */
        @Override
        public boolean handle(int eventType, ChainData data) {
            boolean consumed = true;
            switch (eventType) {
                // item click
                case 1:
                    handleClick(data);
                    break;
                // share click
                case 2:
                    // Share events carry the video under the key clicked_item_video.
                    UGCVideo itemRef = (UGCVideo) data.get("clicked_item_video");
                    shareItem(itemRef);
                    break;
                default:
                    consumed = false;
            }
            return consumed;
        }

        private void handleClick(ChainData data) {
            // Unboxing throws if the event carries no clicked_item_position entry.
            int itemPosition = (Integer) data.get("clicked_item_position");
            // The detail page is opened first, and the click is then logged with the tab id.
            openVideoDetail(itemPosition);
            ChannelTracker.reportItemClick(feedTabId);
        }
    }
}
