/*
 * Fetches pages of the MV list through UgcFeedRequest and keeps the first page both in a static
 * in-memory cache and in a JSON file. A page-1 call that has a listener and no forceLoad is
 * answered from the cache at once, with no request. Valid responses are null-filtered on a worker
 * thread and then handed back to the main thread through AppContext.post, where the cache write
 * and the callbacks run. Request errors notify both callbacks, with null for loadedFinally.
 */
package com.uc.vmlite.mv;

import com.google.gson.Gson;
import com.uc.base.image.CachePaths;
import com.uc.base.net.model.RecordMVResponse;
import com.uc.base.net.util.DataFilter;
import com.uc.vmlite.network.BaseRequest.Callback2;
import com.uc.vmlite.network.BaseRequest.Result;
import com.uc.vmlite.m.request.UgcFeedRequest;
import com.elverix.base.app.AppContext;
import com.elverix.base.thread.ThreadUtils;
import com.elverix.base.util.CommonUtils;
import com.elverix.base.util.FileUtils2;

/**
 * Loads RecordMV resource data
 */

public class RecordMVApi {
    /**
     * Last valid page-1 response; it is shared by every caller and is replaced on each successful
     * page-1 load.
     */
    private static RecordMVResponse cachedResponse;

    /**
     * 加载 MV 列表
     *
     * @param pageIndex     页数
     * @param count         每次加载的数量
     * @param forceLoad     是否强制刷新
     * @param listener      请求回调
     * @param loadedFinally 最终执行回调
     */
    public static void loadMvList(final int pageIndex, int count, boolean forceLoad, RecordMVLoadListener listener, RecordMVResponseListener loadedFinally) {
        // Example: loadMvList(1, 10, false, l, f) with a cached response calls l.onSuccess(cache)
        // and returns; f is not called on this path.
        if (listener != null && pageIndex == 1) {
            if (cachedResponse != null && !forceLoad) {
                listener.onSuccess(cachedResponse);
                return;
            }
        }
        UgcFeedRequest.create(pageIndex, count, new Callback2() {

            @Override
            public void onSuccess(Result result) {
                RecordMVResponse response = (RecordMVResponse) result.data;
                // The response counts only with status 1 and non-empty data. Otherwise only the
                // listener hears of it; loadedFinally is not called here.
                if (response == null || response.getStatus() != 1 || CommonUtils.isEmpty(response.data)) {
                    if (listener != null) listener.onFailure();
                    return;
                }

                ThreadUtils.execute(() -> {
                    DataFilter.fieldNullDataFilter(response.data);
                    AppContext.post(() -> {
                        // Only page 1 is cached, so the cache always holds the start of the list.
                        if (pageIndex == 1) {
                            cachedResponse = response;
                            save(response, "mv_list_cache");
                        }
                        if (listener != null) {
                            listener.onSuccess(response);
                        }

                        if (loadedFinally != null) {
                            loadedFinally.onResult(response);
                        }
                    });
                }, "fieldNullDataFilter");
            }

            @Override
            public void onError(Exception e) {
                if (listener != null) listener.onFailure();
                if (loadedFinally != null) loadedFinally.onResult(null);
            }

        }).execute();
    }

    /**
     * Serializes with Gson on a background thread into the JSON cache directory followed by
     * fileName. Exceptions are printed and swallowed, so a failed write leaves the in-memory cache
     * unchanged.
     */
    private static void save(final Object object, final String fileName) {
        ThreadUtils.execute(() -> {
            try {
                String jsonString = new Gson().toJson(object);
                String path = CachePaths.getJsonDir() + fileName;
                FileUtils2.writeString(path, jsonString);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, "UgcDataBuild:save()");
    }

    public interface RecordMVLoadListener {
        void onFailure();

        void onSuccess(RecordMVResponse response);
    }

    public interface RecordMVResponseListener {
        void onResult(RecordMVResponse response);
    }

}
