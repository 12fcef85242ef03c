/*
 * Loads discover items page by page and publishes each outcome as a LoadResult through LiveData,
 * which observers receive with their lifecycle owner. The loading flag rejects overlapping
 * requests. nextPage, taken from each successful response, drives load-more. Page 1 is marked as a
 * refresh, and no network or a request error is published as a failed result.
 */
package com.uc.vmlite.ui.discover;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;

import com.uc.vmlite.network.BaseRequest.Result;
import com.uc.vmlite.network.BaseRequest.Callback2;
import com.uc.vmlite.m.request.VideoListRequest;
import com.uc.vmlite.utils.NetworkUtils;

import java.util.List;

/**
 * 数据加载和分页相关实现
 */
class DiscoverDataSource {
  private MutableLiveData<LoadResult<List<DiscoverItem>>> resultData;
  private boolean loading;
  /**
   * Starts at 1, and after each success it holds the response's nextPage. A value of 0 or less
   * makes load-more return 2.
   */
  private int nextPage;

  DiscoverDataSource() {
    resultData = new MutableLiveData<>();
    loading = false;
    nextPage = 1;
  }

  void observe(LifecycleOwner owner, Observer<LoadResult<List<DiscoverItem>>> observer) {
    resultData.observe(owner, observer);
  }

  // returns 0 when a request was started, 1 while loading, 2 when there are no more pages
  int requestPage(int action) {
    if (loading) {
      return 1;
    }
    switch (action) {
      case 0:
        // 首次访问
        fetchPage(1);
        break;
      case 1:
        // 刷新
        fetchPage(1);
        break;
      case 2:
        // 加载更多
        if (nextPage > 0) {
          fetchPage(nextPage);
          break;
        }
        return 2;
    }
    return 0;
  }

  /**
   * The argument is the page number. Fetching page 1, whether from first access, a refresh or
   * load-more, is flagged as a refresh.
   */
  private void fetchPage(int action) {
    boolean refresh = (action == 1);
    // When offline, a failed result is published at once without setting loading, so a later
    // request is not blocked.
    if (!NetworkUtils.isConnected()) {
      LoadResult<List<DiscoverItem>> ret = new LoadResult<>();
      ret.success = false;
      ret.refresh = refresh;
      resultData.setValue(ret);
      return;
    }

    loading = true;
    VideoListRequest.fetchVideoList(
            action,
            new Callback2() {
              @Override
              public void onSuccess(Result res) {
                if (res != null) {
                  // The next load-more page is taken from this response's nextPage.
                  nextPage = res.nextPage;
                  LoadResult<List<DiscoverItem>> ret = new LoadResult<>();
                  ret.data = (List<DiscoverItem>) res.data;
                  ret.success = true;
                  ret.refresh = refresh;
                  // loading is cleared before setValue, so an observer that asks for another page
                  // from inside the callback is accepted rather than getting 1.
                  loading = false;
                  resultData.setValue(ret);
                }
              }

              @Override
              public void onError(Exception e) {
                LoadResult<List<DiscoverItem>> ret = new LoadResult<>();
                ret.success = false;
                ret.refresh = refresh;
                loading = false;
                resultData.setValue(ret);
              }
            })
        .execute();
  }
}
