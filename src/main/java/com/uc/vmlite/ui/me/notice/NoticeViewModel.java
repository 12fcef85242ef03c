/*
 * Holds the notice messages shown on a page and loads more of them from the server. loadNotices
 * sends the seq and direction the caller passes and parses the reply with
 * NoticeNotifier.parseNotices, dropping the types that lists filter out. It then appends the
 * result to messages or replaces messages with it, and publishes the list through liveMessages to
 * observers registered with observe. A listener hears when each load starts and ends, and the
 * loading flag allows only one request at a time.
 */
package com.uc.vmlite.ui.me.notice;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;

import com.uc.vmlite.entity.Msg;
import com.uc.vmlite.entity.User;
import com.uc.vmlite.entity.UserMsg;
import com.uc.vmlite.feed.cache.FeedCache;
import com.uc.vmlite.manager.user.LoginHelper;
import com.uc.vmlite.network.ApiException;
import com.uc.vmlite.network.ApiUrls;
import com.uc.vmlite.network.BaseRequest2;
import com.uc.vmlite.network.NetworkEngine;
import com.uc.vmlite.ui.ugc.UGCVideo;

import java.util.ArrayList;
import java.util.List;

public class NoticeViewModel
{
    private boolean loading;
    private List<Msg> messages = new ArrayList<>();
    private NoticeListener listener;
    /**
     * Always set to the same messages list object, so observers receive the whole accumulated
     * list, not just the new page.
     */
    private MutableLiveData<List<Msg>> liveMessages;

    public NoticeViewModel(NoticeListener listener)
    {
        this.listener = listener;
        liveMessages = new MutableLiveData<>();
    }

    public void observe(LifecycleOwner owner, Observer<List<Msg>> observer) {
        liveMessages.observe(owner, observer);
    }

    public int getCount()
    {
        return messages == null ? 0 : messages.size();
    }

    /**
     * Gives the seq of the last held message, or "" when the list is empty.
     */
    public String getLastSeq()
    {
        String seq = "";
        if (messages != null && messages.size()!=0) {
            seq = messages.get(messages.size() - 1).getSeq();
        }
        return seq;
    }

    /**
     * Positions out of range return null instead of throwing.
     */
    public Msg getMessage(int position)
    {
        if (messages != null && position < messages.size() && position >= 0)
        {
            return messages.get(position);
        }
        else
        {
            return null;
        }
    }

    /**
     * Returns without calling the listener when no user is logged in or a load is already running,
     * so a call made during a load is dropped, not queued.
     */
    public void loadNotices(final int loadType, String direction, String seq) {
        User user = LoginHelper.getCurrentUser();
        if (user == null) return;

        if (loading)
        {
            return;
        }
        loading = true;
        if (listener != null)
        {
            listener.onLoadStateChanged(loadType);
        }
        
        String oid = user.getUid();
        BaseRequest2 request = BaseRequest2.create();
        request.addQueryParam("oid", oid);
        request.addQueryParam("version", "1");
        request.addQueryParam("seq", seq);
        request.addQueryParam("direction", direction);
        NetworkEngine.getInstance().postWithPolicy(ApiUrls.buildApiUrl(ApiUrls.userMsgFeedFetchPath),
                request,
                NetworkEngine.CachePolicy.NETWORK_FIRST_CACHE_AFTER,
                new NetworkEngine.ResponseCallback() {
                    @Override
                    public boolean onSuccess(String result) {
                        List<Msg> newMessages = NoticeNotifier.parseNotices(result, true);
                        if (newMessages != null)
                        {
                            // Load type 1 replaces the list and every other type appends: 10 held
                            // messages plus a page of 5 give 15, while a type 1 load of 5 leaves
                            // 5.
                            if (loadType == 1)
                            {
                                messages.clear();
                            }
                            messages.addAll(newMessages);
                            // setValue dispatches to active observers even though the list object
                            // is the same one as before.
                            liveMessages.setValue(messages);
                            reportFeedItems(newMessages);
                        }
                        // The loading flag is cleared on both success and error. onLoadFinished
                        // fires in either case, and also when parsing returned null.
                        loading = false;
                        if (listener != null)
                        {
                            listener.onLoadFinished(loadType);
                        }
                        return false;
                    }

                    @Override
                    public void onError(ApiException error) {
                        loading = false;
                        if (listener != null)
                        {
                            listener.onLoadFinished(loadType);
                        }
                    }
                });
    }

    /**
     * Walks the batch from its end, so the cache gets items in reverse order: messages a, b and c
     * give items c, b and a. Only this batch is passed under the key "notice", not the whole held
     * list, and an empty batch leaves the cache untouched.
     */
    private void reportFeedItems(List<Msg> newMessages)
    {
        if (newMessages.size()>0)
        {
            List<UGCVideo> videos = new ArrayList<>();
            for(int i=newMessages.size()-1;i>=0;i--)
            {
                Msg msg = newMessages.get(i);
                if (msg != null && msg instanceof UserMsg)
                {
                    videos.add(((UserMsg)msg).getItem());
                }
            }
            FeedCache.getInstance().setItems("notice", videos);
        }
    }
}
