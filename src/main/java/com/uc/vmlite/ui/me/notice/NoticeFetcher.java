/*
 * Loads pages of NoticeMsg for one message class from the classfetchmsg endpoint and keeps the
 * collected list to find the next page cursor. loadNewer and loadOlder both go through
 * requestPage, which reports a load state to Callback2, posts the request, and on reply replaces
 * or extends the list and copies each item's video into FeedCache under ownerId. The loading flag
 * stops a second request while one is pending, and cancelled stops callbacks. setCallback has to
 * be called before any load, because requestPage calls the callback without a null check.
 */
package com.uc.vmlite.ui.me.notice;

import android.text.TextUtils;

import com.uc.base.net.json.JsonParser;
import com.uc.base.net.model.FetchMsgResponse;
import com.uc.base.net.model.NoticeMsg;
import com.uc.vmlite.feed.cache.FeedCache;
import com.uc.vmlite.manager.user.LoginHelper;
import com.uc.vmlite.network.ApiException;
import com.uc.vmlite.network.ApiUrls;
import com.uc.vmlite.network.BaseRequest2;
import com.uc.vmlite.network.NetworkEngine;
import com.uc.vmlite.ui.ugc.UGCVideo;

import java.util.ArrayList;
import java.util.List;

public class NoticeFetcher {
    private boolean cancelled = false;
    protected boolean loading;
    protected String msgClass;
    private boolean retrying = false;

    private List<NoticeMsg> messages;
    protected Callback2 callback;

    private String ownerId;

    public NoticeFetcher(String msgClass) {
        this.msgClass = msgClass;
        messages = new ArrayList<>();
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public void setCallback(Callback2 callback) {
        this.callback = callback;
    }

    public boolean isRetrying() {
        return retrying;
    }

    public void setRetrying(boolean retrying) {
        this.retrying = retrying;
    }

    /**
     * Load state 0 is the first load on an empty list and 1 is a refresh once data exists; both
     * send direction "0", an empty seq, and replace the list.
     */
    public void loadNewer() {
        requestPage(messages.isEmpty() ? 0 : 1, "0");
    }

    /**
     * Load state 2 pages beyond the seq of the last message held and appends the result.
     */
    public void loadOlder() {
        requestPage(2, "1");
    }

    private void requestPage(final int loadState, String direction) {
        final String uid = LoginHelper.getUid();
        // Returns silently, with no callback, while a request is pending or when LoginHelper has
        // no uid.
        if (loading || TextUtils.isEmpty(uid)) {
            return;
        }

        callback.onStateChanged(loadState);
        loading = true;
        BaseRequest2 request = buildRequest(uid, direction);
        NetworkEngine.getInstance().postWithPolicy(ApiUrls.buildBaseUrl("/v1/usermsg/classfetchmsg"), request,  NetworkEngine.CachePolicy.NETWORK_FIRST_CACHE_AFTER, new NetworkEngine.ResponseCallback() {
            @Override
            public boolean onSuccess(String result) {
                // Replies that arrive after setCancelled(true) are ignored.
                if (cancelled) {
                    return false;
                }
                loading = false;
                FetchMsgResponse response = JsonParser.getInstance().fromJson(result, FetchMsgResponse.class);
                // A body that JsonParser cannot map is reported through onError for the same load
                // state.
                if (response == null) {
                    onPageFailed(loadState, new Exception("Unparseable response"));
                    return false;
                }
                List<NoticeMsg> data = response.data;
                onPageLoaded(loadState, data);
                return false;
            }

            @Override
            public void onError(ApiException e) {
                if (cancelled) {
                    return;
                }
                loading = false;
                onPageFailed(loadState, e);
            }
        });
    }

    private BaseRequest2 buildRequest(String uid, String direction) {
        BaseRequest2 request = BaseRequest2.create();
        request.addQueryParam("oid", uid);
        request.addQueryParam("version", "1");
        // Direction "0" sends an empty seq; any other direction sends the seq of the last message
        // held, or "" when none is held.
        request.addQueryParam("seq", "0".equals(direction) ? "" : lastSeq());
        request.addQueryParam("direction", direction);
        request.addQueryParam("class", msgClass);
        return request;
    }

    private void onPageLoaded(int loadState, List<NoticeMsg> pageData) {
        // A null page counts as empty, so a refresh that returns null clears both the list and the
        // FeedCache entry.
        List<NoticeMsg> data = pageData == null ? new ArrayList<NoticeMsg>() : pageData;
        data = filterMessages(data);
        List<UGCVideo> videoList = new ArrayList<>();
        // Videos are collected after filtering, so FeedCache and the list hold the same items in
        // the same order.
        for (NoticeMsg noticeMsg : data) {
            videoList.add(noticeMsg.getVideo());
        }
        switch (loadState) {
            case 2:
                messages.addAll(data);
                FeedCache.getInstance().appendItems(ownerId, videoList);
                if (!cancelled) {
                    callback.onLoaded(loadState, data);
                }
                break;
            case 1:
            case 0:
                messages.clear();
                messages.addAll(data);
                FeedCache.getInstance().setItems(ownerId, videoList);
                if (!cancelled) {
                    callback.onLoaded(loadState, data);
                }
                break;
        }
    }

    private void onPageFailed(int loadState, Exception exc) {
        if (!cancelled) {
            callback.onError(loadState, exc);
        }
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    private String lastSeq() {
        return messages.isEmpty() ? "" : messages.get(messages.size() - 1).getSeq();
    }

    /**
     * Subclasses can override this to drop messages from each page; by default the page is
     * returned unchanged.
     */
    protected List<NoticeMsg> filterMessages(List<NoticeMsg> messages) {
        return messages;
    }

    /**
     * Each method receives the load state 0, 1 or 2 that requestPage was started with.
     */
    public interface Callback2 {
        void onStateChanged(int loadState);

        void onLoaded(int loadState, List<NoticeMsg> list);

        void onError(int loadState, Exception exc);
    }
}
