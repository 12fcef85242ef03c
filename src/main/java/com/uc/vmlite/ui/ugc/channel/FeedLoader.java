/*
 * Fetches one tab's feed page by page and hands the results to the shared FeedCache, keyed by tab
 * id, where listeners pick them up. load starts a ChannelRequest unless one is already in flight.
 * The single callback clears the busy flag, reports the outcome to FeedStat, and either stores the
 * items or notifies an exception. Refresh-type loads restart from page 1 and replace the cached
 * items, while other loads continue from the page the server returned last and append.
 */
package com.uc.vmlite.ui.ugc.channel;

import com.uc.elverix.api.pool.EmptyResultException;
import com.uc.vmlite.feed.FeedLoadType;
import com.uc.vmlite.feed.FeedStat;
import com.uc.vmlite.feed.cache.FeedCache;
import com.uc.vmlite.network.BaseRequest;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.ui.ugc.UGCVideoFeed;

import java.util.List;

public class FeedLoader {

    private int feedType = 0;
    private int page = 1;
    /**
     * Set in load and cleared in both callback paths, so only one request per loader runs at a
     * time.
     */
    private boolean loading = false;
    private String tabId;

    public void setTabId(String tabId) {
        this.tabId = tabId;
    }

    private BaseRequest.Callback2 loadCallback = new BaseRequest.Callback2() {

        @Override
        public void onSuccess(BaseRequest.Result result) {
            loading = false;
            String feedId = getTabId();
            // A null result, missing data or any status other than 1 is treated as an empty
            // result. The server message is reported only when a result with a non-1 status
            // exists.
            if (result == null || result.data == null || result.statusCode != 1) {
                FeedCache.getInstance().notifyException(feedId, new EmptyResultException());
                FeedStat.reportLoadResult(0, "common",
                        (result != null && result.statusCode != 1) ? result.message : "no date Exception");
            } else {
                FeedStat.reportLoadResult(1, "common", "");
                // The next page comes from the response, so the following non-refresh load
                // continues where this one ended.
                page = result.nextPage;
                try {
                    List<UGCVideo> datas = extractList(result);
                    if (datas == null) {
                        FeedCache.getInstance().notifyException(feedId, new EmptyResultException());
                    } else {
                        // feedType still belongs to the load this response answers, because no
                        // second load can start while loading is true.
                        if (isRefreshing())
                            FeedCache.getInstance().setItems(feedId, datas);
                        else
                            FeedCache.getInstance().appendItems(feedId, datas);
                    }
                } catch (Exception e) {
                    FeedCache.getInstance().notifyException(feedId, e);
                }
            }
        }

        @Override
        public void onError(Exception e) {
            loading = false;
            FeedStat.reportLoadResult(0, "common", e.getMessage());
            FeedCache.getInstance().notifyException(getTabId(), e);
        }
    };

    private List<UGCVideo> extractList(BaseRequest.Result<UGCVideoFeed> result) {
        return result != null && result.data != null ? result.data.getVideos() : null;
    }

    private boolean isRefreshing() {
        return FeedLoadType.isRefreshType(feedType);
    }

    private String getTabId() {
        return tabId;
    }

    public int load(int feedType) {
        // Returns 1 without sending anything while a request is running. 0 means a request was
        // started.
        if (loading)
            return 1;
        loading = true;
        this.feedType = feedType;
        // Example: a refresh after pages 1 to 3 resets page to 1, so the request asks for the
        // first page again.
        if (isRefreshing())
            this.page = 1;
        ChannelRequest channelRequest = ChannelRequest.create(tabId, feedType, page, loadCallback);
        channelRequest.setChannelId(tabId);
        channelRequest.execute();
        return 0;
    }
}
