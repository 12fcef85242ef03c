/*
 * Shows the followed users' videos in a two-column staggered grid fed by a feed pool whose data
 * source asks FollowPresenter for the next page. loadData builds the click dispatcher, the pool,
 * the adapter and the layout manager, wires them into the RecyclerView, and only then creates the
 * presenter. A tap on a cell goes from FollowVideoViewHolder through the shared ChainNode to
 * VideoDetailClickListener. That listener opens the video detail route over the same adapter and
 * keeps the grid scrolled to the page being viewed. Exposure is reported when scrolling goes idle
 * and shortly after a refresh.
 */
package com.uc.vmlite.feed.follow;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.uc.elverix.api.feed.AbstractCommonListView;
import com.uc.elverix.api.feed.LoadMoreAdapter;
import com.uc.elverix.api.pool.DataSource;
import com.uc.elverix.api.pool.FeedPool;
import com.uc.elverix.api.pool.SimpleFeedPool;
import com.uc.vmlite.R;
import com.uc.vmlite.entity.event.UGCVideoDetailEvent;
import com.uc.vmlite.feed.FeedCallback;
import com.uc.vmlite.feed.FeedExposure;
import com.uc.vmlite.feed.FeedStat;
import com.uc.vmlite.language.widget.Button;
import com.uc.vmlite.language.widget.TextView;
import com.uc.vmlite.manager.user.LoginButtonsHelper;
import com.uc.vmlite.manager.user.LoginHelper;
import com.uc.vmlite.router.api.Router;
import com.uc.vmlite.router.api.dispatch.RouteParams;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.ui.ugc.videodetail.chain.ChainData;
import com.uc.vmlite.ui.ugc.videodetail.chain.ChainHandler;
import com.uc.vmlite.ui.ugc.videodetail.chain.ChainNode;
import com.uc.vmlite.ui.ugc.videodetail.outimpl.FeedDataSource;
import com.uc.vmlite.ui.ugc.videodetail.pager.PageChangeListener;
import com.uc.vmlite.utils.DeviceUtils;
import com.uc.vmlite.widgets.recyclerview.decoration.UniformSpaceDecoration;

import java.util.LinkedList;
import java.util.List;

public class FollowListView extends AbstractCommonListView<UGCVideo> implements FollowFeedView<UGCVideo>,
                                                                                FeedCallback {

    private RecyclerView recyclerView;
    /**
     * Shared by every holder the adapter creates; a holder dispatches command 1 through it and
     * VideoDetailClickListener handles it.
     */
    private ChainNode actionDispatcher;
    private FeedPool<UGCVideo> feedPool;
    private LoadMoreAdapter<UGCVideo> adapter;
    private FollowPresenter presenter;
    private StaggeredGridLayoutManager layoutManager;

    /**
     * Looked up when the view attaches to a window, so it is null before then; onRetryClick checks
     * for that.
     */
    private ViewPager homeViewPager;

    public FollowListView(Context context) {
        super(context);
    }

    public FollowListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FollowListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void loadData() {
        // Must exist before the adapter creates any holder, because createItemHolder passes this
        // field to each new holder.
        actionDispatcher = new ChainNode(new VideoDetailClickListener());
        recyclerView = (RecyclerView) findViewById(R.id.rv_ugc_videos);
        // The data source reads presenter, which is assigned only at the end of this method, so
        // the pool must not call requestData before loadData returns.
        feedPool = new SimpleFeedPool.Builder()
                .setPoolName("follow-feed-pool")
                .setPreloadEnabled(true)
                .setDebugEnabled(false)
                .setDataSource(new DataSource() {
                    @Override
                    public int requestData() {
                        return presenter.loadMore();
                    }
                })
                .build(UGCVideo.class);
        adapter = new LoadMoreAdapter<UGCVideo>(feedPool) {
            @Override
            public FollowVideoViewHolder createItemHolder(ViewGroup parent) {
                LayoutInflater inflater = (LayoutInflater) parent.getContext()
                                                                 .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflating with a null parent means the item root's layout parameters are not
                // resolved against the RecyclerView.
                View view = inflater.inflate(R.layout.ugc_video_follow_list_item, null);
                return new FollowVideoViewHolder(view, actionDispatcher);
            }
        };
        // Two vertical spans; the 2 passed to UniformSpaceDecoration and the half-screen cover
        // width in FollowVideoViewHolder assume the same column count.
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);

        initRecyclerView();
        // Created last, after the adapter and pool that reach it through callbacks are in place.
        presenter = new FollowPresenter(this);
    }

    @Override
    public FollowPresenter getPresenter() {
        return presenter;
    }

    @Override
    public void setRefreshData(List<UGCVideo> data) {
        // Scrolls to the top and clears the old items before appending the new page. The 50 ms
        // delay lets the new children lay out before reportVisibleItems reads them.
        recyclerView.scrollToPosition(0);
        adapter.reset();
        adapter.appendData(data);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                reportVisibleItems();
            }
        }, 50);
    }

    @Override
    public void appendData(List<UGCVideo> data) {
        adapter.appendData(data);
    }

    @Override
    protected boolean isListEmpty() {
        // Counts adapter data only, so a list holding nothing but the load-more row still counts
        // as empty.
        return adapter.getDataCount() <= 0;
    }

    @Override
    protected boolean requestPage(int refer) {
        // refer is passed to the presenter as the load type; a return of 0 from the loader counts
        // as a request that was started.
        return presenter.loadFeed(refer) == 0;
    }

    @Override
    protected void onError(Exception e) {
        adapter.onError(e);
    }

    private void initRecyclerView() {
        // The home pager belongs to the window's view tree, so it can only be found from the root
        // once the view is attached.
        this.addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                homeViewPager = (ViewPager) getRootView().findViewById(R.id.vp_home);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {

            }
        });
        RecyclerView.ItemAnimator animator = new DefaultItemAnimator();
        animator.setMoveDuration(300);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new UniformSpaceDecoration(2, DeviceUtils.dpToPx(2f, getContext())));
        recyclerView.setItemAnimator(animator);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Reporting only on idle means one exposure report per scroll gesture, not one per
                // frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    reportVisibleItems();
                }
            }
        });
    }

    @Override
    public void onResult(boolean refresh, int refer) {
        // Does nothing while logged out; a refresh result brings the grid back to its first item.
        if (!LoginHelper.isLoggedIn()) return;
        if (refresh) {
            recyclerView.scrollToPosition(0);
        }
    }

    @Override
    public void onFinished() {
        // Does nothing while logged out. The loading view appears only when the type-3 load
        // comes back as 0.
        if (!LoginHelper.isLoggedIn()) return;
        recyclerView.scrollToPosition(0);
        if (presenter.loadFeed(3) == 0) {
            showLoadingView();
        }
    }

    public void insertItem(UGCVideo video, int position) {
        hideEmptyView();
        // The field is copied to a local and null-checked because the presenter can insert before
        // loadData has built the adapter.
        final LoadMoreAdapter<UGCVideo> adapter = this.adapter;
        if (adapter != null) {
            adapter.insertItem(position, video);
        }
    }

    /**
     * Walks only the children currently attached to the RecyclerView and skips holders that have
     * no video bound yet. A show stat goes out per video whose valid flag is false, and the whole
     * list goes to FeedExposure in one call.
     */
    public void reportVisibleItems() {
        int itemCount = recyclerView.getChildCount();
        List<FeedExposure.ViewItem<UGCVideo>> varray = new LinkedList<>();
        for (int i = 0; i < itemCount; i++) {
            View itemView = recyclerView.getChildAt(i);
            RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(itemView);
            if (viewHolder instanceof FollowVideoViewHolder) {
                FollowVideoViewHolder holder = (FollowVideoViewHolder) viewHolder;
                UGCVideo video = holder.getVideo();
                if (null == video) {
                    continue;
                }
                FeedExposure.ViewItem<UGCVideo> item = new FeedExposure.ViewItem<>(viewHolder.itemView, video);
                varray.add(item);
                if (!video.valid) {
                    FeedStat.reportVideoShow(video, holder.getAdapterPosition());
                }
            }
        }
        FeedExposure.reportExposure(varray, 2, true);
    }

    /**
     * A negative position is ignored, and findViewByPosition returns null for items not laid out,
     * so off-screen cells keep their visibility.
     */
    public void updateItemVisibility(UGCVideoDetailEvent event) {
        if (event.position >= 0) {
            View itemView = layoutManager.findViewByPosition(event.position);
            if (itemView != null) {
                itemView.setVisibility(event.visibility);
            }
        }
    }

    public int getShowDataCount() {
        return adapter.getDataCount();
    }

    private class VideoDetailClickListener implements ChainHandler {

        @Override
        public boolean handle(int cmd, ChainData data) {
            switch (cmd) {
                case 1:
                    startVideoDetail(data);
                    return true;
                default:
                    return false;
            }
        }

        /**
         * The position key and the unboxing rely on FollowVideoViewHolder.onItemClick putting an
         * Integer under the same name.
         */
        private void startVideoDetail(ChainData dataToSend) {
            int position = (Integer) dataToSend.get("clicked_item_position");
            // The detail screen pages over this same adapter starting at the tapped position, so
            // its pages match the grid's order.
            FeedDataSource pageDataSource = new FeedDataSource(adapter, position);
            PageChangeListener pageChangeListener = new VideoPageChangeListener();
            RouteParams params = RouteParams.create()
                                            .put("data_source", pageDataSource)
                                            .put("page_listener", pageChangeListener);
            Router.findRoute("/VideoDetail")
                  .withParams(params)
                  .withString("refer", "UGCVideoFollow")
                  .build()
                  .navigate();
        }
    }

    /**
     * Scrolls the grid so the item shown in the detail pager sits at the top, which keeps the
     * return position in step.
     */
    private class VideoPageChangeListener implements PageChangeListener {

        @Override
        public void onPageChanged(int fromPosition, int toPosition) {
            layoutManager.scrollToPositionWithOffset(toPosition, 0);
        }
    }

    /**
     * Only when logged in and after attachment has found the pager does it switch the home pager
     * to page index 1.
     */
    private void onRetryClick(View v) {
        if (LoginHelper.isLoggedIn() && homeViewPager != null) {
            homeViewPager.setCurrentItem(1, true);
        }
    }

    /**
     * Logged-in users get the retry button with the follow-entry text and no login buttons.
     * Logged-out users get login buttons added into login_btn_container instead. The cast of
     * getContext to Activity needs this view to have been inflated with an Activity context.
     */
    private void setEmptyStatus(View container) {
        if (container == null) {
            return;
        }
        if (LoginHelper.isLoggedIn()) {
            container.findViewById(R.id.tv_retry).setVisibility(View.VISIBLE);
            container.findViewById(R.id.login_btn_container).setVisibility(View.GONE);
            ((Button) container.findViewById(R.id.tv_retry)).setText(R.string.ugc_me_video_follow_empty_entry);
            ((TextView) container.findViewById(R.id.tv_message)).setText(R.string.ugc_me_video_follow_empty);
        } else {
            container.findViewById(R.id.tv_retry).setVisibility(View.GONE);
            container.findViewById(R.id.login_btn_container).setVisibility(View.VISIBLE);
            LoginButtonsHelper.addLoginButtons((Activity) getContext(),
                                               LayoutInflater.from(getContext()),
                                               (LinearLayout) container.findViewById(R.id.login_btn_container),
                                               "following",
                                               null,
                    null,
                                               null);
            ((TextView) container.findViewById(R.id.tv_message)).setText(R.string.ugc_me_follow_video_logout_empty);
        }
    }

    @Override
    protected void showEmptyView() {
        // The empty view is inflated and added once, then reused; each call refreshes its
        // login-dependent contents.
        if (emptyView == null) {
            emptyView = LayoutInflater.from(getContext())
                                      .inflate(R.layout.ugc_video_list_follow_empty, this, false);
            addView(emptyView);
            emptyView.findViewById(R.id.tv_retry).setOnClickListener(v -> onRetryClick(v));
        }
        setEmptyStatus(emptyView);
        emptyView.setVisibility(VISIBLE);
        // Brought to the front inside contentLayout so it draws over the list.
        contentLayout.bringChildToFront(emptyView);
    }

    /**
     * Used by the presenter on each start so exposure is re-reported once the visible cells have
     * settled.
     */
    public void refreshDelayed() {
        postDelayed(this::reportVisibleItems, 50);
    }
}
