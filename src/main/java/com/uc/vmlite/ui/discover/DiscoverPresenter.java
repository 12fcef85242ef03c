/*
 * Coordinates the discover screen. It inflates DiscoverView, creates the label presenter, and
 * watches DiscoverDataSource, sending each LoadResult to the view as a refresh, a load-more or an
 * error. On create it asks for the first page and may show the shield dialog once; allowing it
 * triggers a refresh, which is deferred with refreshPending if a load is still running. Hashtag
 * clicks open the hashtag page and are tracked, and the close and back actions both end in the
 * exit listener.
 */
package com.uc.vmlite.ui.discover;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.uc.base.presenter.LifecyclePresenter;
import com.uc.base.tracker.UgcTracker;
import com.uc.vmlite.R;
import com.uc.vmlite.common.AppConfig;
import com.uc.vmlite.common.BaseApplication;
import com.uc.vmlite.manager.DialogHelper;
import com.uc.vmlite.manager.NavigationUtils;
import com.uc.vmlite.network.ApiException;
import com.uc.vmlite.ui.discover.label.DiscoverLabelPresenter;

import java.util.List;

public class DiscoverPresenter extends LifecyclePresenter {
  private DiscoverDataSource dataSource;
  private DiscoverView view;
  private DiscoverLabelPresenter labelPresenter;
  private Context context;
  private OnExitListener exitListener;
  private String refer;
  private boolean refreshPending;

  public DiscoverPresenter(Context context, String refer) {
    this.refer = refer;
    this.context = context;
    // The view is inflated with no parent, and the activity attaches it through getView.
    view = (DiscoverView) LayoutInflater.from(this.context).inflate(R.layout.ugc_layout_discover, null);
    labelPresenter = new DiscoverLabelPresenter(context, view);

    // The view needs the presenter to reach the label presenter's header and to request pages.
    view.setPresenter(this);
    dataSource = new DiscoverDataSource();
  }

  public View getView() {
    return this.view;
  }

  @Override
  protected void onCreateImpl(Bundle savedInstanceState) {
    labelPresenter.onCreateImpl(savedInstanceState);
    // The presenter is the lifecycle owner, so results are delivered only while it is active.
    dataSource.observe(this, this::onDataLoaded);
    dataSource.requestPage(0);
    // The dialog can open while the first page is still loading, which is why allowing it may find
    // the data source busy.
    showShieldDialog(context);
  }

  private void onDataLoaded(LoadResult<List<DiscoverItem>> res) {
    if (res == null) {
      return;
    }
    if (res.success) {
      if (res.refresh) {
        view.onRefreshSuccess(res.data);
      } else {
        view.onLoadMoreSuccess(res.data);
      }
    } else {
      // A failed result carries no exception of its own, so a plain ApiException stands in for
      // every failure.
      view.onLoadError(new ApiException());
    }
    // A refresh asked for during the last load is issued here. The data source has already cleared
    // loading, so this request is accepted.
    if (refreshPending) {
      refreshPending = false;
      dataSource.requestPage(1);
    }
  }

  @Override
  protected void onStartImpl() {
    UgcTracker.trackTrendingEnter();
    labelPresenter.onStartImpl();
  }

  @Override
  protected void onStopImpl() {
    UgcTracker.trackTrendingExit();
    labelPresenter.onStopImpl();
  }

  @Override
  protected void onDestroyImpl() {
    labelPresenter.onDestroyImpl();
  }

  public int requestPage(int action) {
    return dataSource.requestPage(action);
  }

  public void refreshLabels() {
    if (labelPresenter != null) {
      labelPresenter.reload();
    }
  }

  public void onHashtagClicked(int position, DiscoverItem item) {
    if (item != null) {
      NavigationUtils.openHashtag(
          "UGCVideoDiscover", item.getId(), item.getTitle(), "hashtagList");
      HashtagTracker.trackTopicsHashtagClick(position, item.getId());
      // The position is sent as text, for example 0 becomes "0", while HashtagTracker reports it
      // 1-based.
      DiscoverAnalytics.reportHashtagClick(
          refer, position + "", item.getId(), item.getLanguage());
    }
  }

  public void setExitListener(OnExitListener listener) {
    this.exitListener = listener;
  }

  public void onCloseClicked() {
    if (exitListener != null) {
      exitListener.onExit();
    }
  }

  public void onBackKeyPressed() {
    if (exitListener != null) {
      exitListener.onExit();
    }
  }

  public void reportVisibleHashtags(String hashtags) {
    DiscoverAnalytics.reportHashtagShow(refer, hashtags);
  }

  /**
   * The flag is stored before the dialog is shown, so shouldShowShield returns false from then on.
   */
  void showShieldDialog(Context context) {
    if (!ShieldUtils.shouldShowShield()) {
      return;
    }
    AppConfig.setConfigBool("shield_dialog_isshow", true);
    DialogHelper dialogHelper = new DialogHelper(context);
    dialogHelper.showActionDialog(
        BaseApplication.getAppContext().getString(R.string.me_page_content_shield_msg) + "?",
        context.getResources().getString(R.string.g_allow),
        context.getResources().getString(R.string.g_cancel),
        new DialogHelper.DialogResultListener() {
          @Override
          public void onLeftClick() {
            ShieldUtils.reportShieldChoice("cancel");
          }

          @Override
          public void onRightClick() {
            // Choosing allow sets shield_isallow, which also keeps shouldShowShield false, and
            // reloads page 1.
            AppConfig.setConfigBool("shield_isallow", true);
            ShieldUtils.reportShieldChoice("allow");
            // A load still in flight refuses the refresh; it is made when that load ends.
            if (dataSource.requestPage(1) == 1) {
              refreshPending = true;
            }
          }

          @Override
          public void onDismissed(boolean isConfirm) {}
        });
    ShieldUtils.reportDialogShown();
  }

  DiscoverLabelPresenter getLabelPresenter() {
    return this.labelPresenter;
  }

  public interface OnExitListener {
    void onExit();
  }
}
