/*
 * Presenter for the search-all tab: it sends keyword and page requests to a SearchVideoDataSource
 * and routes each observed LoadResult to the view as a refresh, an append or an empty list. The
 * data source is observed through a LifecycleDelegate owner that the constructor has already
 * started, so results reach onResultLoaded from the first load on. Start and stop register the
 * presenter with PresentTracker and forward show or hide to the view. Destroy hides the tab and
 * drops the view.
 */
package com.uc.vmlite.ui.search.all;

import android.os.Bundle;

import com.uc.base.presenter.LifecyclePresenter;
import com.uc.vmlite.stat.present.PresentTracker;
import com.uc.vmlite.router.api.Router;
import com.uc.vmlite.router.api.dispatch.RouteParams;
import com.uc.vmlite.ui.search.SearchTracker;
import com.uc.vmlite.ui.discover.LoadResult;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.ui.ugc.UGCVideoFeed;
import com.uc.vmlite.ui.ugc.videodetail.outimpl.FeedDataSource;
import com.uc.vmlite.ui.ugc.videodetail.pager.PageChangeListener;
import com.uc.vmlite.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchAllPresenter extends LifecyclePresenter implements SearchAllActions {

  private SearchAllView view;
  private String keyword;
  private SearchVideoDataSource dataSource;

  public SearchAllPresenter(SearchAllView view) {
    this.view = view;
    dataSource = new SearchVideoDataSource();
    lifecycleDelegate = new LifecycleDelegate();
    bindData();
  }

  private LifecycleDelegate lifecycleDelegate;

  private void bindData() {
    lifecycleDelegate.initLifecycle();
    dataSource.observe(lifecycleDelegate.getLifecycleOwner(), this::onResultLoaded);
  }

  /**
   * Success without data and a failed refresh both show an empty refresh; a failed next-page load
   * is passed on as an empty append, and a refresh also updates the hashtag header.
   */
  private void onResultLoaded(LoadResult<UGCVideoFeed> result) {
    if (result == null) {
      return;
    }
    if (result.success) {
      if (result.data == null) {
        showEmpty();
        return;
      }
      List<UGCVideo> videos = result.data.getVideos();
      if (result.refresh) {
        view.onRefreshSuccess(videos);
        view.setHashTags(result.data.getHashTags());
      } else {
        view.onLoadMoreSuccess(videos);
      }
    } else if (result.refresh) {
      showEmpty();
    } else {
      view.onLoadMoreSuccess(new ArrayList<>());
    }
  }

  private void showEmpty() {
    ArrayList<UGCVideo> list = new ArrayList<>();
    view.onRefreshSuccess(list);
  }

  @Override
  public void onDestroyImpl() {
    view.onTabHide();
    view = null;
  }

  @Override
  public void onStartImpl() {
    PresentTracker.getInstance().addPresent("SearchAllPagerPresenter");
    if (view != null) {
      view.onShow();
    }
  }

  @Override
  public void onStopImpl() {
    PresentTracker.getInstance().removePresent("SearchAllPagerPresenter");
    if (view != null) {
      view.onHide();
    }
  }

  public void setKeyword(String keyword, boolean forceLoad) {
    // The same keyword reloads only when forced. The keyword is remembered only if loadFeed did
    // not report a running load (1), so a later call with the same keyword retries.
    if (!StringUtils.isEqual(keyword, this.keyword) || forceLoad) {
      dataSource.setKeyword(keyword);
      if (dataSource.loadFeed(0, "search_video") != 1) {
        this.keyword = keyword;
      }
    }
  }

  @Override public int loadPage(int requestFlag) {
    return dataSource.loadFeed(requestFlag, "search_video");
  }

  @Override
  public void onVideoClick(int adapterPosition, UGCVideo videoInfo) {
    if (videoInfo == null) {
      return;
    }
    SearchTracker.trackItemClick("all", "", videoInfo.getVideoID());
    // The detail screen pages through this adapter from the clicked position, and pageListener
    // scrolls the grid to whatever index it reports.
    FeedDataSource dataSource = new FeedDataSource(view.getAdapter(), adapterPosition);
    RouteParams params = RouteParams.create()
        .put("data_source", dataSource)
        .put("page_listener", pageListener);
    Router.findRoute("/VideoDetail").withParams(params).withString("refer", "UGCStatusHashTag")
        .build().navigate();
  }

  private PageChangeListener pageListener = new PageChangeListener() {
    @Override public void onPageChanged(int fromIndex, int toIndex) {
      view.scrollToPosition(toIndex);
    }
  };

  @Override
  public void onCreateImpl(Bundle state) {
  }
}
