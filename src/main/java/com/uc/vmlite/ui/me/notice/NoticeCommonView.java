/*
 * Reusable notice-list screen: a title bar, a pull-to-refresh layout and a multi-state container
 * whose content state holds a RecyclerView of NoticeMsg items. Loading, refresh, retry and back
 * are delegated to a NoticeCallback, and the owner pushes results back through showMessages,
 * appendMessages, onRefreshSuccess and the error methods. The recycler, its adapter (chosen by
 * title through NoticeFactory) and the scroll listener are created only in onContentViewCreated.
 * Whenever scrolling stops, newly visible messages are marked shown and reported once.
 */
package com.uc.vmlite.ui.me.notice;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.uc.base.net.model.NoticeMsg;
import com.uc.vmlite.R;
import com.uc.vmlite.stat.ReferStore;
import com.uc.vmlite.utils.ToastUtils;
import com.uc.vmlite.widgets.PullRefreshLayout;
import com.uc.vmlite.widgets.VMTitleBar;
import com.uc.vmlite.widgets.loadingdrawable.LoadingMoreView;
import com.uc.vmlite.widgets.recyclerview.BaseRecyclerAdapter;
import com.uc.vmlite.widgets.recyclerview.RecyclerViewWithHeaderAndFooter;
import com.uc.vmlite.widgets.recyclerview.WrapContentLinearLayoutManager;
import com.uc.vmlite.widgets.statelayout.MultipleStatusView;

import java.util.ArrayList;
import java.util.List;

public class NoticeCommonView extends FrameLayout implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, MultipleStatusView.OnMultipleStatusListener {
    /**
     * Must be set before the user taps back, pulls to refresh or taps retry, because those
     * handlers call it without a null check.
     */
    protected NoticeCallback callBack;

    private String title;
    public BaseRecyclerAdapter<NoticeMsg> getMAdapter() {
        return adapter;
    }
    protected BaseRecyclerAdapter<NoticeMsg> adapter;
    protected MultipleStatusView statusView;
    protected PullRefreshLayout refreshLayout;
    protected LoadingMoreView loadingDrawable;

    protected RecyclerViewWithHeaderAndFooter recyclerView;
    protected VMTitleBar titleBar;

    /**
     * initData runs first because initTitleBar reads title and onContentViewCreated later attaches
     * loadingDrawable's footer.
     */
    public NoticeCommonView(Context context, String title) {
        super(context);
        initData(title);
        initView();
        setFitsSystemWindows(true);
    }

    /**
     * Dereferences recyclerView, which is only assigned in onContentViewCreated, so it must be
     * called after the content view exists.
     */
    public void setCallBack(NoticeCallback callback){
        this.callBack = callback;
        recyclerView.setOnScrollCallback(callBack);
    }

    private void initData(String title){
        this.title = title;
        loadingDrawable = new LoadingMoreView(getContext());
    }

    protected void initView() {
        LinearLayout rootContainer = new LinearLayout(getContext());
        rootContainer.setOrientation(LinearLayout.VERTICAL);
        addView(rootContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setBackgroundColor(Color.WHITE);
        LayoutInflater.from(getContext()).inflate(R.layout.notice_common_layout, rootContainer, true);
        initTitleBar();
        initStatusView();
        initRefreshLayout();
    }

    protected void initTitleBar(){
        titleBar = findViewById(R.id.title_bar);
        titleBar.setBackListener(view -> onBackClicked(view));
        titleBar.setTitle(NoticeFactory.getTitle(getContext(), title));
    }

    private void onBackClicked(View view){
        callBack.onBackClicked();
    }

    /**
     * The listener is registered before the states are shown, so each state's creation callback
     * can reach this view. Content is shown last and is the state left visible.
     */
    private void initStatusView() {
        statusView = findViewById(R.id.notice_common_content);
        statusView.setOnMultipleStatusListener(this);
        statusView.showEmpty();
        statusView.showError();
        statusView.showContent();
    }

    private void initRefreshLayout() {
        refreshLayout = findViewById(R.id.pullRefreshLayout);
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onContentViewCreated(View view) {
        // Runs its setup only once, and only when the content view really contains the recycler.
        if (recyclerView == null) {
            if (view != null && view.findViewById(R.id.rv_ugc_videos) != null) {
                recyclerView = view.findViewById(R.id.rv_ugc_videos);
                recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getContext()));
                recyclerView.setHasFixedSize(true);
                recyclerView.addItemDecoration(new NoticeDividerDecoration());
                adapter = NoticeFactory.createAdapter(title);
                // The loading footer is added as a footer row after the data rows and starts
                // hidden.
                adapter.addFooterView(loadingDrawable.getFooterView());
                loadingDrawable.hide();
                recyclerView.setAdapter(adapter);
                recyclerView.addOnScrollListener(scrollListener);
            }
        }
    }

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                reportVisibleMessages();
            }
        }
    };


    /**
     * Walks the attached children and maps each one to its adapter position. It keeps only
     * positions inside the data range, which drops the footer and rows with no position (-1).
     * Example: with 10 messages, the footer at position 10 fails the check. A message already
     * flagged as shown is skipped, so each message is reported at most once across scrolls. The
     * report is sent even when the list is empty.
     */
    public void reportVisibleMessages() {
        int firstVisibleItem = 0;
        int visibleItemCount = recyclerView.getChildCount();
        List<NoticeMsg> list = new ArrayList<>();
        for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {
            int childAdapterPosition = recyclerView.getChildViewHolder(recyclerView.getChildAt(i - firstVisibleItem)).getAdapterPosition();
            if (childAdapterPosition >= 0 && childAdapterPosition < adapter.getDataCount()) {
                NoticeMsg androidMessage = (NoticeMsg) adapter.getDataList().get(childAdapterPosition);
                if (androidMessage != null && !androidMessage.isHasShow()) {
                    androidMessage.setHasShow(true);
                    list.add(androidMessage);
                }
            }
        }
        NoticeReporter.reportNoticeShow(list, ReferStore.getRefer(getContext()));
    }

    public void showLoading() {
        statusView.showLoading();
    }

    /**
     * An empty list switches to the empty state and leaves the adapter untouched. A non-empty list
     * is added to the existing data rather than replacing it. list must be non-null.
     */
    public void showMessages(List<NoticeMsg> list) {
        if(list.isEmpty()) {
            statusView.showEmpty();
        }else {
            statusView.showContent();
            adapter.addData(list);
            loadingDrawable.hide();
        }
    }

    @Override
    public void onEmptyViewCreated(View view) {

    }

    @Override
    public void onErrorViewCreated(View view) {
        if (view != null) {
            View retry = view.findViewById(R.id.tv_retry);
            if (retry != null) {
                retry.setOnClickListener(this);
            }
        }
    }

    /**
     * Switches to the error state, whose retry button was wired in onErrorViewCreated, and hides
     * the footer.
     */
    public void showEmptyState() {
        statusView.showError();
        loadingDrawable.hide();
    }

    public void hideLoading() {
        // Makes the footer loading indicator visible.
        loadingDrawable.show();
    }

    /**
     * Always hides the footer first, so an empty page still ends the loading indicator.
     */
    public void appendMessages(List<NoticeMsg> list) {
        loadingDrawable.hide();
        if(list.size() > 0) {
            adapter.addData(list);
        }
    }

    public void onLoadError() {
        loadingDrawable.hide();
        ToastUtils.showShortRes(R.string.g_network_error);
    }

    public void onRefreshError() {
        refreshLayout.setRefreshing(false);
        ToastUtils.showShortRes(R.string.g_network_error);
    }

    /**
     * The spinner stops at once, but replacing the data is posted to run later on this view's
     * message queue.
     */
    public void onRefreshSuccess(List<NoticeMsg> list) {
        refreshLayout.setRefreshing(false);
        post(() -> insertMessages(list));
    }

    private void insertMessages(List list) {
        // Assumes the context is an Activity. It skips the replace when that activity is
        // finishing, since the post may run after the screen began closing.
        if (!((Activity) getContext()).isFinishing()) {
            adapter.refreshData(list);
        }
    }

    /**
     * Stops the idle-scroll reporting; it does nothing if the recycler was never created.
     */
    public void removeScrollListener() {
        if (recyclerView != null) {
            recyclerView.removeOnScrollListener(scrollListener);
        }
    }

    @Override
    public void onRefresh() {
        callBack.onRefreshRequested();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_retry) {
            callBack.onRetry();
        }
    }

    /**
     * Extends the recycler's scroll callback so the same object can be passed to
     * setOnScrollCallback in setCallBack.
     */
    public interface NoticeCallback extends RecyclerViewWithHeaderAndFooter.OnScrollCallback {
        void onRefreshRequested();
        void onRetry();
        void onBackClicked();
    }
}
