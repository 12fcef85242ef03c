/*
 * Loads paged search results for one keyword and publishes each outcome, success or failure, as a
 * LoadResult on a LiveData the presenter observes. loadFeed maps the action to a page number and
 * refuses while a request is running. requestPage fails at once without a network connection.
 * Otherwise it marks loading and issues the request; the callback stores the next page, posts the
 * result and clears loading. The refresh flag on every result is true exactly when page 1 was
 * requested.
 */
package com.uc.vmlite.ui.search.all;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;

import com.uc.vmlite.network.BaseRequest;
import com.uc.vmlite.ugc.search.SearchVideoRequest;
import com.uc.vmlite.ui.discover.LoadResult;
import com.uc.vmlite.ui.ugc.UGCVideoFeed;
import com.uc.vmlite.utils.NetworkUtils;

class SearchVideoDataSource {

  private MutableLiveData<LoadResult<UGCVideoFeed>> liveData = new MutableLiveData<>();
  private boolean loading = false;
  /**
   * Replaced by result.nextPage after each success; 0 or less stops further next-page loads.
   */
  private int nextPage = 1;

  private String keyword;

  public void setKeyword(String keyword) {
    this.keyword = keyword;
  }

  /**
   * @param owner 与 Presenter 生命周期一致的 owner
   */
  public void observe(LifecycleOwner owner, Observer<LoadResult<UGCVideoFeed>> observer) {
    liveData.observe(owner, observer);
  }

  /**
   * 加载指定分页的数据
   * 0、1：加载第一页，并刷新
   * 2、6：加载下一页，如果已经是最后一页，返回 2
   *
   * @return 是否正确加载
   * 0：成功（结果在 {@link #observe(LifecycleOwner, Observer)} 中通知）
   * 1：loading 中
   * 2：已经到最后一页
   */
  public int loadFeed(int action, String scene) {
    if (loading) {
      return 1;
    }
    switch (action) {
      case 0:
        // Action 0 uses the caller's scene; actions 1, 2 and 6 use the fixed hashtagFeed scene.
        requestPage(1, action, scene);
        break;
      case 2:
      case 6:
        if (nextPage <= 0) {
          return 2;
        }
        requestPage(nextPage, action, "hashtagFeed");
        break;
      case 1:
        requestPage(1, action, "hashtagFeed");
        break;
      default:
        break;
    }
    // Unknown actions also return 0 without requesting anything, so no result is posted.
    return 0;
  }

  private void requestPage(final int page, final int requestFlag, String scene) {
    final boolean refresh = page == 1;
    if (!NetworkUtils.isConnected()) {
      LoadResult<UGCVideoFeed> failed = new LoadResult<>();
      failed.refresh = refresh;
      failed.success = false;
      // setValue delivers synchronously and must be called on the main thread; loading is not set
      // here, so a retry can follow at once.
      liveData.setValue(failed);
      return;
    }
    loading = true;
    SearchVideoRequest.buildRequest(keyword, requestFlag, page,
        new BaseRequest.Callback2() {
          @Override public void onSuccess(BaseRequest.Result result) {
            if (result != null) {
              nextPage = result.nextPage;
              LoadResult<UGCVideoFeed> loadResult = new LoadResult<>();
              loadResult.data = (UGCVideoFeed) result.data;
              loadResult.success = true;
              loadResult.refresh = refresh;
              liveData.setValue(loadResult);
              loading = false;
            }
          }

          @Override public void onError(Exception e) {
            LoadResult<UGCVideoFeed> failed = new LoadResult<>();
            failed.success = false;
            failed.refresh = refresh;
            liveData.setValue(failed);
            loading = false;
          }
        }).execute();
  }
}
