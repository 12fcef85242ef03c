/*
 * One tab of a user's video grid, showing either posted videos (tab 0) or liked videos (tab 1),
 * which displays data pushed in by UserVideosPresenter and asks it for more. The presenter drives
 * the tab through handleMessage, whose codes switch between the loading, empty and error states,
 * replace or append list items, and stop further paging; scrolling to the end calls loadMoreAt.
 * The videos list mirrors only the UGCVideo entries held by the adapter and is shared with the
 * video detail screen through PooledDataSource, which pages back through attach and onPageChanged.
 * EventBus events delete or add entries in place, so release must be called to unregister.
 */
package com.uc.vmlite.ui.ugc.userinfo.videos;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.uc.vmlite.R;
import com.uc.vmlite.entity.event.UGCVideoDeleteSuccessEvent;
import com.uc.vmlite.entity.event.UGCVideoLikeEvent;
import com.uc.vmlite.router.api.Router;
import com.uc.vmlite.router.api.dispatch.RouteParams;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.ui.ugc.UGCVideoEvent;
import com.uc.vmlite.ui.ugc.UGCVideoItem;
import com.uc.vmlite.ui.ugc.UgcFeedParser;
import com.uc.vmlite.ui.ugc.search.AuthorVideoAdapter;
import com.uc.vmlite.ui.ugc.videodetail.e.DataSourceIndexer;
import com.uc.vmlite.ui.ugc.videodetail.outimpl.PooledDataSource;
import com.uc.vmlite.ui.ugc.videodetail.pager.PageChangeListener;
import com.uc.vmlite.utils.DeviceUtils;
import com.uc.vmlite.utils.ToastUtils;
import com.uc.vmlite.widgets.ScrollHelper;
import com.uc.vmlite.widgets.recyclerview.BaseRecyclerAdapter;
import com.uc.vmlite.widgets.recyclerview.GridSpacingItemDecoration;
import com.uc.vmlite.widgets.recyclerview.RecyclerViewWithHeaderAndFooter;
import com.uc.vmlite.widgets.recyclerview.WrapContentGridLayoutManager;
import com.uc.vmlite.widgets.statelayout.MultipleStatusView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 用户参与或点赞视频列表单个TAB列表布局
 */
public class UserVideoItemView extends LinearLayout implements DataSourceIndexer, PageChangeListener, ScrollHelper.Scrollable {
    /**
     * Set when a loaded item is not a UGCVideo; the delete and unlike handlers then add one to a
     * videos index to get the adapter position.
     */
    private boolean hasNonVideoItems = false;
    /**
     * Cleared by message 7 and restored by enableLoadMore; it gates onLoadMore and decides whether
     * the idle footer becomes INVISIBLE or GONE.
     */
    private boolean canLoadMore = true;
    /**
     * Taken from arg1 of message 1; a value of 1 changes how onEmptyViewCreated fills the empty
     * view.
     */
    private int loadState = 0;
    private View loadingView;
    private MultipleStatusView statusView;
    private RecyclerViewWithHeaderAndFooter recyclerView;  // 视频列表
    private LinearLayoutManager layoutManager; // 布局管理器
    private AuthorVideoAdapter adapter; // 视频列表Adapter
    private List<UGCVideo> videos; // 参与或点赞视频

    private Handler handler;
    private Activity activity;
    private View loadingMoreView;
    private String userId;
    private UserVideosPresenter callback; // 回调接口
    private int tabId; // 0: 作品Tab, 1: 点赞Tab
    private String authorName; // 作者名字
    // 收到上传开始事件时标记该值
    private boolean refreshPending;
    private DataSourceIndexer.ChangeListener pageListener;

    /**
     * 构造函数
     *
     * @param context    context
     * @param callback   回调接口
     * @param userId     作者Id
     * @param authorName 作者名字
     */
    public UserVideoItemView(Context context, UserVideosPresenter callback, int tabId, String userId, String authorName) {
        super(context);
        this.setOrientation(LinearLayout.VERTICAL);
        this.callback = callback;
        this.tabId = tabId;
        this.userId = userId;
        this.authorName = authorName;
        this.handler = new Handler();
        activity = (Activity) context;
        initViews();
    }

    public int getTabId() {
        return tabId;
    }

    public void enableLoadMore() {
        this.canLoadMore = true;
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.ugc_userinfo_video_fragment, this, true);
        videos = new ArrayList<UGCVideo>();
        // 空数据页面，加载失败页面布局
        statusView = (MultipleStatusView) findViewById(R.id.state_layout);
        // These callbacks fill in each state view once it exists; recyclerView is assigned only in
        // onContentViewCreated.
        statusView.setOnMultipleStatusListener(new MultipleStatusView.OnMultipleStatusListener() {
            @Override
            public void onEmptyViewCreated(View v) {
                // On the posts tab with load state 1, the empty view keeps its layout defaults; on
                // the likes tab it gets the like-specific image before the shared message is set.
                if (loadState == 1 && (tabId == 0)) {
                    return;
                }
                if (loadState == 1 && (tabId == 1)) {
                    ((ImageView) v.findViewById(R.id.img_empty)).setImageResource(R.drawable.bg_like_load_empty);
                }
                ((TextView) v.findViewById(R.id.tv_message)).setText(R.string.ugc_author_video_empty);
            }

            @Override
            public void onErrorViewCreated(View v) {
                v.findViewById(R.id.tv_retry).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.retryAt(tabId);
                    }
                });
            }

            @Override
            public void onContentViewCreated(View v) {
                recyclerView = (RecyclerViewWithHeaderAndFooter) v.findViewById(R.id.rv_ugc_videos);
            }
        });
        // Showing each state in turn makes every state view exist, so the callbacks above run and
        // recyclerView is set before the layout manager is attached below. showLoading later
        // replaces the visible state.
        statusView.showEmpty();
        statusView.showError();
        statusView.showContent();

        loadingMoreView = LayoutInflater.from(getContext()).inflate(R.layout.loading_more_normal, null);
        loadingView = loadingMoreView.findViewById(R.id.loading_view);
        layoutManager = new WrapContentGridLayoutManager(getContext(), 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(3, DeviceUtils.dpToPx(1, activity), false));

        // Three equal columns with cells in a 3:4 width-to-height ratio: on a 1080-pixel screen
        // each cell is 360 by 480 pixels.
        final int w = DeviceUtils.getScreenWidth(getContext()) / 3;
        final int h = w * 4 / 3;
        adapter = new AuthorVideoAdapter(w, h, callback.isFollowing(), tabId == 1);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, Object data, int pos) {
                openVideoDetail(v, (UGCVideoItem) data, pos);
            }

            public void openVideoDetail(View v, UGCVideoItem o, int pos) {
                // Clicks on a position of -1, on a null item or on a non-video item open nothing.
                if (pos == -1 || o == null || !(o instanceof UGCVideo)) {
                    return;
                }
                // The detail screen pages through this same videos list, starting at the clicked
                // video's index in it. It gets this view as both indexer and page listener, so it
                // can request more pages and keep the grid's scroll in step.
                PooledDataSource dataSource = new PooledDataSource(UserVideoItemView.this, videos, videos.indexOf(o));
                RouteParams params = RouteParams.create()
                        .put("data_source", dataSource)
                        .put("page_listener", UserVideoItemView.this);

                Router.findRoute("/VideoDetail").withParams(params)
                        .withString("refer", getScene()).build().navigate();
            }
        });
        adapter.addFooterView(loadingMoreView);

        recyclerView.setAdapter(adapter);
        recyclerView.setOnScrollCallback(new RecyclerViewWithHeaderAndFooter.OnScrollCallback() {
            @Override
            public void onTopReached() {

            }

            @Override
            public void onBottomReached() {

            }

            @Override
            public void onLoadMore() {
                // While paging is allowed, the footer spinner is shown and the presenter is asked
                // for this tab's next page; once message 7 arrives, reaching the end does nothing.
                if (canLoadMore) {
                    showLoadingMore();
                    callback.loadMoreAt(tabId);
                }
            }

            /**
             * 列表滚动状态改变
             *
             * @param recyclerView RecyclerView
             * @param newState 新状态
             */
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // When scrolling stops, visible videos are reported at once and again by the
                // delayed pass.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    trackVisibleItems();
                    trackVisibleItemsDelayed();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            }

            @Override
            public void onScrollDown(RecyclerView recyclerView, int dy) {

            }

            @Override
            public void onScrollUp(RecyclerView recyclerView, int dy) {

            }
        });

        statusView.showLoading();

        EventBus.getDefault().register(this);
    }

    /*
     * Tab的视频列表，统计当前页面可见上传视频事件；
     */
    protected void trackVisibleItems() {
        UgcFeedParser.reportVideoShow(recyclerView, getScene(), false);
    }

    /**
     * 无数据时显示空页面，否则显示内容
     */
    private void updateEmptyState() {
        // Both the empty/content switch and the footer reset run on every load result, and also
        // after each deletion.
        if (adapter != null && statusView != null) {
            if (adapter.getDataCount() <= 0) {
                statusView.showEmpty();
            } else {
                statusView.showContent();
            }
        }
        hideLoadingMore();
    }

    /**
     * 加载出错：无数据时显示错误页，否则提示网络错误
     */
    private void showLoadError() {
        if (adapter != null && statusView != null) {
            // On a failed load, existing items stay visible and only a toast reports the error;
            // the toast is skipped when the activity is finishing.
            if (adapter.getDataCount() <= 0) {
                statusView.showError();
            } else {
                statusView.showContent();
                if (activity != null && !activity.isFinishing()) {
                    ToastUtils.showShortRes(R.string.g_network_error);
                }
            }
        }
        hideLoadingMore();
    }

    private void hideLoadingMore() {
        if (loadingView != null) {
            // INVISIBLE keeps the footer's space while more pages may come; GONE collapses it once
            // paging has ended.
            if (canLoadMore) {
                loadingView.setVisibility(INVISIBLE);
            } else {
                loadingView.setVisibility(GONE);
            }
        }
    }

    private void showLoadingMore() {
        if (loadingView != null) {
            loadingView.setVisibility(VISIBLE);
        }
        // -2 is WRAP_CONTENT, so the footer takes its natural height with no bottom margin.
        setLoadingParams(-2, 0);
    }

    private void setLoadingParams(int height, int bottomMargin) {
        // Width is always MATCH_PARENT (-1). bottomMargin is written only together with a height
        // change, so an equal height leaves the old margin in place.
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) loadingMoreView.getLayoutParams();
        if (params == null) {
            params = new RecyclerView.LayoutParams(-1, height);
            params.bottomMargin = bottomMargin;
            loadingMoreView.setLayoutParams(params);
        } else if (params.height != height) {
            params.height = height;
            params.bottomMargin = bottomMargin;
            loadingMoreView.setLayoutParams(params);
        }
    }

    /**
     * 事件通知接收事件
     *
     * @param event 事件对象
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUGCVideoEventMainThread(UGCVideoEvent event) {
        if (null == event) {
            return;
        }
        // Only the posts tab reacts, and only to message 10, by setting refreshPending.
        if (event.getMsg() == 10 && tabId == 0) {
            refreshPending = true;
        }
    }

    /**
     * 事件通知接收事件，按事件通知对象去删除缓存数据
     *
     * @param event 事件对象
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUGCVideoDeleteSuccessEvent(UGCVideoDeleteSuccessEvent event) {
        // Deletions apply only to the posts tab.
        if (this.tabId != 0) {
            return;
        }
        if (event == null || TextUtils.isEmpty(event.videoId)) {
            return;
        }
        if (this.videos == null || this.videos.size() <= 0) {
            return;
        }
        int size = this.videos.size();
        for (int i = 0; i < size; i++) {
            UGCVideo v = this.videos.get(i);
            if (v != null && v.getId().equals(event.videoId)) {
                this.videos.remove(i);
                // The first video with a matching id is removed. The adapter position is shifted
                // by one when a non-video item is present, so index 2 becomes adapter position 3.
                // The empty state is refreshed even when nothing matched.
                int p = i;
                if (hasNonVideoItems) {
                    p = i + 1;
                }
                adapter.removeItemAt(p);
                break;
            }
        }
        updateEmptyState();
    }

    /**
     * 事件通知接收事件，按事件通知对象去删除/添加数据
     *
     * @param event 事件对象
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUGCVideoLikeEventMainThread(UGCVideoLikeEvent event) {
        if (this.tabId != 1) {
            return;
        }
        try {
            if (event == null) {
                return;
            }
            if (event.mUGCVideo == null) {
                return;
            }
            // A newly liked video is appended to the end of both lists; an unliked one is looked
            // up by id and removed.
            if (event.mUGCVideo.isLiked()) {
                videos.add(event.mUGCVideo);
                adapter.addItem(event.mUGCVideo);
                return;
            }

            if (this.videos == null || this.videos.size() <= 0) {
                return;
            }
            if (event == null || event.mUGCVideo == null) {
                return;
            }
            int size = this.videos.size();
            for (int i = 0; i < size; i++) {
                UGCVideo v = this.videos.get(i);
                if (v != null && v.getId().equals(event.mUGCVideo.getId())) {
                    // The adapter is updated first, then videos, using the same index shift as
                    // deletion.
                    adapter.removeDataAt(hasNonVideoItems ? i + 1 : i);
                    this.videos.remove(i);
                    break;
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * 注销事件监听并释放状态布局
     */
    public void release() {
        // EventBus keeps a registered subscriber referenced until it is unregistered, so owners
        // must call this when discarding the tab.
        EventBus.getDefault().unregister(this);
        statusView = null;
    }

    @Override
    public View getScrollableView() {
        return recyclerView;
    }

    /**
     * 延时200ms统计当前可见视频
     */
    public void trackVisibleItemsDelayed() {
        // Runs 200 ms later on the handler created in the constructor, reading recyclerView and
        // videos as they are at that moment rather than when posted.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                UgcFeedParser.reportVisibleVideos(recyclerView, videos, 0.1, getScene());
            }
        }, 200);
    }

    // 处理Presenter里面返回的结果
    public void handleMessage(Message msg) {
        if (msg == null) {
            return;
        }
        switch (msg.what) {
            case 1: // 设置加载状态并刷新空页面
                loadState = msg.arg1;
                updateEmptyState();
                break;
            case 2: // 设置加载错误页
                showLoadError();
                break;
            case 3: // 延迟
                trackVisibleItemsDelayed();
                break;
            case 4: // 不延迟
                trackVisibleItems();
                break;
            case 5: { // 刷新用户发布的视频列表数据
                List<UGCVideoItem> vs = (List<UGCVideoItem>) msg.obj;
                // A refresh clears videos and the non-video flag before rebuilding them, so
                // neither keeps anything from the previous list; the adapter gets the full list,
                // non-video items included.
                videos.clear();
                hasNonVideoItems = false;
                addItems(vs);
                adapter.setItems(vs);
                if (null != pageListener) {
                    pageListener.onItemsRemoved(vs);
                }
                break;
            }
            case 6: {
                // 上拉加载更多用户发布的视频列表数据
                hideLoadingMore();
                List<UGCVideoItem> vs = (List<UGCVideoItem>) msg.obj;
                addItems(vs);
                adapter.appendItems(vs);
                // An attached detail screen is told about the same items that were passed to the
                // adapter.
                if (null != pageListener) {
                    pageListener.onItemsAdded(vs);
                }
                break;
            }
            case 7:
                // 不再继续上拉加载更多用户发布的视频列表数据
                canLoadMore = false;
                break;
            default:
                break;
        }
    }

    /**
     * Filters a page into videos, keeping list order; a null or empty page changes nothing.
     */
    private void addItems(List<UGCVideoItem> vs) {
        if (vs == null || vs.size() <= 0) {
            return;
        }
        for (UGCVideoItem item : vs) {
            if (item instanceof UGCVideo) {
                videos.add((UGCVideo) item);
            } else {
                // Once set, this flag is cleared only by a full refresh.
                this.hasNonVideoItems = true;
            }
        }
    }

    @Override
    public int attach(DataSourceIndexer.ChangeListener listener) {
        // The detail screen registers here and at once triggers the next page load; the int
        // returned is whatever loadMoreAt returns.
        pageListener = listener;
        return callback.loadMoreAt(tabId);
    }

    @Override
    public void onPageChanged(int from, int to) {
        if (recyclerView != null) {
            // Scrolls the grid so the item at the detail screen's new index sits at the top.
            layoutManager.scrollToPositionWithOffset(to, 0);
        }
    }

    public String getScene() {
        // The same scene string is used as the route refer and for every visibility report.
        return "author_video_list";
    }
}
