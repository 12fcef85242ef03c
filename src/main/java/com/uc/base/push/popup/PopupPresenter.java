/*
 * Drives the popup screen for one PopupActivity. It reads push data from the intent, validates and
 * binds it, shows it through PopupLayoutBinder, and logs show, replace, click and close events.
 * When a replacement intent arrives, the current popup is first reported as replaced. Clicks on
 * content route by the trumpet type to a web view, video detail, topic or deep link, then finish
 * the activity. The clicked flag lets handleFinish report a close only when no click or back press
 * came first.
 */
package com.uc.base.push.popup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.gson.Gson;
import com.uc.base.presenter.PresenterCallbacks;
import com.uc.base.net.NetPushReporter;
import com.uc.base.push.PushTypes;
import com.uc.base.push.bean.AbsPushData;
import com.uc.base.push.bean.TrumpetPushData;
import com.uc.base.push.stat.PushReporter;
import com.uc.base.push.style.PushStyle;
import com.uc.base.push.trumpet.TrumpetReporter;
import com.uc.base.router.DeepLink;
import com.uc.vmlite.R;
import com.uc.vmlite.common.Analytics;
import com.uc.vmlite.manager.AppLaunchTracker;
import com.uc.vmlite.manager.NavigationUtils;
import com.uc.vmlite.network.BaseRequest.Callback2;
import com.uc.vmlite.network.BaseRequest.Result;
import com.uc.vmlite.m.request.VideoInfoRequest;
import com.uc.vmlite.ui.EntranceActivity;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.ui.ugc.videodetail.outimpl.VideoDetailLauncher;
import com.uc.vmlite.utils.StringUtils;
import com.uc.vmlite.utils.TextFormatUtils;

/**
 * 通知弹窗
 */

public class PopupPresenter implements View.OnClickListener, PresenterCallbacks {
  private Activity activity;
  private PopupLayoutBinder popupView;
  private AbsPushData pushData;
  /**
   * Source label of the current popup; it is never null, because a missing extra becomes an empty
   * string.
   */
  private String popSource = "";
  /**
   * Video fetched in advance for a video_detail popup; it stays null until the fetch succeeds.
   */
  private UGCVideo videoDetail;
  /**
   * Set by any click or back press; it stops handleFinish from logging another close.
   */
  private boolean clicked = false;

  PopupPresenter(Activity activity) {
    this.activity = activity;
    popupView = new PopupLayoutBinder(activity, this);
  }

  @Override
  public void onCreate(Bundle savedInstance) {
    handleIntent(activity.getIntent(), true);
  }

  @Override
  public void onStart() {

  }

  @Override
  public void onStop() {

  }

  @Override
  public void onDestroy() {

  }

  /**
   * onCreate is false only when a new intent reaches a popup that is already showing, so the old
   * data is reported as replaced before it is overwritten. Invalid new data finishes the activity
   * through bindData, and nothing is shown or reported.
   */
  public void handleIntent(Intent intent, boolean onCreate) {
    if (!onCreate && pushData != null) {
      reportReplace((TrumpetPushData) pushData, popSource);
    }
    if (intent == null) {
      return;
    }
    AbsPushData pushBean = (AbsPushData) intent.getSerializableExtra("extra_content");
    popSource = TextFormatUtils.nullToEmpty(intent.getStringExtra("extra_source"));
    if (!bindData(pushBean)) {
      return;
    }
    popupView.show(pushBean);
    reportRecoItem((TrumpetPushData) pushBean);
    reportShow((TrumpetPushData) pushBean, popSource);
  }

  private boolean bindData(AbsPushData bean) {
    // Data is usable only when it and its style info are non-null and the style has a non-empty
    // pic.
    if (bean == null || bean.getStyleInfo() == null || StringUtils.isEmpty(bean.getStyleInfo().pic)) {
      activity.finish();
      return false;
    }
    this.pushData = bean;
    // Cleared so that a video fetched for the previous popup is never used for the new one.
    videoDetail = null;
    if (pushData instanceof TrumpetPushData) {
      loadVideoDetail((TrumpetPushData) pushData);
    }
    return true;
  }

  private void finishAndGoHome() {
    NavigationUtils.openMainActivity(activity);
    activity.finish();
  }

  @Override
  public void onClick(View v) {
    clicked = true;
    if (pushData == null) {
      return;
    }
    PushStyle styleInfo = pushData.getStyleInfo();
    // Any view id other than the root and the cancel button counts as a click on the content.
    switch (v.getId()) {
      case R.id.fl_root:
        // A tap on the root closes the popup only when a style is present and showCancel is false;
        // otherwise it is ignored, though clicked is already set.
        if (styleInfo == null || styleInfo.showCancel) {
          return;
        }
        reportClose((TrumpetPushData) pushData, popSource);
        activity.finish();
        break;
      case R.id.iv_cancel:
        reportClose((TrumpetPushData) pushData, popSource);
        activity.finish();
        break;
      default:
        if (pushData instanceof TrumpetPushData) {
          handleClick((TrumpetPushData) pushData);
        } else {
          finishAndGoHome();
        }
        break;
    }
  }

  public void handleBackPressed() {
    clicked = true;
    reportClose((TrumpetPushData) pushData, popSource);
  }

  public void handleFinish() {
    if (!clicked) {
      reportClose((TrumpetPushData) pushData, popSource);
    }
  }

  /**
   * The type is matched against PushTarget enum names. Only the url and topic routes call
   * TrumpetReporter.reportPushAction. Every route then logs the click, reports the push and
   * finishes; clicked is already true, so finish logs no close.
   */
  private void handleClick(TrumpetPushData bean) {
    if (bean == null) {
      return;
    }
    String type = bean.getType();
    String url = bean.getKey();
    if (PushTypes.PushTarget.url.name().equals(type)) {
      String title = "";
      String referrer = "";
      NavigationUtils.openUgcWebView(activity, url, title,
              referrer, true, "push");
      TrumpetReporter.reportPushAction(bean.getItemId(), bean.getRecoId());
    } else if (PushTypes.PushTarget.video_detail.name().equals(type)) {
      // When the fetched video is available, it goes to EntranceActivity as JSON together with the
      // push data and ids. Otherwise the video is opened by its key alone.
      if (videoDetail != null) {
        videoDetail.setRecoId(bean.getRecoId());
        videoDetail.setShareChannel("push");
        Intent intent = new Intent(activity, EntranceActivity.class);
        intent.setAction("com.uc.vmlite.push.action.INVOKE");
        intent.putExtra("msg_content", pushData);
        intent.putExtra("trumpet_item_id", String.valueOf(bean.getItemId()));
        intent.putExtra("trumpet_reco_id", bean.getRecoId());
        intent.putExtra("msg_video_info", new Gson().toJson(videoDetail));
        activity.startActivity(intent);
      } else {
        VideoDetailLauncher.launchById(url, "push");
      }
    } else if (PushTypes.PushTarget.topic_detail.name().equals(type)) {
      NavigationUtils.openTopic(activity, url, "push");
      TrumpetReporter.reportPushAction(bean.getItemId(), bean.getRecoId());
    } else {
      DeepLink.openByType(activity, type, url, "push");
    }
    reportClick((TrumpetPushData) pushData, popSource);
    reportPush(bean);
    activity.finish();
  }

  /**
   * Runs only for video_detail popups and fetches asynchronously. Errors are ignored, so a click
   * then falls back to launching by id.
   */
  private void loadVideoDetail(final TrumpetPushData bean) {
    if (!PushTypes.PushTarget.video_detail.name().equals(bean.getType())) {
      return;
    }
    VideoInfoRequest.fetchVideoInfo(bean.getKey(), new Callback2() {
      @Override
      public void onSuccess(Result result) {
        // The identity check discards a response that arrives after a replacement intent has bound
        // different data.
        if (result == null || result.data == null || pushData != bean) {
          return;
        }
        videoDetail = (UGCVideo) result.data;
      }

      @Override
      public void onError(Exception e) {

      }
    }).execute();
  }

  private void reportPush(AbsPushData bean) {
    if (bean == null) {
      return;
    }
    // Keys and values alternate; a missing extra_info is sent as an empty string.
    Object[] values = new Object[] {
            "bizType", bean.getBizType(),
            "refer", bean.getSource(),
            "batch_id", bean.getBatchId(),
            "biz_id", bean.getBizId(),
            "extra_info", StringUtils.isEmpty(bean.getExtraInfo()) ? "" : bean.getExtraInfo(),
    };
    AppLaunchTracker.open(11, values);
  }

  private void reportShow(TrumpetPushData pushBean, String popSource) {
    if (pushBean == null) {
      return;
    }
    // Empty extra_info, batch_id and biz_id values are sent as empty strings, and time_stamp is in
    // milliseconds.
    Analytics.getInstance().logEvent("show_popup",
            "id", pushBean.getId(),
            "type", pushBean.getType(),
            "push_refer", pushBean.getSource(),
            "extra_info", StringUtils.isEmpty(pushBean.getExtraInfo()) ? "" : pushBean.getExtraInfo(),
            "batch_id", StringUtils.isEmpty(pushBean.getBatchId()) ? "" : pushBean.getBatchId(),
            "biz_id", StringUtils.isEmpty(pushBean.getBizId()) ? "" : pushBean.getBizId(),
            "pop_source", popSource,
            "time_stamp", System.currentTimeMillis(),
            "ab", pushBean.getAbTag()
    );
    PushReporter.reportPopupShow(pushBean, "DATA", "CONTENT");
  }

  private void reportReplace(TrumpetPushData pushBean, String popSource) {
    if (pushBean == null) {
      return;
    }
    // Unlike show, close and click, a replace is logged only to Analytics and not to PushReporter.
    Analytics.getInstance().logEvent("replace_popup",
            "id", pushBean.getId(),
            "type", pushBean.getType(),
            "push_refer", pushBean.getSource(),
            "extra_info", StringUtils.isEmpty(pushBean.getExtraInfo()) ? "" : pushBean.getExtraInfo(),
            "batch_id", StringUtils.isEmpty(pushBean.getBatchId()) ? "" : pushBean.getBatchId(),
            "biz_id", StringUtils.isEmpty(pushBean.getBizId()) ? "" : pushBean.getBizId(),
            "pop_source", popSource,
            "time_stamp", System.currentTimeMillis(),
            "ab", pushBean.getAbTag()
    );
  }

  private void reportClose(TrumpetPushData pushBean, String popSource) {
    if (pushBean == null) {
      return;
    }
    Analytics.getInstance().logEvent("close_popup",
            "id", pushBean.getId(),
            "type", pushBean.getType(),
            "push_refer", pushBean.getSource(),
            "extra_info", StringUtils.isEmpty(pushBean.getExtraInfo()) ? "" : pushBean.getExtraInfo(),
            "batch_id", StringUtils.isEmpty(pushBean.getBatchId()) ? "" : pushBean.getBatchId(),
            "biz_id", StringUtils.isEmpty(pushBean.getBizId()) ? "" : pushBean.getBizId(),
            "pop_source", popSource,
            "time_stamp", System.currentTimeMillis(),
            "ab", pushBean.getAbTag()
    );
    PushReporter.reportPopupRemove(pushBean, "DATA", "CONTENT");
  }

  private void reportClick(TrumpetPushData pushBean, String popSource) {
    if (pushBean == null) {
      return;
    }
    Analytics.getInstance().logEvent("click_popup",
            "id", pushBean.getId(),
            "type", pushBean.getType(),
            "push_refer", pushBean.getSource(),
            "extra_info", StringUtils.isEmpty(pushBean.getExtraInfo()) ? "" : pushBean.getExtraInfo(),
            "batch_id", StringUtils.isEmpty(pushBean.getBatchId()) ? "" : pushBean.getBatchId(),
            "biz_id", StringUtils.isEmpty(pushBean.getBizId()) ? "" : pushBean.getBizId(),
            "pop_source", popSource,
            "time_stamp", System.currentTimeMillis(),
            "ab", pushBean.getAbTag()
    );
    PushReporter.reportPopupClick(pushBean, "DATA", "CONTENT");
  }

  /**
   * 算法上报，上报弹窗推荐ID
   */
  private void reportRecoItem(TrumpetPushData pushBean) {
    String itemIdAndPushId = "";
    if (pushBean != null) {
      // Joins the reco id and the item id with an underscore, for example reco id abc and item id
      // 42 give abc_42. The result always holds the underscore, so it is empty only when pushBean
      // is null.
      itemIdAndPushId = pushBean.getRecoId() + "_" + pushBean.getItemId();
    }
    if (!StringUtils.isEmpty(itemIdAndPushId)) {
      NetPushReporter.report(itemIdAndPushId, "0", "", "push");
    }
  }
}
