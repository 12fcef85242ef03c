/*
 * Runs topics search requests one at a time. Each result or error goes to the SearchCallback
 * together with the keyword that request was made for.
 */
package com.uc.vmlite.ui.search.hashtag;

import com.uc.vmlite.network.BaseRequest;
import com.uc.vmlite.m.request.UgcSearchRequest;
import com.uc.vmlite.ui.search.SearchCallback;

public class SearchHashTagRequester implements SearchHashTagModel
{
    private SearchCallback listener;
    private BaseRequest currentRequest;

    public SearchHashTagRequester(SearchCallback listener)
    {
        this.listener = listener;
    }

    @Override
    public void request(int type, final String keyword, int page)
    {
        // Starting a new request first marks the previous one cancelled, so only the latest
        // request is kept as current.
        if (currentRequest != null){
            currentRequest.setCancelled(true);
            currentRequest = null;
        }

        currentRequest = UgcSearchRequest.create(type, keyword, page, new BaseRequest.Callback2()
        {
            @Override
            public void onSuccess(BaseRequest.Result data)
            {
                // The listener field is read when the response arrives. Once cancel has cleared
                // it, every later response is dropped.
                if (listener != null){
                    listener.onSuccess(data, keyword);
                }
            }

            @Override
            public void onError(Exception e)
            {
                if (listener != null){
                    listener.onFailure(e, keyword);
                }
            }
        });
        currentRequest.execute();
    }

    @Override
    public void cancel()
    {
        if (currentRequest != null){
            currentRequest.setCancelled(true);
        }

        currentRequest = null;
        this.listener = null;
    }
}
