/*
 * A LinearLayout that shows notices in a pull-to-refresh ListView with a loading footer and passes
 * user actions on to a ViewCallback. After inflation, it wires up the list, footer and adapter and
 * creates a NoticePresenter that receives this view. Data arrives through onChanged or
 * showMessages and goes straight to NoticeAdapter, while refresh, scroll and item taps go to the
 * callback. Once registerEventBus is called, it also listens on the default EventBus for
 * UGCFollowEvent and redraws every row on each event.
 */
package com.uc.vmlite.ui.me.notice;

import android.arch.lifecycle.Observer;
import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.uc.vmlite.R;
import com.uc.vmlite.entity.Msg;
import com.uc.vmlite.entity.event.UGCFollowEvent;
import com.uc.vmlite.mediaplayer.net.NetworkUtil;
import com.uc.vmlite.ui.ugc.im.ui.main.IMPage;
import com.uc.vmlite.widgets.PullRefreshLayout;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NoticeView extends LinearLayout implements Observer, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, IMPage {

    private PullRefreshLayout refreshLayout;
    private ListView listView;
    private View footerView;
    private View loadMoreView;
    private View loadingProgress;
    private View emptyView;
    private NoticeAdapter adapter;
    private ViewCallback viewCallback;

    private NoticePresenter presenter;

    public NoticeView(Context context) {
        super(context);
    }

    public NoticeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoticeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (viewCallback != null) {
            viewCallback.onScrollStateChanged(scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (viewCallback != null) {
            // This is the index of the last visible row in ListView terms, footer included; for
            // example, firstVisibleItem 10 with 6 visible rows gives 15.
            int lastItemIndex = firstVisibleItem + visibleItemCount - 1;
            viewCallback.onScrolled(lastItemIndex);
        }
    }

    @Override
    public void onChanged(Object obj) {
        // The observed value must be a List<Msg>, because it is cast without a check.
        showMessages((List<Msg>) obj);
    }

    public void registerEventBus() {
        // Each register must be matched by unregisterEventBus; otherwise the default EventBus
        // keeps a reference to this view.
        EventBus.getDefault().register(this);
    }

    public void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }

    private void initViews() {
        refreshLayout = (PullRefreshLayout) findViewById(R.id.pullRefreshLayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Without a network, the spinner stops at once and no refresh is requested. With a
                // network, the footer is added back if removeLoadMoreFooter took it away, so
                // paging can show it again.
                if (NetworkUtil.isNetworkAvailable(getContext())) {
                    if (listView.getFooterViewsCount() == 0) {
                        listView.addFooterView(footerView);
                    }
                    if (viewCallback != null) {
                        viewCallback.onRefresh();
                    }
                } else if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
            }
        });
        listView = (ListView) findViewById(R.id.lvNotice);
        listView.setOnScrollListener(this);

        loadingProgress = findViewById(R.id.loadingProgressBar);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // The footer is inflated with a null root and added before setAdapter; show/hideLoadMore
        // toggle only the loading view inside it.
        footerView = inflater.inflate(R.layout.loading_more_lottie, null);
        loadMoreView = footerView.findViewById(R.id.loading_view);
        listView.addFooterView(footerView);
        adapter = new NoticeAdapter(getContext());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        emptyView = findViewById(R.id.lay_empty);

        // The presenter is created once per inflation with this view and is handed out by
        // getPresenter.
        presenter = new NoticePresenter(getContext(), this);
    }

    public void setViewCallback(ViewCallback viewCallback) {
        this.viewCallback = viewCallback;
    }

    public void showLoadMore() {
        loadMoreView.setVisibility(VISIBLE);
    }

    public void hideLoadMore() {
        loadMoreView.setVisibility(GONE);
    }

    public void showLoadingProgress() {
        loadingProgress.setVisibility(VISIBLE);
    }

    public void hideLoadingProgress() {
        loadingProgress.setVisibility(GONE);
    }

    public void removeLoadMoreFooter() {
        // The footer count guards the removal, so a second call does nothing.
        if (listView.getFooterViewsCount() > 0) {
            listView.removeFooterView(footerView);
        }
    }

    public void stopRefresh() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    public void showEmptyView() {
        emptyView.setVisibility(VISIBLE);
    }

    public void hideEmptyView() {
        emptyView.setVisibility(GONE);
    }

    public void showMessages(List<Msg> messages) {
        adapter.setMessages(messages);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Positions are passed to the callback unchanged, and taps are ignored while no callback
        // is set.
        if (null != viewCallback) {
            viewCallback.onItemClick(i);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUGCFollowEventMainThread(UGCFollowEvent event) {
        // Any follow event redraws all rows through the adapter.
        if (null != event) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public NoticePresenter getPresenter() {
        return presenter;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public int getTitleRes() {
        return R.string.me_page_notice;
    }

    /**
     * Receives refresh, scroll-state, last-visible-index and tap events from this view; each is
     * skipped while no callback is set.
     */
    public interface ViewCallback {
        void onRefresh();

        void onScrollStateChanged(int scrollState);

        void onScrolled(int lastItemIndex);

        void onItemClick(int position);
    }
}
