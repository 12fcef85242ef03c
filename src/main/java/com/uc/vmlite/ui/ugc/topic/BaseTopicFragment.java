/*
 * Shows a topic's UGC videos in a two-column staggered grid. A status view switches between
 * loading, empty, error and content, and the fragment adds pull-to-refresh and paging when the
 * list reaches its bottom. Subclasses supply loadVideos and the analytics hooks; in
 * HotTopicFragment, loadVideos calls applyLoadState first and ends in bindVideos or showLoadError,
 * and both of those reach finishLoading. Load state 0 is a first load or retry, 1 a pull refresh
 * and 3 a next page. nextPageNum is the shared page cursor, isLoading blocks overlapping requests,
 * and on-screen items are logged once each through a flag kept on their item views.
 */
package com.uc.vmlite.ui.ugc.topic;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.uc.vmlite.R;
import com.uc.vmlite.common.Analytics;
import com.uc.vmlite.entity.event.UGCVideoLikeEvent;
import com.uc.vmlite.feed.cache.FeedCache;
import com.uc.vmlite.manager.NavigationUtils;
import com.uc.vmlite.ui.ugc.UGCBaseFragment;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.ui.ugc.UgcFeedParser;
import com.uc.vmlite.ui.ugc.videodetail.VideoDetailState;
import com.uc.vmlite.utils.DeviceUtils;
import com.uc.vmlite.utils.NetworkUtils;
import com.uc.vmlite.widgets.PullRefreshLayout;
import com.uc.vmlite.widgets.ScrollHelper;
import com.uc.vmlite.widgets.item.VideoShowLogHost;
import com.uc.vmlite.widgets.recyclerview.BaseRecyclerAdapter;
import com.uc.vmlite.widgets.recyclerview.RecyclerViewWithHeaderAndFooter;
import com.uc.vmlite.widgets.recyclerview.WrapContentStaggeredGridLayoutManager;
import com.uc.vmlite.widgets.recyclerview.decoration.UniformSpaceDecoration;
import com.uc.vmlite.widgets.statelayout.MultipleStatusView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements ScrollHelper.Scrollable by exposing the recycler view through getScrollableView.
 */
public abstract class BaseTopicFragment extends UGCBaseFragment implements ScrollHelper.Scrollable {

    protected Activity activity;

    protected View rootView;
    protected LayoutInflater layoutInflater;

    protected MultipleStatusView statusView;
    protected PullRefreshLayout refreshLayout;
    protected RecyclerViewWithHeaderAndFooter recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    protected TopicListAdapter adapter;

    protected List<UGCVideo> videoList;

    protected View loadingView;
    protected View loadingMoreView;
    /**
     * Set by the subclass when a request starts and cleared in its callbacks; retry, pull refresh,
     * requestMore and the delete handler all check it before loading.
     */
    protected boolean isLoading;
    /**
     * When true, the next onResume pushes videoList into the adapter and clears the flag.
     */
    protected boolean dataDirty;
    /**
     * Page cursor sent with the next request: states 0 and 1 reset it to 1, a result replaces it
     * with its next page, and 0 means there are no more pages.
     */
    protected int nextPageNum = 1;

    protected String topicId;
    protected String refer;

    /**
     * Runs the delayed reporting, the request execution and the loading-view updates posted by
     * this fragment and its subclass.
     */
    protected Handler listHandler = new Handler();
    /**
     * Told of scroll direction once enough distance builds up in one direction.
     */
    private ScrollDirectionListener scrollListener;
    /**
     * Sum of the scroll deltas since the last change of direction, compared with 20.
     */
    private int scrollDistance;
    /**
     * Holds the last scroll direction: true after an upward event, false after a downward one.
     */
    private boolean scrollInitialized;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutInflater = inflater;
        rootView = layoutInflater.inflate(R.layout.ugc_video_topic_fragment, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            topicId = bundle.getString("ugc_topic_id");
            refer = bundle.getString("ugc_topic_refer");
        }
        activity = getActivity();
        videoList = new ArrayList<>();

        statusView = (MultipleStatusView) rootView.findViewById(R.id.state_layout);
        statusView.setOnMultipleStatusListener(new MultipleStatusView.OnMultipleStatusListener() {
            @Override
            public void onContentViewCreated(View view) {
                // These are the only assignments of refreshLayout and recyclerView, so both stay
                // null until the content view has been created.
                refreshLayout = (PullRefreshLayout) rootView.findViewById(R.id.pullRefreshLayout);
                recyclerView = (RecyclerViewWithHeaderAndFooter) rootView.findViewById(R.id.rv_ugc_videos);
            }

            @Override
            public void onErrorViewCreated(View view) {
                view.findViewById(R.id.tv_retry).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!isLoading) {
                            // Retry runs as a first load (state 0), which shows the loading status
                            // and restarts at page 1.
                            loadVideos(0, "retry");
                        }
                    }
                });
            }

            @Override
            public void onEmptyViewCreated(View view) {
                ((TextView) view.findViewById(R.id.tv_message)).setText(R.string.ugc_author_video_empty);
                view.findViewById(R.id.img_empty).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!isLoading) {
                            loadVideos(0, "retry");
                        }
                    }
                });
                view.findViewById(R.id.tv_message).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!isLoading) {
                            loadVideos(0, "retry");
                        }
                    }
                });
            }
        });
        // Inflate every state view once so the content views get bound
        statusView.showEmpty();
        statusView.showError();
        // Content is shown last so the list views exist; the first load below then switches to the
        // loading status.
        statusView.showContent();

        // Inflated with no parent and added to the adapter below as a header view.
        loadingMoreView = layoutInflater.inflate(R.layout.loading_more_lottie, null);
        // Its visibility also gates paging: requestMore does nothing while it is VISIBLE.
        loadingView = loadingMoreView.findViewById(R.id.loading_view);

        // Two spans with orientation value 1, which is StaggeredGridLayoutManager.VERTICAL.
        layoutManager = new WrapContentStaggeredGridLayoutManager(2, 1);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new UniformSpaceDecoration(2,
                DeviceUtils.dpToPx(1.0F, activity)));

        RecyclerView.ItemAnimator itemAni = new DefaultItemAnimator();
        itemAni.setMoveDuration(300L);

        recyclerView.setItemAnimator(itemAni);
        recyclerView.setHasFixedSize(true);

        // Each column gets half the screen width; for example a 1080 px screen gives 540 px items.
        int itemWidth = DeviceUtils.getScreenWidth(activity) / 2;
        int margin = DeviceUtils.dpToPx(3.0F, activity);
        adapter = new TopicListAdapter(itemWidth, margin, (int) getResources().getDimension(R.dimen.general_radius_3dp));
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, Object object, int position) {
                onVideoClick(itemView, (UGCVideo) object, position);
            }

            public void onVideoClick(View itemView, UGCVideo object, int position) {
                if (object == null) {
                    return;
                }
                // Items whose source is "webview" open in a web view, passing the id as both id
                // arguments. Other items first store detail state 4, the current cursor and the
                // topic id in VideoDetailState, then open the native detail page.
                if ("webview".equals(object.source)) {
                    NavigationUtils.openUgcWebView(activity, object.getId(), object.getId(), object.getTitle(), true, getPageTitle());
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("topic", topicId);
                    VideoDetailState.setState(4, nextPageNum, bundle);
                    NavigationUtils.openVideoDetail(object, getPageTitle(), false);
                }
            }
        });
        adapter.addHeaderView(loadingMoreView);
        recyclerView.setAdapter(adapter);
        recyclerView.setOnScrollCallback(new RecyclerViewWithHeaderAndFooter.OnScrollCallback() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Once scrolling stops, newly visible items are logged and the subclass's loadData
                // runs.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    reportVisibleVideos();
                    loadData();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            }

            @Override
            public void onReachTop() {
            }

            @Override
            public void onReachBottom() {
                // Reaching the bottom asks for the next page; requestMore applies its own guards.
                requestMore("scroll_to_bottom");
            }

            @Override
            public void onScrollUp(RecyclerView recyclerView, int dx) {
                // The first upward event after a downward one only flips the flag and resets the
                // sum, so its dx is not counted. After that the deltas add up. For example, dx of
                // 8, 8 and 8 gives sums of 8, 16 and 24, so the listener first hears "up" on the
                // third event and again on each event after it.
                if (scrollInitialized) {
                    scrollDistance += dx;
                    if (Math.abs(scrollDistance) > 20 && scrollListener != null) {
                        scrollListener.onScrollDirectionChanged(true);
                    }
                } else {
                    scrollInitialized = true;
                    scrollDistance = 0;
                }
            }

            @Override
            public void onScrollDown(RecyclerView recyclerView, int dx) {
                // Mirrors onScrollUp with the flag reversed. Because the flag starts false,
                // downward deltas build up from the very first event.
                if (!scrollInitialized) {
                    scrollDistance += dx;
                    if (Math.abs(scrollDistance) > 20 && scrollListener != null) {
                        scrollListener.onScrollDirectionChanged(false);
                    }
                } else {
                    scrollInitialized = false;
                    scrollDistance = 0;
                }
            }

            @Override
            public void onLoadMore() {

            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh while a load is running only stops the spinner; no second request
                // starts.
                if (isLoading) {
                    refreshLayout.setRefreshing(false);
                } else {
                    loadVideos(1, "pull");
                }
            }
        });
        // Initial load with reason "normal".
        loadVideos(0, "normal");
    }

    /**
     * loadState is 0 for a first load or retry, 1 for a pull refresh and 3 for the next page;
     * reason is passed on to request logging.
     */
    protected abstract void loadVideos(int loadState, String reason);

    /**
     * 更新加载状态
     *
     * @param loadState 加载状态
     * @return 页面是否还有加载更多的可能
     */
    protected boolean applyLoadState(int loadState) {
        // Only state 3 can return false, and only when the cursor is 0; in that case both loading
        // views are hidden. State 0 also shows the loading status, and states 0 and 1 restart at
        // page 1. Other values change nothing and return true.
        boolean hasMore = true;
        switch (loadState) {
            case 0: {
                if (statusView != null) {
                    statusView.showLoading();
                }
                nextPageNum = 1;
                break;
            }
            case 1: {
                nextPageNum = 1;
                break;
            }

            case 3: {
                if (nextPageNum == 0) {
                    hasMore = false;
                    if (loadingView != null) {
                        loadingView.setVisibility(View.GONE);
                    }
                    if (loadingMoreView != null) {
                        loadingMoreView.setVisibility(View.GONE);
                    }
                } else {
                    if (loadingView != null) {
                        loadingView.setVisibility(View.VISIBLE);
                    }
                    if (loadingMoreView != null) {
                        loadingMoreView.setVisibility(View.VISIBLE);
                    }
                }
                break;
            }
        }
        return hasMore;
    }

    /**
     * States 0 and 1 stop the refresh spinner; states 0, 1 and 3 then settle the loading views,
     * and any other state leaves them alone.
     */
    protected void finishLoading(int loadState, int size) {
        boolean needReset = false;
        switch (loadState) {
            case 0: {
                needReset = true;
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
                break;
            }
            case 1: {
                needReset = true;
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
                break;
            }
            case 3: {
                needReset = true;
                break;
            }
        }
        if (needReset) {
            // With no pages left, loadingView becomes INVISIBLE at once and both views become GONE
            // 100 ms later. Otherwise the container stays VISIBLE with an INVISIBLE loadingView,
            // which keeps its space and lets requestMore page again.
            if (nextPageNum == 0) {
                if (loadingView != null) {
                    loadingView.setVisibility(View.INVISIBLE);
                }
                listHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingView != null) {
                            loadingView.setVisibility(View.GONE);
                        }
                        if (loadingMoreView != null) {
                            loadingMoreView.setVisibility(View.GONE);
                        }
                    }
                }, 100);
            } else {
                if (loadingView != null) {
                    loadingView.setVisibility(View.INVISIBLE);
                }
                if (loadingMoreView != null) {
                    loadingMoreView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Returns early until onActivityCreated has set activity and videoList. The empty page appears
     * only when the whole list is empty, not merely the last page.
     */
    protected void updateEmptyState(int loadState, int size) {
        if (activity == null || videoList == null || statusView == null) {
            return;
        }
        if (videoList.isEmpty()) {
            statusView.showEmpty();
        } else {
            statusView.showContent();
        }
        finishLoading(loadState, size);
    }

    /**
     * The error page replaces the list only when nothing has loaded yet; otherwise the content
     * stays and only a toast appears.
     */
    protected void showLoadError(int loadState, int size) {
        if (activity == null || videoList == null || statusView == null) {
            return;
        }
        if (videoList.isEmpty()) {
            statusView.showError();
        } else {
            statusView.showContent();
        }
        finishLoading(loadState, size);
        Toast.makeText(activity, R.string.g_network_error, Toast.LENGTH_SHORT).show();
    }

    /**
     * States 0 and 1 replace the list, and a null result clears it. Any other state appends, and
     * does nothing when the result is null. The feed cache under this page's title is replaced or
     * extended to match.
     */
    protected void bindVideos(List<UGCVideo> videos, int loadState) {
        boolean report = false;
        if (loadState == 1 || loadState == 0) {
            videoList.clear();
            if (null != videos) {
                videoList.addAll(videos);
            }
            adapter.setData(videoList);
            loadData();
            report = true;
            FeedCache.getInstance().setItems(getPageTitle(), videos);
        } else {
            if (null != videos) {
                videoList.addAll(videos);
                adapter.appendData(videos);
                loadData();
                FeedCache.getInstance().appendItems(getPageTitle(), videos);
            }
        }
        if (report) {
            // Visible-item logging waits 50 ms so the replaced data has been laid out into child
            // views first.
            listHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    reportVisibleVideos();
                }
            }, 50);
        }
        updateEmptyState(loadState, null == videos ? 0 : videos.size());

        // Ids are joined with commas, skipping null items and empty ids. A comma goes before every
        // id but the first, so ids a, null, c give "a,c" and a, b, null give "a,b".
        if (videos != null) {
            int size = videos.size();
            StringBuilder report_ids = new StringBuilder();
            for (int i = 0; i < size; i++) {
                UGCVideo tp = videos.get(i);
                if (tp == null || TextUtils.isEmpty(tp.getId())) {
                    continue;
                }
                if (report_ids.length() > 0) {
                    report_ids.append(",");
                }
                report_ids.append(tp.getId());
            }
            // Called with an empty string when every item is null or has an empty id.
            reportVideoRec(report_ids.toString());
        }
    }

    protected abstract void reportVideoRec(String videoIds);

    protected abstract void reportVideoShow(String videoIds, String abTags, String zippers);

    /**
     * Logs nothing for an empty reason or for a state other than 0, 1 or 3. The logged page number
     * is the cursor as it is when this runs.
     */
    protected void reportListRequest(int loadState, String reason) {
        if (!TextUtils.isEmpty(reason)) {
            switch (loadState) {
                case 0: {
                    Analytics.getInstance().logEvent("ugc_video", "action", "request_list_first", "uid",
                            UgcFeedParser.getCurrentUid(), "refer", refer, "next_page_num", nextPageNum,
                            "way", reason);
                    break;
                }
                case 1: {
                    Analytics.getInstance().logEvent("ugc_video", "action", "request_list_refresh", "uid",
                            UgcFeedParser.getCurrentUid(), "refer", refer, "next_page_num", nextPageNum,
                            "way", reason);
                    break;
                }
                case 3: {
                    Analytics.getInstance().logEvent("ugc_video", "action", "request_list_more", "uid",
                            UgcFeedParser.getCurrentUid(), "refer", refer, "next_page_num", nextPageNum,
                            "way", reason);
                    break;
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        flushPendingAdapter();
    }

    protected void flushPendingAdapter() {
        if (dataDirty && adapter != null) {
            adapter.setData(videoList);
            dataDirty = false;
        }
    }

    /**
     * Skips the request while a load is running, while the loading view is missing or VISIBLE, or
     * when the cached network state is offline.
     */
    protected void requestMore(String reason) {
        if (isLoading) {
            return;
        }
        if (loadingView == null || loadingView.getVisibility() == View.VISIBLE) {
            return;
        }
        if (NetworkUtils.isConnectedCached()) {
            loadVideos(3, reason);
        }
    }

    /**
     * Walks only the item views currently attached to the recycler view. Each VideoShowLogHost
     * whose show flag is still clear is flagged and added once. Ids, reasons (sent as zippers) and
     * comments (sent as abtags) go into three lists joined in the same order, so two new items
     * with ids a and b give "a,b". The report itself is posted to the handler, and any exception
     * is printed and dropped.
     */
    protected void reportVisibleVideos() {
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getChildCount() > 0) {
            try {
                StringBuffer ids = new StringBuffer();
                final StringBuffer zippers = new StringBuffer();
                final StringBuffer abtags = new StringBuffer();
                boolean isFirst = true;
                boolean report = false;

                int childCount = recyclerView.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View itemView = recyclerView.getChildAt(i);
                    if (itemView == null || !(itemView instanceof VideoShowLogHost)) {
                        continue;
                    }
                    VideoShowLogHost showLogHost = (VideoShowLogHost) itemView;
                    if (showLogHost.isShowFlag()) {
                        continue;
                    }
                    showLogHost.setShowFlag(true);
                    UGCVideo parcelable = showLogHost.getUGCVideoByLog();
                    if (null != parcelable) {
                        if (isFirst) {
                            ids.append(showLogHost.getVideoId());
                            zippers.append(parcelable.reason);
                            abtags.append(parcelable.comment);
                            isFirst = false;
                        } else {
                            ids.append(",").append(showLogHost.getVideoId());
                            zippers.append(",").append(parcelable.reason);
                            abtags.append(",").append(parcelable.comment);
                        }
                        report = true;
                    }
                }
                if (report) {
                    listHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            reportVideoShow(ids.toString(), abtags.toString(), zippers.toString());
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clear the child fragment manager via reflection
        try {
            // Reads the support Fragment's private field by name; if it is missing, the exception
            // is printed and detaching carries on.
            Field field = Fragment.class.getDeclaredField("mChildFragmentManager");
            field.setAccessible(true);
            field.set(this, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUGCVideoLikeEventMainThread(UGCVideoLikeEvent event) {
        try {
            // The first video with a matching id takes the new like count and like state. Stored
            // videos with a null id are skipped, and any other exception is dropped.
            if (videoList == null || videoList.size() <= 0 || event == null || event.mUGCVideo == null) {
                return;
            }
            int count = videoList.size();
            for (int i = 0; i < count; i++) {
                UGCVideo clip = videoList.get(i);
                if (clip != null && clip.getId() != null && clip.getId().equals(event.mUGCVideo.getId())) {
                    clip.setLikeCount(event.mUGCVideo.getLikeCount());
                    clip.setLiked(event.mUGCVideo.isLiked());
                    // The visible range is widened by one on each side. For example, visible
                    // positions 4 to 9 refresh the adapter for list indexes 3 through 9.
                    int headerPosition = recyclerView.getFirstVisibleItemPosition();
                    int tailPosition = recyclerView.getLastVisibleItemPosition();
                    headerPosition = headerPosition - 1;
                    tailPosition = tailPosition + 1;
                    if (i >= headerPosition && i < tailPosition) {
                        adapter.notifyDataChanged();
                    }
                    break;
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public View getScrollableView() {
        return recyclerView;
    }

    /**
     * HotTopicFragment.newInstance sets this before the fragment is attached.
     */
    public void setScrollListener(ScrollDirectionListener listener) {
        scrollListener = listener;
    }

    public interface ScrollDirectionListener {
        /**
         * up is true when called from the upward scroll path.
         */
        void onScrollDirectionChanged(boolean up);
    }

}
