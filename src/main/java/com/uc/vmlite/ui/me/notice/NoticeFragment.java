/*
 * Runs one notice list page: it builds a fetcher and a view for its notice type, acts as the
 * callback of both, turns page events into loads, and turns load results into view updates. Every
 * load goes through loadNotices with a load state of 0 for the first load, 1 for refresh and 2 for
 * the next page, and the fetcher reports back through onStateChanged, onLoaded and onError with
 * that same state. A failed load queues a retry on a main-thread RetryTask built with a retry
 * count of 5, which re-enters loadNotices with isRetry set. A user-driven load, any result, back
 * and destroy each cancel that task.
 */
package com.uc.vmlite.ui.me.notice;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.uc.base.net.model.NoticeMsg;
import com.uc.base.net.retry.RetryCallback;
import com.uc.base.net.retry.RetryHelper;
import com.uc.base.net.retry.RetryTask;
import com.uc.base.push.notice.NoticeManager;

import java.util.List;

/**
 * 通知折叠页，所有视图内容的显示
 */

public class NoticeFragment extends NoticeBasePage
    implements NoticeCommonView.NoticeCallback, NoticeFetcher.Callback2
{

    protected Context context;
    private String noticeType;
    protected NoticeFetcher model;
    protected NoticeCommonView view;
    private NoticeManager pushManager;
    protected String refer;

    private RetryTask loadingTask;

    /**
     * The container must be an Activity, because onCreateImpl and onBackClicked cast it. Callbacks
     * are bound here, before any load starts, so the first result already reaches this page.
     */
    public NoticeFragment(Context container, String noticeType, String refer) {
        this.context = container;
        this.noticeType = noticeType;
        this.refer = refer;
        model = NoticeFactory.createModel(noticeType);
        model.setOwnerId(this.refer);
        view = NoticeFactory.createView(container, noticeType);
        pushManager = NoticeManager.getInstance();
        bindListeners();

        loadingTask = new RetryHelper.Builder().setCallback((RetryCallback<Integer>) type -> onTimeoutResult(type))
                                        .setRetryCount(5)
                                        .setThreadMode(RetryHelper.ThreadMode.MAIN)
                                        .build();
    }

    /**
     * Retried loads pass isRetry = true so that loadNotices does not cancel the retry task that
     * is driving them.
     */
    private void onTimeoutResult(Integer loadType)
    {
        loadNotices(true, loadType.intValue());
    }

    /**
     * Sets the view's callback, replacing this page as the receiver of view events that
     * bindListeners set up.
     */
    protected void setModelCallback(NoticeCommonView.NoticeCallback callback)
    {
        view.setCallBack(callback);
    }

    protected void setFetcherCallback(NoticeFetcher.Callback2 callback) {
        model.setCallback(callback);
    }

    /**
     * Notice status is marked only on a fresh start that has an intent. The "mtype" extra is used
     * when present, otherwise the value from getNoticeType; for example, a "like" page opened
     * without the extra marks "20". The first load runs in every case.
     */
    @Override
    protected void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        if (savedInstanceState != null) {
            savedInstanceState.getString("refer");
        } else if (((Activity)context).getIntent() != null) {
            ((Activity)context).getIntent().getStringExtra("refer");

            // mark notice status
            int mtype = ((Activity)context).getIntent().getIntExtra("mtype", -1);
            if (mtype == -1) {
                mtype = getNoticeType();
            }
            pushManager.markStatus(String.valueOf(mtype));
        }
        loadNotices(false, 0);
    }

    /**
     * Unknown types give -1, which markStatus then receives as "-1".
     */
    private int getNoticeType() {
        if ("comment".equals(noticeType)) {
            return 22;
        } else if ("like".equals(noticeType)) {
            return 20;
        } else if ("official".equals(noticeType)) {
            return 23;
        } else if ("follow".equals(noticeType)) {
            return 21;
        }
        return -1;
    }


    @Override
    protected void onStartImpl() {
        super.onStartImpl();
        if (view != null)
        {
            // This runs on every start, so coming back to the page reports the rows on screen
            // again.
            view.reportVisibleMessages();
        }
    }

    @Override
    protected void onDestroyImpl() {
        super.onDestroyImpl();
        // The retry task is cancelled first, so no queued retry calls loadNotices after the page
        // is destroyed.
        loadingTask.cancel();
        model.setCancelled(true);
        if (view != null)
        {
            view.removeScrollListener();
        }
    }

    public View getView() {
        return view;
    }

    @Override
    public void onStateChanged(int loadType) {
        // While a retry load is running (retrying flag set), the loading indicator is left alone.
        if (model.isRetrying()) return;
        if (loadType == 0) {
            view.showLoading();
        } else if (loadType == 2) {
            view.hideLoading();
        }
    }

    @Override
    public void onLoaded(int loadState, List<NoticeMsg> messages) {
        // Any result ends the retry cycle; a success after the second retry, for example, drops
        // the retries that remain.
        loadingTask.cancel();
        if (loadState == 0) {
            view.showMessages(messages);
        } else if (loadState == 2) {
            view.appendMessages(messages);
        } else if (loadState == 1) {
            view.onRefreshSuccess(messages);
        }

        // The report is posted to the list's queue, so it runs after this callback returns and the
        // list has taken the new rows.
        view.recyclerView.post(new Runnable(){

            @Override
            public void run()
            {
                if (view != null)
                {
                    view.reportVisibleMessages();
                }
            }
            
        });
    }

    @Override
    public void onError(int loadState, Exception e) {
        // The retry is queued before the retrying check, so it is scheduled even when the error UI
        // is skipped.
        loadingTask.retry(Integer.valueOf(loadState));
        if (model.isRetrying()) return;
        if (loadState == 0) {
            view.showEmptyState();
        } else if (loadState == 2) {
            view.onLoadError();
        } else if (loadState == 1) {
            view.onRefreshError();
        }
    }

    @Override
    public void onBackClicked() {
        loadingTask.cancel();
        ((Activity)context).finish();
    }


    @Override
    public void onLoadMore() {

    }

    @Override
    public void onRetry() {
        loadNotices(false, 1);
    }

    @Override
    public void onReachBottom() {
        // Paging needs more than 8 rows: with 8 rows, reaching the bottom loads nothing, and with
        // 9 it loads the next page with state 2.
        if (view.adapter.getItems().size() > 8) {
            loadNotices(false, 2);
        }
    }

    @Override
    public void onReachTop() {

    }

    @Override
    public void onRefreshRequested() {
        loadNotices(false, 1);
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState)
    {
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy)
    {
    }

    @Override
    public void onScrollUp(RecyclerView recyclerView, int dy)
    {
    }

    @Override
    public void onScrollDown(RecyclerView recyclerView, int dy)
    {
    }


    private void bindListeners() {
        view.setCallBack(this);
        model.setCallback(this);
    }

    // 0 and 1 load newer notices, any other type loads older ones
    private void loadNotices(boolean isRetry, int loadState) {
        // The flag is set before the fetch starts, so callbacks from this load see it. Only a
        // user-driven load cancels the pending retry, because a retried load runs from inside that
        // task.
        model.setRetrying(isRetry);
        if (!isRetry) {
            loadingTask.cancel();
        }
        if (loadState == 1 || loadState == 0) {
            model.loadNewer();
        } else {
            model.loadOlder();
        }
    }

}
