/*
 * Shows a user search screen. The text in searchInput is sent page by page through
 * SearchResultRequest, and the returned UGCFollow rows are shown by a FollowFanAdapter inside a
 * MultipleStatusView that switches between loading, empty, error and content views. Every load
 * goes through requestPage with a mode (0 new search, 1 pull refresh, 3 load more), which decides
 * whether the list is replaced or appended and how the footer spinner shows. The loading flag
 * blocks retry, pull refresh and load more while a request is in flight, and detached makes late
 * callbacks skip the UI. Follow changes posted on EventBus re-run the search; the bus registration
 * lasts from onCreateView to onDestroyView.
 */
package com.uc.vmlite.ui.ugc.search;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.uc.vmlite.R;
import com.uc.vmlite.common.Analytics;
import com.uc.vmlite.common.BaseFragment;
import com.uc.vmlite.entity.UGCFollow;
import com.uc.vmlite.entity.event.UGCFollowEvent;
import com.uc.vmlite.manager.NavigationUtils;
import com.uc.vmlite.manager.user.LoginHelper;
import com.uc.vmlite.network.BaseRequest;
import com.uc.vmlite.m.request.SearchResultRequest;
import com.uc.vmlite.ui.ugc.follow.FollowFanAdapter;
import com.uc.vmlite.utils.DeviceUtils;
import com.uc.vmlite.utils.KeyboardUtils;
import com.uc.vmlite.utils.NetworkUtils;
import com.uc.vmlite.utils.ToastUtils;
import com.uc.vmlite.widgets.PullRefreshLayout;
import com.uc.vmlite.widgets.edittext.LineClearEditText;
import com.uc.vmlite.widgets.recyclerview.BaseRecyclerAdapter.OnItemClickListener;
import com.uc.vmlite.widgets.recyclerview.RecyclerViewWithHeaderAndFooter;
import com.uc.vmlite.widgets.recyclerview.WrapContentLinearLayoutManager;
import com.uc.vmlite.widgets.recyclerview.decoration.HeaderSpaceDecoration;
import com.uc.vmlite.widgets.statelayout.MultipleStatusView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UgcSearchFragment extends BaseFragment implements TextWatcher, View.OnClickListener, TextView.OnEditorActionListener {
    private ImageView backButton;
    private LineClearEditText searchInput;
    protected View loadMoreView, loadingView;
    /**
     * loading is true from requestPage until its callback runs. detached is set in onDestroyView
     * so callbacks arriving later leave the views alone.
     */
    protected boolean detached, loading;
    /**
     * Next page to request, taken from each result's nextPage. A value of 0 means no more pages,
     * which stops load more.
     */
    protected int page = 1;
    protected View rootView;
    /**
     * Mirrors the adapter data: it is replaced in mode 0 or 1 and appended in load more, and the
     * follow event handler checks it to choose a mode.
     */
    protected List<UGCFollow> results;
    protected Activity activity;
    protected MultipleStatusView statusView;
    protected PullRefreshLayout refreshLayout;
    protected RecyclerViewWithHeaderAndFooter recyclerView;
    protected FollowFanAdapter adapter;
    protected RecyclerView.LayoutManager layoutManager;
    /**
     * Holds only the latest request, which onDestroyView cancels.
     */
    protected BaseRequest searchCall;
    /**
     * Lets the search_input event fire only for the first text change in this fragment.
     */
    private boolean firstInput = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.ugc_video_author_search_fragment, container, false);
        initViews();
        EventBus.getDefault().register(this);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity = getActivity();
        handler = new Handler();
        detached = false;
        results = new ArrayList<UGCFollow>();
        statusView = (MultipleStatusView) rootView.findViewById(R.id.state_layout);
        statusView.setOnMultipleStatusListener(new MultipleStatusView.OnMultipleStatusListener() {

            @Override
            public void onError(View errorView) {
                errorView.findViewById(R.id.tv_retry).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                            // Retry is ignored while another request is running.
                            if(!loading)
                                requestPage(0, "retry");

                    }

                });
            }

            @Override
            public void onEmpty(View emptyView) {
                showNoResult(emptyView);
            }

            @Override
            public void onContent(View contentView) {
                refreshLayout = (PullRefreshLayout) contentView.findViewById(R.id.pullRefreshLayout);
                recyclerView = (RecyclerViewWithHeaderAndFooter) contentView.findViewById(R.id.rv_ugc_videos);
            }
        });
        // recyclerView and refreshLayout, used right below, are assigned only in onContent, so
        // showContent has to run before them. Showing the empty and error states first wires the
        // no-result text and the retry button.
        statusView.showEmpty();
        statusView.showError();
        statusView.showContent();
        // Footer added after the rows. loadingView is the spinner inside it, and tryLoadMore
        // checks its visibility.
        loadMoreView = LayoutInflater.from(getContext()).inflate(R.layout.loading_more_lottie, null);
        loadingView = loadMoreView.findViewById(R.id.loading_view);
        layoutManager = new WrapContentLinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new HeaderSpaceDecoration(DeviceUtils.dpToPx(1.0f, this.activity), 0));
        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        itemAnimator.setMoveDuration(300L);
        recyclerView.setItemAnimator(itemAnimator);
        recyclerView.setHasFixedSize(true);
        adapter = new FollowFanAdapter(getResultSource(),"UGCSearch");
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, Object item, int position) {
                UGCFollow follow = (UGCFollow) item;
                openFollowProfile(itemView, follow,position);
            }

            public void openFollowProfile(View itemView, UGCFollow follow,int position) {
                if (activity == null) return;
                // A profile opens only for a real id: null, "0" and the signed-in user's own id
                // are skipped. The logged position is 1-based, so the first row logs 1.
                if (follow != null && follow.mUserId != null && !"0".equals(follow.mUserId) && !follow.mUserId.equals(LoginHelper.getUid())) {
                    NavigationUtils.openUserInfo(activity, follow.mUserId, getResultSource());
                    Analytics.getInstance().logEvent("search_result_click","position",position + 1,"region",2);
                }
            }
        });

        loadMoreView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        adapter.addFooterView(loadMoreView);
        recyclerView.setAdapter(adapter);

        recyclerView.setOnScrollCallback(new RecyclerViewWithHeaderAndFooter.OnScrollCallback() {
            @Override
            public void onScrollUp(RecyclerView recyclerView, int dy) {
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int directionX, int directionY) {

            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int state) {

            }

            @Override
            public void onScrollDown(RecyclerView recyclerView, int dy) {
            }

            @Override
            public void onReachTop() {

            }

            @Override
            public void onReachBottom() {
                tryLoadMore("scroll_to_bottom");
            }

            @Override
            public void onLoadMore() {

            }


        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh that cannot start must still clear the spinner, or the spinner would
                // stay on screen.
                if(!loading && NetworkUtils.isConnectedCached())
                    requestPage(1, "pull");
                else{
                    if(refreshLayout!=null)
                        refreshLayout.setRefreshing(false);
                }
            }
        });
        searchInput.setOnEditorActionListener(this);
        searchInput.addTextChangedListener(this);
        searchInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtils.showKeyboard(searchInput,activity);
            }
        },300);
        Analytics.getInstance().logEvent("search_entrance");
    }


    private void initViews() {
        backButton = (ImageView) rootView.findViewById(R.id.ivBack);
        backButton.setOnClickListener(this);
        searchInput = rootView.findViewById(R.id.etSearch);
    }

    // mode: 0 = first load, 1 = pull refresh, 3 = load more
    protected boolean updateLoadingState(int mode) {
        // Returns whether the request may go on. Mode 0 shows the loading view and falls through
        // to set page to 1, as mode 1 does. Mode 3 with page 0 hides the footer and returns false:
        // if the last result gave nextPage 0, scrolling to the bottom sends nothing. Other modes
        // change nothing and return true.
        boolean canRequest = true;
        switch (mode) {
            case 0:
                if (statusView != null)
                    statusView.showLoading();
            case 1:
                page = 1;
                break;
            case 3:
                if (loadingView != null) {
                    loadingView.setVisibility(View.VISIBLE);
                }
                if (page == 0) {
                    if (loadingView != null)
                        loadingView.setVisibility(View.GONE);
                    if (loadMoreView != null)
                        loadMoreView.setVisibility(View.GONE);
                    canRequest = false;
                } else {
                    if (loadingView != null)
                        loadingView.setVisibility(View.VISIBLE);
                    if (loadMoreView != null)
                        loadMoreView.setVisibility(View.VISIBLE);
                }
                break;
        }
        return canRequest;
    }

    protected void updateFooter(int mode, int length) {
        // Only modes 0, 1 and 3 touch the footer, and mode 1 also stops the refresh spinner before
        // falling through. The footer disappears only when this page was empty and page is 0. For
        // example, a load more that returns no rows with nextPage 0 hides it, while one with
        // nextPage 4 keeps it visible with the spinner hidden.
        boolean hide = true;
        switch (mode) {
            case 1:
                hide = false;
                if(refreshLayout!=null)
                    refreshLayout.setRefreshing(false);
            case 0:
                hide = false;
                break;
            case 3:
                hide = false;
                if (loadingView != null)
                    loadingView.setVisibility(View.INVISIBLE);
                break;
        }
        if (!hide) {
            if (length <= 0 && page == 0) {
                if (loadingView != null)
                    loadingView.setVisibility(View.GONE);
                if (loadMoreView != null)
                    loadMoreView.setVisibility(View.GONE);
            } else {
                if (loadingView != null)
                    loadingView.setVisibility(View.INVISIBLE);
                if (loadMoreView != null)
                    loadMoreView.setVisibility(View.VISIBLE);
            }
        }
    }
    protected void refreshEmptyState(int mode,int length) {
        if (adapter != null && statusView != null) {
            // Decides from the adapter's total rows, not from the last page, so an empty load more
            // keeps the list on screen.
            if (adapter.getDataCount() <= 0) {
                statusView.showEmpty();
            } else {
                statusView.showContent();
            }
        }
        updateFooter(mode,length);
    }

    protected void onLoadError(int mode) {
        if (adapter != null && statusView != null) {
            // Existing results stay on screen after an error; the error view shows only when the
            // list is empty.
            if (adapter.getDataCount() <= 0) {
                statusView.showError();
            } else {
                statusView.showContent();
            }
        }
        updateFooter(mode,0);

        Toast.makeText(getContext(), R.string.g_network_error, Toast.LENGTH_SHORT).show();
    }
    protected void tryLoadMore(String from) {
        // Skips while a request runs, while the spinner is visible, when the footer is missing, or
        // when the cached network state is offline.
        if (loading) {
            return;
        }
        if (loadingView == null || loadingView.getVisibility() == View.VISIBLE) {
            return;
        }
        if (!NetworkUtils.isConnectedCached()) {
            return;
        }
        requestPage(3, from);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        // Cancels only the latest request. Any callback that still arrives returns early on
        // detached, and later state updates skip the cleared statusView.
        if(searchCall!=null){
            searchCall.setCancelled(true);
        }
        detached = true;
        statusView = null;
        rootView = null;
    }

    protected void showNoResult(View view) {
        TextView tvPlaceHolder = view.findViewById(R.id.tv_message);
        tvPlaceHolder.setText(R.string.ugc_search_no_result);
    }
    protected void requestPage(int mode, String from) {

        // Mode 3 stops here once page is 0.
        if (!updateLoadingState(mode)) {
            return;
        }
        // Set before the call is built, so retry, pull refresh and load more stay blocked until a
        // callback resets it.
        loading = true;

        // The query text and page are read now, so typing after this point does not change the
        // request.
        searchCall = SearchResultRequest.fetchSearchPage(mode, searchInput.getText().toString(), page, new BaseRequest.Callback2() {
            @Override
            public void onSuccess(BaseRequest.Result result) {
                //hide the keyboard
                KeyboardUtils.hideKeyboard(searchInput,activity);

                // Reset before the detached check, so the flag clears even for a destroyed view.
                loading = false;
                if(detached)
                    return;

                // A null result is handled like a network error.
                if (result == null)
                {
                    onLoadError(mode);
                    return;
                }


                try {
                    // The result reuses its fields here: requestTag carries the load mode and
                    // nextPage the next page number. Mode 0 or 1 replaces the list; any other
                    // mode appends.
                    int type = result.requestTag;
                    List<UGCFollow> followList = (List<UGCFollow>) result.data;

                    // Updated before the list, so updateFooter below sees the new value.
                    page = result.nextPage;

                    if (type == 1 || type == 0) {
                        results.clear();
                        if(followList!=null)
                            results.addAll(followList);
                        // A null page on a refresh still clears both the list and the adapter.
                        adapter.setData(results);
                    } else if (followList != null) {
                        results.addAll(followList);
                        adapter.appendData(followList);
                    }
                    // The footer and status use the mode from the result and the size of this page
                    // only.
                    refreshEmptyState(type, followList != null ? followList.size() : 0);
                    if(followList != null && followList.size()>0){
                        Analytics.getInstance().logEvent("search_result_show");
                    }else{
                        Analytics.getInstance().logEvent("search_result_empty");
                    }
                } catch (Exception e) {
                    // Any exception while reading the result leaves the data as it was and updates
                    // the status with an empty-page footer.
                    refreshEmptyState(mode,0);
                }
            }

            @Override
            public void onError(Exception e) {
                loading = false;
                if(detached)
                    return;
                onLoadError(mode);
            }
        });
        // Runs the request from the front of the handler's queue, ahead of messages already
        // waiting. The callbacks were attached above, before execution.
        handler.postAtFrontOfQueue(new Runnable() {
            @Override
            public void run() {
                if(searchCall!=null)
                    searchCall.execute();

            }
        });
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.ivBack && getActivity()!=null){
            //hide the keyboard
            KeyboardUtils.hideKeyboard(searchInput,activity);
            getActivity().finish();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // An empty query shows a tip and is consumed without a request. Returning true marks the
        // keyboard's search action as handled.
        if(actionId == EditorInfo.IME_ACTION_SEARCH) {
            // search button pressed on the keyboard
            if(activity != null){
                if(searchInput.getText().length() == 0){
                    ToastUtils.showShortRes(R.string.ugc_search_no_input_tip);
                    return true;
                }
            }

            // A new search uses mode 0, which shows the loading view and restarts at page 1.
            requestPage(0, "normal");
            Analytics.getInstance().logEvent("search_click","keyword", searchInput.getText().toString());

            return true;
        }
        return false;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if(firstInput){
            firstInput = false;
            Analytics.getInstance().logEvent("search_input");
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUGCFollowEventMainThread(UGCFollowEvent followEvent) {
        // Re-runs the search after a follow change. With no results, mode 0 shows the loading
        // view; otherwise mode 1 refreshes and replaces the list.
        if (null != followEvent) {
            String from = followEvent.isFollowing()?"following":"unfollow";
            if (results == null || results.isEmpty()) {
                requestPage(0, from);
            } else {
                requestPage(1, from);
            }
        }
    }

    /**
     * Source tag given both to the adapter and to the profile page opened from a row.
     */
    public String getResultSource() {
        return "search_result";
    }
}
