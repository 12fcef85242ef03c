/*
 * Pages the videos for one hashtag and publishes each outcome, success or failure, as a LoadResult
 * on a MutableLiveData. loadPage maps a load source to a page. Sources 0 and 1 request page 1,
 * which is a refresh, and sources 2 and 6 request the stored nextPage. A loading flag blocks
 * another request until the running one answers, and nextPage is updated from each successful
 * response. setTag must be called before loading, because the tag is sent with every request.
 */
package com.uc.vmlite.ui.hashtag;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.MutableLiveData;

import com.uc.vmlite.network.BaseRequest.Callback2;
import com.uc.vmlite.network.BaseRequest.Result;
import com.uc.vmlite.m.request.HashtagStatusRequest;
import com.uc.vmlite.ui.discover.LoadResult;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.utils.NetworkUtils;

import java.util.List;

class HashTagFeedSource {
    private MutableLiveData<LoadResult<List<UGCVideo>>> liveData;
    private String tag;
    private boolean loading = false;
    /**
     * Starts at 1, and after each success it holds the server's next page number.
     */
    private int nextPage = 1;

    public HashTagFeedSource() {
        liveData = new MutableLiveData<>();
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void observe(LifecycleOwner owner, Observer<LoadResult<List<UGCVideo>>> observer) {
        liveData.observe(owner, observer);
    }

    // returns 0 when handled, 1 while a request is running, 2 when there is no next page
    public int loadPage(int source, String refer) {
        // Defaults to 1, so a call made while a request is running returns without entering the
        // switch.
        int result = 1;
        if (!loading) {
            switch (source) {
                case 0:
                    // Source 0 sends the caller's refer, and the other sources send the fixed
                    // refer "hashtagFeed".
                    requestPage(1, source, refer);
                    result = 0;
                    break;
                case 1:
                    requestPage(1, source, "hashtagFeed");
                    result = 0;
                    break;
                case 2:
                case 6:
                    // nextPage comes from the server's nextPage, so a value of 0 or less ends
                    // paging.
                    if (nextPage > 0) {
                        requestPage(nextPage, source, "hashtagFeed");
                        result = 0;
                    } else {
                        result = 2;
                    }
                    break;
                // Unknown sources request nothing but still return 0.
                default:
                    result = 0;
                    break;
            }
        }
        return result;
    }

    private void requestPage(int pageNo, int source, String refer) {
        // Page 1 marks a refresh, so the observer replaces the list instead of appending. Because
        // nextPage starts at 1, a source 2 call before any success is also a refresh.
        boolean isRefresh = pageNo == 1;
        // When offline, a failed result is posted at once and loading stays false, so a retry can
        // start immediately.
        if (!NetworkUtils.isConnected()) {
            LoadResult<List<UGCVideo>> result = new LoadResult<>();
            result.success = false;
            result.refresh = isRefresh;
            // LiveData.setValue must be called on the main thread, so requestPage has to run
            // there.
            liveData.setValue(result);
            return;
        }
        // Set only after the connectivity check and before execute, and cleared by the callbacks.
        loading = true;
        HashtagStatusRequest.fetchHashtagStatus(tag, source, refer, pageNo, new Callback2() {
            @Override
            public void onSuccess(Result response) {
                if (response != null) {
                    nextPage = response.nextPage;
                    LoadResult<List<UGCVideo>> result = new LoadResult<>();
                    // Unchecked cast, so the element type of data is not verified here.
                    result.data = (List<UGCVideo>) response.data;
                    result.success = true;
                    result.refresh = isRefresh;
                    liveData.setValue(result);
                    // loading is cleared only after setValue has dispatched to observers, so a
                    // request made inside the observer callback still gets 1.
                    loading = false;
                }
            }
            @Override
            public void onError(Exception e) {
                LoadResult<List<UGCVideo>> result = new LoadResult<>();
                result.success = false;
                result.refresh = isRefresh;
                liveData.setValue(result);
                loading = false;
            }
        }).execute();
    }
}
