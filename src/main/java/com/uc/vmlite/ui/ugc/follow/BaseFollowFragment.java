/*
 * Base screen for a paged list of followed users: it builds a header, a state layout, and a
 * pull-to-refresh RecyclerView with a loading footer and an adapter whose item taps open a chat or
 * a profile. Subclasses supply the title, the scene name and loadData; in FollowerListFragment,
 * loadData gates on updateLoadingState and reports back through onDataLoaded or onLoadError, which
 * choose the empty, error or content view and the footer state. Request types are 0 for a first
 * load, 1 for refresh and 3 for load more. Follow events from EventBus trigger a reload.
 */
package com.uc.vmlite.ui.ugc.follow;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.uc.vmlite.R;
import com.uc.vmlite.common.Analytics;
import com.uc.vmlite.common.VisibilityAwareComponent;
import com.uc.vmlite.entity.UGCFollow;
import com.uc.vmlite.entity.event.UGCFollowEvent;
import com.uc.vmlite.manager.NavigationUtils;
import com.uc.vmlite.manager.user.LoginHelper;
import com.uc.vmlite.network.BaseRequest;
import com.uc.vmlite.router.api.Router;
import com.uc.vmlite.ui.ugc.UgcFeedParser;
import com.uc.vmlite.utils.DeviceUtils;
import com.uc.vmlite.utils.NetworkUtils;
import com.uc.vmlite.widgets.PullRefreshLayout;
import com.uc.vmlite.widgets.header.HeaderView;
import com.uc.vmlite.widgets.recyclerview.BaseRecyclerAdapter;
import com.uc.vmlite.widgets.recyclerview.RecyclerViewWithHeaderAndFooter;
import com.uc.vmlite.widgets.recyclerview.WrapContentLinearLayoutManager;
import com.uc.vmlite.widgets.recyclerview.decoration.HeaderSpaceDecoration;
import com.uc.vmlite.widgets.statelayout.MultipleStatusView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

abstract public class BaseFollowFragment extends VisibilityAwareComponent {
    /**
     * Set true in onDestroyView so that request callbacks arriving afterwards can skip touching
     * views.
     */
    protected boolean destroyed;
    protected View rootView;
    protected HeaderView headerView;
    protected MultipleStatusView stateLayout;
    protected PullRefreshLayout refreshLayout;
    protected RecyclerViewWithHeaderAndFooter recyclerView;
    protected FollowListAdapter adapter;
    protected View loadingView;
    protected View loadingMoreView;
    protected RecyclerView.LayoutManager layoutManager;

    protected Activity activity;
    /**
     * The fragment's own copy of the loaded rows; whether it is empty decides if a follow event
     * reloads from scratch (type 0) or refreshes (type 1).
     */
    protected List<UGCFollow> followList;

    /**
     * Page number to request next; types 0 and 1 reset it to 1, and a value of 0 makes
     * updateLoadingState refuse a type 3 load.
     */
    protected int nextPage = 1;
    /**
     * True while a request is in flight; retry, pull-to-refresh and loadMore all check it so loads
     * do not overlap.
     */
    protected boolean requesting;
    /**
     * Kept so onDestroyView can cancel the request still in flight.
     */
    protected BaseRequest request;
    public abstract int getTitleRes();
    public abstract String getSceneName();

    /**
     * The adapter gets the value current when onViewCreated runs, while item taps read this field
     * at click time; "chat" makes a tap open a chat instead of a profile.
     */
    protected String source = "UGCMe";
    public void setSource(String sourceFrom) {
        source = sourceFrom;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.ugc_me_follow_fragment, container, false);
        initHeader();
        // Pairs with the unregister in onDestroyView, so follow events reach this fragment only
        // between view creation and view destruction.
        EventBus.getDefault().register(this);
        return rootView;
    }

    private void initHeader() {
        headerView = (HeaderView) rootView.findViewById(R.id.header_view);
        headerView.setTitleRes(getTitleRes());
        headerView.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getActivity() is null once the fragment is detached, so the back button finishes
                // the host only while attached.
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity = getActivity();
        handler = new Handler();
        destroyed = false;
        followList = new ArrayList<>();

        //状态页面
        stateLayout = (MultipleStatusView) rootView.findViewById(R.id.state_layout);
        stateLayout.setOnMultipleStatusListener(new MultipleStatusView.OnMultipleStatusListener() {
            @Override
            public void onEmptyViewCreated(final View emptyView) {
                bindEmptyView(emptyView);
            }

            @Override
            public void onErrorViewCreated(final View errorView) {
                // Retry starts a fresh first load (type 0) and does nothing while a request is
                // already running.
                errorView.findViewById(R.id.tv_retry).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!requesting) {
                            loadData(0, "retry");
                        }
                    }
                });
            }

            @Override
            public void onContentViewCreated(View view) {
                // These two fields are assigned only here, and the setup below dereferences both,
                // so the content view must exist before that setup runs.
                refreshLayout = (PullRefreshLayout) view.findViewById(R.id.pullRefreshLayout);
                recyclerView = (RecyclerViewWithHeaderAndFooter) view.findViewById(R.id.rv_ugc_videos);
            }
        });
        // Each state is shown once in turn so that its callback above runs, binding the empty-view
        // text, the retry button and, last, refreshLayout and recyclerView; the content view stays
        // on screen.
        stateLayout.showEmpty();
        stateLayout.showError();
        stateLayout.showContent();

        //底部状态视图
        loadingMoreView = LayoutInflater.from(getContext()).inflate(R.layout.loading_more_lottie, null);
        // The spinner inside the footer; its visibility also serves as the load-more-in-progress
        // flag that loadMore checks.
        loadingView = loadingMoreView.findViewById(R.id.loading_view);

        //列表
        layoutManager = new WrapContentLinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new HeaderSpaceDecoration(DeviceUtils.dpToPx(1f, activity), 0));
        RecyclerView.ItemAnimator animator = new DefaultItemAnimator();
        animator.setMoveDuration(300L);
        recyclerView.setItemAnimator(animator);
        recyclerView.setHasFixedSize(true);

        adapter = new FollowListAdapter(getSceneName(), source);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<UGCFollow>() {
            @Override
            public void onItemClick(View view, UGCFollow item, int position) {
                handleClick(view, item, position);
            }

            public void handleClick(View view, UGCFollow follow, int position) {
                // Taps are ignored for a null item, a missing or "0" user id, and the signed-in
                // user's own id.
                if (activity != null && follow != null
                        && follow.mUserId != null
                        && !"0".equals(follow.mUserId)
                        && !follow.mUserId.equals(LoginHelper.getUid())) {
                    // With source "chat" the tap routes to the chat screen, passing the user's id,
                    // avatar, name and follow flag; otherwise it opens the user's profile tagged
                    // with this scene.
                    if ("chat".equals(source)) {
                        Router.findRoute("/Chat")
                                .withString("userid", follow.mUserId)
                                .withString("useravatar", follow.mUserAvatar)
                                .withString("username", follow.mUserName)
                                .withString("follow", String.valueOf(follow.mFollowFlag))
                                .withString("refer", "search")
                                .navigate();
                    } else {
                        NavigationUtils.openUserInfo(activity, follow.mUserId, getSceneName());
                    }
                }
            }
        });

        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the footer spans the list width and fits
        // its content.
        loadingMoreView.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
        adapter.addFooterView(loadingMoreView);
        recyclerView.setAdapter(adapter);
        // Only onLoadMore does work here; the other scroll callbacks are left empty.
        recyclerView.setOnScrollCallback(new RecyclerViewWithHeaderAndFooter.OnScrollCallback() {
            @Override
            public void onLoadMore() {
                loadMore("scroll_to_bottom");
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            }

            @Override
            public void onScrollStateChanged(final RecyclerView recyclerView,final  int newState) {

            }

            @Override
            public void onScrollDown(RecyclerView recyclerView, int currentHeaderHeight) {

            }

            @Override
            public void onScrollUp(RecyclerView recyclerView, int currentHeaderHeight) {

            }

            @Override
            public void onReachTop() {

            }

            @Override
            public void onReachBottom() {

            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh runs only when idle and the cached connectivity check passes;
                // otherwise the spinner is stopped at once so it does not stay on.
                if (!requesting && NetworkUtils.isConnectedCached()) {
                    loadData(1, "pull");
                } else if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
            }
        });
        // Starts the first load as soon as the view is built.
        loadData(0, "normal");
    }

    /**
     * Empty in this class; a subclass overrides it to run a request of the given type.
     */
    protected void loadData(final int requestType, final String way) {

    }

    /**
     * Prepares the UI for a request and returns whether it should go ahead. Type 0 shows the
     * loading state and resets to page 1. Type 1 only resets to page 1. Type 3 shows the footer
     * spinner unless nextPage is 0. Any other type changes nothing and returns true.
     */
    protected boolean updateLoadingState(int requestType) {
        switch (requestType) {
            case 0:
                if (stateLayout != null) {
                    stateLayout.showLoading();
                }
                nextPage = 1;
                break;
            case 3:
                if (loadingView != null) {
                    loadingView.setVisibility(View.VISIBLE);
                }
                // A nextPage of 0 means no pages remain: both footer views are hidden and false is
                // returned, so a scroll to the bottom after the last page sends no request.
                if (nextPage == 0) {
                    if (loadingView != null) {
                        loadingView.setVisibility(View.GONE);
                    }
                    if (loadingMoreView != null) {
                        loadingMoreView.setVisibility(View.GONE);
                    }
                    return false;
                } else {
                    if (loadingView != null) {
                        loadingView.setVisibility(View.VISIBLE);
                    }
                    if (loadingMoreView != null) {
                        loadingMoreView.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case 1:
                nextPage = 1;
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Settles the footer after a load of type 0, 1 or 3; any other type returns without changes.
     * Type 1 also stops the pull-to-refresh spinner, and type 3 hides the footer spinner.
     */
    protected void onPageLoaded(int requestType, int newCount) {
        boolean next = false;
        switch (requestType) {
            case 1:
                next = true;
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
                break;
            case 3:
                next = true;
                if (loadingView != null) {
                    loadingView.setVisibility(View.INVISIBLE);
                }
                break;
            case 0:
                next = true;
                break;
            default:
                break;
        }

        if (!next) {
            return;
        }
        // The footer stays visible with its spinner hidden while the page had rows or more pages
        // remain. It is removed only when newCount is 0 and nextPage is 0, for example an empty
        // last page from a type 3 load.
        if (newCount > 0 || nextPage != 0) {
            if (loadingView != null) {
                loadingView.setVisibility(View.INVISIBLE);
            }
            if (loadingMoreView != null) {
                loadingMoreView.setVisibility(View.VISIBLE);
            }
        } else {
            if (loadingView != null) {
                loadingView.setVisibility(View.GONE);
            }
            if (loadingMoreView != null) {
                 loadingMoreView.setVisibility(View.GONE);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUGCFollowEventMainThread(UGCFollowEvent event) {
        if (event == null) {
            return;
        }
        String way = event.isFollowing() ? "following" : "unfollow";
        adapter.notifyDataSetChanged();
        if (followList == null || followList.isEmpty()) {
            loadData(0, way);
        } else {
            loadData(1, way);
        }
    }

    /**
     * Logs one "ugc_me_follow" event per request, with an action chosen by type (first, refresh or
     * more) and the nextPage value at call time. An empty way or any other type logs nothing.
     */
    protected synchronized void trackRequest(final int requestType, final String way) {
        if (TextUtils.isEmpty(way)) {
            return;
        }
        switch (requestType) {
            case 0:
                Analytics.getInstance().logEvent("ugc_me_follow",
                        "action", "request_list_first",
                        "uid", UgcFeedParser.getCurrentUid(),
                        "scene", getSceneName(),
                        "next_page_num", nextPage,
                        "way", way);
                break;

            case 1:
                Analytics.getInstance().logEvent("ugc_me_follow",
                        "action", "request_list_refresh",
                        "uid", UgcFeedParser.getCurrentUid(),
                        "scene", getSceneName(),
                        "next_page_num", nextPage,
                        "way", way);
                break;

            case 3:
                Analytics.getInstance().logEvent("ugc_me_follow",
                        "action", "request_list_more",
                        "uid", UgcFeedParser.getCurrentUid(),
                        "scene", getSceneName(),
                        "next_page_num", nextPage,
                        "way", way);
                break;

                default:

                    break;

        }
    }

    /**
     * Load-more is skipped while a request is running, while the footer spinner is already
     * visible, when the footer view is missing, or when offline.
     */
    protected synchronized void loadMore(String way) {
        if (requesting || loadingView == null || loadingView.getVisibility() == View.VISIBLE || !NetworkUtils.isConnectedCached()) {
            return;
        }
        loadData(3, way);
    }

    /**
     * Shows the empty view when the adapter holds no rows, else the content view, then settles the
     * footer for this request type.
     */
    protected void onDataLoaded(int requestType, int newCount) {
        if (adapter != null && stateLayout != null) {
            int dataCount = adapter.getDataCount();
            if (dataCount <= 0) {
                stateLayout.showEmpty();
            } else {
                stateLayout.showContent();
            }
        }
        onPageLoaded(requestType, newCount);
    }

    /**
     * Shows the error view only when no rows are loaded, so a failed refresh or load-more keeps
     * the existing rows on screen. The footer is then settled as if zero rows arrived, and a
     * network-error toast is shown.
     */
    protected void onLoadError(int requestType) {
        if (adapter != null && stateLayout != null) {
            int dataCount = adapter.getDataCount();
            if (dataCount <= 0) {
                stateLayout.showError();
            } else {
                stateLayout.showContent();
            }
        }
        onPageLoaded(requestType, 0);
        Toast.makeText(getContext(), R.string.g_network_error, Toast.LENGTH_SHORT).show();
    }

    /**
     * Unregisters from EventBus, cancels any pending request, marks the fragment destroyed for
     * late callbacks, and drops the view references.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        if (request != null) {
            request.setCancelled(true);
        }
        destroyed = true;
        stateLayout = null;
        rootView = null;
    }

    /**
     * Hook for subclasses to fill in the empty view; it does nothing by default.
     */
    protected void bindEmptyView(final View emptyView) {
    }

}
