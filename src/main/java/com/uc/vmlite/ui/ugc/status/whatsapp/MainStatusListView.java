/*
 * Two-column staggered feed of status videos. The base class builds it lazily through loadData,
 * which creates the WaStatusPresenter, a SimpleFeedPool that pulls data through
 * presenter.refreshFeed, a LoadMoreAdapter with its cards, and the click chain. The base class
 * then pushes results in through setRefreshData, appendData and onError, and asks for more through
 * requestPage. After each data change and each time scrolling stops, the cards on screen are
 * reported for exposure statistics. Tapping a card opens the video detail page over the same
 * adapter, and paging there scrolls this list to match.
 */
package com.uc.vmlite.ui.ugc.status.whatsapp;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.uc.elverix.api.feed.AbstractCommonListView;
import com.uc.elverix.api.feed.BaseFeedViewHolder;
import com.uc.elverix.api.feed.LoadMoreAdapter;
import com.uc.elverix.api.pool.DataSource;
import com.uc.elverix.api.pool.FeedPool;
import com.uc.elverix.api.pool.SimpleFeedPool;
import com.uc.vmlite.R;
import com.uc.vmlite.common.AppConfig;
import com.uc.vmlite.feed.FeedCallback;
import com.uc.vmlite.feed.FeedExposure;
import com.uc.vmlite.feed.FeedStat;
import com.uc.vmlite.router.api.Router;
import com.uc.vmlite.router.api.dispatch.RouteParams;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.ui.ugc.feed.FeedDataListener;
import com.uc.vmlite.ui.ugc.status.StatusBannerView;
import com.uc.vmlite.ui.ugc.videodetail.chain.ChainData;
import com.uc.vmlite.ui.ugc.videodetail.chain.ChainHandler;
import com.uc.vmlite.ui.ugc.videodetail.chain.ChainNode;
import com.uc.vmlite.ui.ugc.videodetail.outimpl.FeedDataSource;
import com.uc.vmlite.utils.DeviceUtils;
import com.uc.vmlite.widgets.recyclerview.WrapContentStaggeredGridLayoutManager;
import com.uc.vmlite.widgets.recyclerview.decoration.UniformSpaceDecoration;

import java.util.LinkedList;
import java.util.List;

public class MainStatusListView extends AbstractCommonListView<UGCVideo> implements FeedCallback, FeedDataListener {
    /**
     * presenter, feedAdapter and recyclerView are assigned only in loadData; setRefreshData,
     * appendData, refresh and isListEmpty use them without null checks, so they must not run
     * before it.
     */
    private WaStatusPresenter presenter;
    private Context context;

    private RecyclerView recyclerView;
    private LoadMoreAdapter feedAdapter;
    private FeedPool<UGCVideo> feedPool;

    private StaggeredGridLayoutManager layoutManager;

    /**
     * Handed to every card; card clicks travel through it to ItemActionListener.
     */
    private ChainNode detailProvider;
    public MainStatusListView(Context context) {
        super(context);
    }

    public MainStatusListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MainStatusListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void loadData() {
        context = getContext();
        presenter = new WaStatusPresenter(context, this);
        initViews();
        detailProvider = new ChainNode(new ItemActionListener());
    }

    @Override
    protected void setRefreshData(List<UGCVideo> list) {
        recyclerView.scrollToPosition(0);
        // Reset followed by append replaces the whole list instead of merging into it.
        feedAdapter.reset();
        feedAdapter.appendData(list);
        // The 50 ms delay lets RecyclerView lay out the new children first; reporting at once
        // would read the children that were there before.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                reportVisibleItems();
            }
        }, 50);
    }

    @Override
    protected void onError(final Exception e) {
        super.onError(e);
        // The adapter shows its error state 500 ms after the base class has handled the error.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                feedAdapter.onError(e);
            }
        }, 500);
    }

    @Override
    protected void appendData(List<UGCVideo> list) {
        feedAdapter.appendData(list);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                reportVisibleItems();
            }
        }, 50);
    }

    private void initViews() {
        setupRecycler();
        setupScrollListener();
    }

    private void setupRecycler() {
        // Preloading is on and debugging off; refreshes come from presenter.refreshFeed().
        feedPool = new SimpleFeedPool.Builder()
                .setPoolName("status_feed_pool")
                .setPreloadEnabled(true)
                .setDebugEnabled(false)
                .setDataSource(new DataSource() {
                    @Override
                    public int requestData() {
                        // Whatever code presenter.refreshFeed returns goes straight back to the
                        // pool.
                        return presenter.refreshFeed();
                    }
                })
                .build(UGCVideo.class);

        feedAdapter = new LoadMoreAdapter<UGCVideo>(feedPool) {
            @Override
            public BaseFeedViewHolder createItemHolder(ViewGroup parent) {
                return createCard(parent);
            }

            public WaStatusFeedCard createCard(ViewGroup parent) {
                LayoutInflater inflater = (LayoutInflater) parent.getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflating with a null parent ignores the layout parameters of the XML root, so
                // RecyclerView applies its own defaults to the card.
                View view = inflater.inflate(R.layout.ugc_video_status_list_item, null);
                return new WaStatusFeedCard(view, detailProvider);
            }
        };
        recyclerView = findViewById(R.id.rv_ugc_videos);
        // Two vertical spans, matching the span count of 2 given to UniformSpaceDecoration so the
        // gaps come out even.
        layoutManager = new WrapContentStaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        // The 2 dp gap is converted to pixels for the device density.
        recyclerView.addItemDecoration(new UniformSpaceDecoration(2,DeviceUtils.dpToPx(2, getContext())));
        recyclerView.setLayoutManager(layoutManager);
        final DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        itemAnimator.setMoveDuration(300L);
        recyclerView.setItemAnimator(itemAnimator);
        // Tells RecyclerView that adapter changes never change its own size, so it can skip
        // re-measuring itself.
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(feedAdapter);
        // Any touch calls hideBanner; returning false leaves the touch to RecyclerView, so
        // scrolling and clicks still work.
        recyclerView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideBanner();
                return false;
            }
        });
    }

    private void setupScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Only the idle state reports, so a fling is reported once when it stops, not on
                // every scrolled frame.
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        reportVisibleItems();
                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            }
        });
    }

    /**
     * Walks only the children currently attached to the RecyclerView; the banner header and any
     * holder that is not a WaStatusFeedCard, or has no video, are skipped.
     */
    private void reportVisibleItems() {
        if (recyclerView == null) {
            return;
        }

        int childCount = recyclerView.getChildCount();
        List<FeedExposure.ViewItem<UGCVideo>> viewItems = new LinkedList<>();
        for (int i = 0; i < childCount; i++) {
            View child = recyclerView.getChildAt(i);
            RecyclerView.ViewHolder childHolder = recyclerView.getChildViewHolder(child);
            if (childHolder instanceof WaStatusFeedCard) {
                WaStatusFeedCard holder = (WaStatusFeedCard) childHolder;
                UGCVideo video = holder.getVideo();
                if (video != null) {
                    viewItems.add(new FeedExposure.ViewItem<>(childHolder.itemView, video));
                    if (!video.valid) {
                        FeedStat.reportVideoShow(video, holder.getAdapterPosition());
                    }
                }
            }
        }
        // The batch is passed even when it is empty.
        FeedExposure.reportExposure(viewItems, 2, true);
    }

    private void scrollToTop() {
        if (recyclerView == null) {
            return;
        }
        recyclerView.scrollToPosition(0);
    }

    @Override
    public WaStatusPresenter getPresenter() {
        return presenter;
    }

    @Override
    public void onResult(boolean success, int error) {
        // A failed result leaves the scroll position where it is.
        if (success) {
            scrollToTop();
        }
    }

    @Override
    public void onFinished() {
        // Scrolls up and shows loading at once, but delays the load itself by 500 ms; the load
        // uses the same argument as requestPage, while refresh uses 1.
        scrollToTop();
        showLoadingView();
        postDelayed(new Runnable() {
            @Override
            public void run() {
                presenter.loadFeed(3);
            }
        }, 500);
    }

    @Override
    public boolean isListEmpty() {
        return feedAdapter.getDataCount() == 0;
    }

    @Override
    protected boolean requestPage(int page) {
        // A page request counts as started only when loadFeed returns 0; any other value reaches
        // the base class as false.
        return presenter.loadFeed(3) == 0;
    }

    public void refresh() {
        scrollToTop();
        showLoadingView();
        presenter.loadFeed(1);
    }

    public void notifyVisible() {
        reportVisibleItems();
    }

    private void showBanner() {
        StatusBannerView bannerView = presenter.getBannerView();
        if (bannerView != null) {
            // The banner becomes the adapter's header, which shifts every data position by one,
            // hence the full notifyDataSetChanged and the header subtraction in
            // ItemActionListener.
            feedAdapter.setHeaderView((View) bannerView);
            feedAdapter.notifyDataSetChanged();
        }
    }

    /**
     * FeedCache announces a removed item through onItemRemoved, which lands here: its card goes.
     */
    public void addItem(UGCVideo ugcVideo) {
        // Removes the given video's card; before loadData has built the adapter, the call does
        // nothing.
        if (feedAdapter != null) {
            feedAdapter.removeItem(ugcVideo);
        }
    }

    public void reportVisibleDelayed(boolean visible) {
        // Only true schedules a report, delayed 50 ms for layout to settle; false does nothing.
        if (visible) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    reportVisibleItems();
                }
            }, 50);
        }
    }

    public void openDetail(int position) {
        startDetail(position);
    }

    public void hideBanner() {
        // Only the banner's own refresh runs; its header stays in the adapter.
        if (presenter.getBannerView() != null) {
            presenter.getBannerView().refresh();
        }
    }

    public void showBannerIfEnabled() {
        // The config key show_status_banner is off unless set, so by default no header is added.
        if (AppConfig.getConfigBool("show_status_banner", false)) {
            showBanner();
        }
    }

    private void startDetail(int position) {
        // The detail page reads from this same adapter starting at position, which callers must
        // already have corrected for the header.
        FeedDataSource dataSource = new FeedDataSource(feedAdapter, position);
        DetailPageListener pageChangeListener = new DetailPageListener();
        RouteParams params = RouteParams.create()
                .put("data_source", dataSource)
                .put("page_listener", pageChangeListener);
        Router.findRoute("/VideoDetail")
                .withParams(params)
                .withString("refer", getScene())
                .build()
                .navigate();
    }

    private String getScene() {
        return "UGCVideoStatus";
    }

    private class DetailPageListener implements com.uc.vmlite.ui.ugc.videodetail.pager.PageChangeListener {
        @Override
        public void onPageChanged(int fromPosition, int toPosition) {
            // Keeps the list in step with the detail pager by putting the item shown there at the
            // top edge, offset 0.
            layoutManager.scrollToPositionWithOffset(toPosition, 0);
        }
    }

    private class ItemActionListener implements ChainHandler {
        @Override
        public boolean handle(int what, ChainData data) {
            boolean handled = false;
            switch (what) {
                // Action 1 is the only one handled; every other action returns false.
                case 1:
                    handled = true;
                    int position = (Integer) data.get("clicked_item_position");
                    // Adapter positions count the banner header: with one header, a click at
                    // adapter position 5 opens data item 4.
                    position -= feedAdapter.getHeaderCount();
                    startDetail(position);
                    break;
            }
            return handled;
        }
    }
}
