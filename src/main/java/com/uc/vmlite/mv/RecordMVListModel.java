/*
 * Pages through the MV list for one screen and posts each outcome as a ValueHolder into LiveData.
 * The loading flag allows one request at a time. nextPage starts at 1 on refresh and then takes
 * the server's next-page value. The holder fields carry position as the page index, value as the
 * items, selected as success and enabled as whether this was the first page. observe must run
 * before unobserve, because unobserve uses the owner saved there.
 */
package com.uc.vmlite.mv;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;

import com.uc.base.net.model.RecordMVInfo;
import com.uc.base.net.model.RecordMVResponse;
import com.uc.vmlite.R;
import com.uc.vmlite.utils.NetworkUtils;
import com.uc.vmlite.utils.ToastUtils;
import com.elverix.base.util.CommonUtils;

import java.util.List;

/**
 * mv列表数据模型
 *
 */
public class RecordMVListModel {
    private LifecycleOwner lifecycleOwner;
    private MutableLiveData<ValueHolder<List<RecordMVInfo>>> mvListLiveData = new MutableLiveData<>();
    private boolean loading = false;

    /**
     * Set to 1 on refresh and afterwards to response.getNext(); tryLoadMore treats a value of 0 or
     * less as no further pages.
     */
    private int nextPage = 1;

    RecordMVListModel() {
    }

    public void observe(LifecycleOwner owner, Observer<ValueHolder<List<RecordMVInfo>>> observer) {
        lifecycleOwner = owner;
        mvListLiveData.observe(owner, observer);
    }

    private void loadPage(boolean isFirst, boolean isForceLoad) {
        if (loading) return;
        // Only load-more checks the network; a first-page load goes ahead offline, so
        // RecordMVApi's cache can still answer it.
        if (!isFirst && !NetworkUtils.isConnected()) {
            ToastUtils.showShortRes(R.string.g_network_error);
            return;
        }
        loading = true;

        RecordMVApi.loadMvList(nextPage, 10, isForceLoad, new RecordMVApi.RecordMVLoadListener() {
            @Override
            public void onSuccess(RecordMVResponse response) {
                loading = false;
                nextPage = response.getNext();

                if (!CommonUtils.isEmpty(response.data)) {
                    // The posted index is one less than the server's next value, e.g. next = 3
                    // gives page 2. Nothing is posted when data is empty.
                    publishList(response.data, isFirst, nextPage - 1);
                }
            }

            @Override
            public void onFailure() {
                // nextPage is unchanged on failure, so a failed first load posts position 1, which
                // the presenter shows as an empty state.
                publishPage(isFirst, nextPage);
                loading = false;
            }
        }, null);
    }

    void refresh(boolean isForceLoad) {
        // Ignored while any load runs, so a refresh during load-more does nothing.
        if (loading) return;
        nextPage = 1;
        loadPage(true, isForceLoad);
    }

    /**
     * 尝试加载下一页：0 已开始加载，1 正在加载中，2 没有下一页
     */
    int tryLoadMore() {
        // Example: nextPage 3 and not loading starts a load and returns 0, even if loadPage then
        // stops because the device is offline; nextPage 0 returns 2.
        int status = 1;
        if (nextPage > 0) {
            if (!loading) {
                loadPage(false, true);
                status = 0;
            }
        } else {
            status = 2;
        }
        return status;
    }

    private void publishList(List<RecordMVInfo> items, boolean isFirst, int pageIndex) {
        postEvent(items, true, isFirst, pageIndex);
    }

    private void publishPage(boolean isFirst, int pageIndex) {
        postEvent(null, false, isFirst, pageIndex);
    }

    public void unobserve() {
        mvListLiveData.removeObservers(lifecycleOwner);
    }

    private void postEvent(List<RecordMVInfo> items, boolean success, boolean isFirst, int pageIndex) {
        ValueHolder<List<RecordMVInfo>> holder = new ValueHolder<>();
        holder.position = pageIndex;
        holder.value = items;
        holder.selected = success;
        holder.enabled = isFirst;
        // postValue may be called from any thread; several posts made before the main thread runs
        // can collapse into the last one.
        mvListLiveData.postValue(holder);
    }
}
