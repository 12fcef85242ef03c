package com.uc.vmlite.ui.search.result;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.MutableLiveData;

import com.uc.base.net.model.SearchResult;
import com.uc.vmlite.network.BaseRequest;
import com.uc.vmlite.network.SearchRequest;
import com.uc.vmlite.ui.discover.LoadResult;
import com.uc.vmlite.utils.NetworkUtils;

/**
 * Loads search results page by page for one keyword and publishes each outcome, success or
 * failure, as a LoadResult.
 */
public class SearchResultLoader
{
    private MutableLiveData<LoadResult<SearchResult>> liveData = new MutableLiveData<>();

    private String keyword;

    private boolean loading = false;

    /**
     * This is the page to request next. After a success it holds result.nextPage, and a value of
     * 0 or below means there is no further page.
     */
    private int page = 1;

    public void setKeyword(String keyword){
        this.keyword = keyword;
    }

    public void observe(LifecycleOwner lifecycleOwner, Observer<LoadResult<SearchResult>> observer){
        liveData.observe(lifecycleOwner, observer);
    }

    /**
     * Returns 1 when action 2 comes while a load is running (a refresh for a new keyword always
     * loads) and 2 when action 2 finds no further page. Otherwise it returns 0, including for
     * unknown actions, which load nothing.
     */
    public int loadForAction(int action){
        if(loading && action == 2){
            return 1;
        }

        switch (action){
            case 0:
                loadPage(1);
                break;
            case 1:
                loadPage(1);
                break;
            case 2:
                if (page <= 0){
                    return 2;
                }
                loadPage(page);
                break;
            default:
                break;
        }

        return 0;
    }

    private void loadPage(int pageNo){
        this.page = pageNo;

        // Only page 1 counts as a refresh, so observers can tell a replace from an append.
        final boolean refresh = pageNo == 1;

        // When offline, no request is made and a failure is published straight away.
        if (!NetworkUtils.isConnected()){
            LoadResult<SearchResult> result = new LoadResult<>();
            result.success = false;
            result.refresh = refresh;
            liveData.setValue(result);
            return;
        }

        loading = true;
        SearchRequest.newSearch(keyword, pageNo, new BaseRequest.Callback2()
        {
            @Override
            public void onSuccess(BaseRequest.Result data)
            {
                if (data != null){
                    // The server's nextPage becomes the next page. For example, page 1 answering
                    // 2 makes the next action 2 request page 2, while an answer of 0 makes it
                    // return 2.
                    page = data.nextPage;

                    LoadResult<SearchResult> result = new LoadResult<>();
                    result.data = (SearchResult) data.data;
                    result.success = true;
                    result.refresh = refresh;
                    liveData.setValue(result);
                }
                loading = false;
            }

            @Override
            public void onError(Exception e)
            {
                LoadResult<SearchResult> result = new LoadResult<>();
                result.success = false;
                result.refresh = refresh;
                liveData.setValue(result);
                loading = false;
            }
        }).execute();
    }
}
