/*
 * Loads pages of video search results for the current keyword and publishes each outcome through a
 * LiveData. A loading flag rejects overlapping requests, and the page number returned by each
 * response becomes the next page for load-more modes.
 */
package com.uc.vmlite.ui.search.video;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;

import com.uc.vmlite.ugc.search.SearchVideoListRequest;
import com.uc.vmlite.network.BaseRequest.Callback2;
import com.uc.vmlite.network.BaseRequest.Result;
import com.uc.vmlite.ui.discover.LoadResult;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.utils.NetworkUtils;

import java.util.List;

class VideoFeedSource {
  private MutableLiveData<LoadResult<List<UGCVideo>>> results = new MutableLiveData<>();
  private String keyword;
  private boolean loading = false;
  private int page = 1;

  public void setKeyword(String keyword){
    this.keyword = keyword;
  }

  public void observe(LifecycleOwner owner, Observer<LoadResult<List<UGCVideo>>> observer){
    results.observe(owner, observer);
  }

  // Returns 1 while a request is running, 2 when there is no next page, otherwise 0.
  public int loadFeed(int mode, String from){
    // Modes 0 and 1 always fetch page 1, and modes 2 and 6 fetch the stored page. Any other mode
    // fetches nothing yet still returns 0.
    if(loading) return 1;
    switch(mode){
      case 0:
        fetchPage(1, mode, from);
        break;
      case 1:
        fetchPage(1, mode, "hashtagFeed");
        break;
      case 2:
      case 6:
        if(page<=0) return 2;
        fetchPage(page, mode, "hashtagFeed");
        break;
    }
    return 0;
  }

  private void fetchPage(int page, int mode, String from){
    // Page 1 counts as a refresh whatever the mode, so a load-more that starts from page 1
    // replaces the list.
    boolean isRefresh = page==1;
    // When offline, a failed result is published at once and the loading flag is left unset.
    if(!NetworkUtils.isConnected()){
      LoadResult<List<UGCVideo>> result = new LoadResult<>();
      result.success = false;
      result.refresh = isRefresh;
      results.setValue(result);
      return;
    }
    loading = true;
    SearchVideoListRequest.buildRequest(keyword, mode, page, new Callback2(){
      @Override
      public void onSuccess(Result result){
        loading = false;
        // A null result clears the flag but publishes nothing. For example, a nextPage of 3 makes
        // the next mode-2 load fetch page 3, and a nextPage of 0 makes it return 2.
        if(result!=null){
          // The response's nextPage becomes the next page number to fetch.
          VideoFeedSource.this.page = result.nextPage;
          LoadResult<List<UGCVideo>> loadResult = new LoadResult<>();
          loadResult.data = (List<UGCVideo>)result.data;
          loadResult.success = true;
          loadResult.refresh = isRefresh;
          results.setValue(loadResult);
          loading = false;
        }
      }

      @Override
      public void onError(Exception e){
        LoadResult<List<UGCVideo>> result = new LoadResult<>();
        result.success = false;
        result.refresh = isRefresh;
        results.setValue(result);
        loading = false;
      }
    }).execute();
  }
}
