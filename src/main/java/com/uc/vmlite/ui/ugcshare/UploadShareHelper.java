/*
 * Offers a share sheet after an upload succeeds. One instance, made by init, registers an upload
 * listener. On success it takes the app's top activity, skips when there is none or when it is a
 * RecordMVActivity or VideoDetailActivity, and otherwise opens the sharing flow two seconds later
 * on the main thread.
 */
package com.uc.vmlite.ui.ugcshare;

import android.app.Activity;

import com.uc.vmlite.common.BaseApplication;
import com.uc.vmlite.mv.RecordMVActivity;
import com.uc.vmlite.share.ShareConfig;
import com.uc.vmlite.share.ShareHelper;
import com.uc.vmlite.share.ShareReport;
import com.uc.vmlite.share.ShareTypes;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.ui.ugc.Upload.Upload;
import com.uc.vmlite.ui.ugc.status.upload.UgcVideoInfo;
import com.uc.vmlite.ui.ugc.videodetail.VideoDetailActivity;
import com.elverix.base.app.AppContext;

public class UploadShareHelper {

  private static UploadShareHelper instance;

  private UploadShareHelper() {
    // Instance field initialisers run before this body, so uploadListener is already set when it
    // is added.
    Upload.addListener(uploadListener);
  }

  /**
   * Later calls return early, so the listener is registered once per process.
   */
  public static void init() {
    if (instance != null) {
      return;
    }

    instance = new UploadShareHelper();
  }

  private Upload.Listener uploadListener =
      new Upload.Listener() {
        @Override
        public void onSuccess(UgcVideoInfo task, UGCVideo video) {
          super.onSuccess(task, video);
          Activity activity = BaseApplication.getInstance().getTopActivity();
          if (activity == null) {
            return;
          }
          if (activity instanceof RecordMVActivity || activity instanceof VideoDetailActivity) {
            return;
          }

          scheduleShare(activity, task, video);
        }
      };

  private void scheduleShare(Activity activity, UgcVideoInfo info, UGCVideo video) {
    // A null task or video shares nothing.
    if (info == null || video == null) {
      return;
    }

    // The activity found when the upload succeeded is kept and used after the 2000ms delay, even
    // if another screen is on top by then.
    AppContext.getMainHandler().postDelayed(() -> shareVideo(activity, video), 2000);
  }

  /**
   * The share is built from the uploaded video: its id is the share value, its title is the
   * message, and the video object is attached.
   */
  private static void shareVideo(Activity activity, UGCVideo video) {
    // share

    ShareConfig shareConfig =
        ShareConfig.builder()
            .setShareType(ShareTypes.ShareContentType.ugc_video)
            .setShareFrom("ugc_upload_video")
            .setShareSource(ShareReport.postTop)
            .setShareValue(video.getId())
            .setShareMsg(video.getTitle())
            .setUgcVideo(video)
            .build();
    ShareHelper helper = new ShareHelper(activity, shareConfig);
    helper.showFileShareSheet(video, null);
  }
}
