/*
 * Starts app screens, services and external apps from static helpers. Most helpers either build an
 * explicit Intent with extras and call startActivity, or name a path for Router.findRoute, add
 * string or param extras and call navigate. The four notice helpers first offer their Intent to
 * DeepLink.handle and start it themselves only when that returns false. The static lastClickTime
 * is the only shared state: isDoubleClick reads and updates it, and openVideoDetail checks it
 * before routing. Helpers that touch external apps, services or views catch exceptions and log or
 * print them instead of throwing to the caller.
 */
package com.uc.vmlite.manager;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import com.uc.base.net.model.NoticeMsg;
import com.uc.base.push.PushService;
import com.uc.base.router.DeepLink;
import com.uc.vmlite.entity.UGCUserDetail;
import com.uc.vmlite.entity.UserMsg;
import com.uc.vmlite.router.api.Router;
import com.uc.vmlite.router.api.dispatch.RouteParams;
import com.uc.vmlite.ui.MainActivity;
import com.uc.vmlite.ui.me.AboutUsActivity;
import com.uc.vmlite.ui.me.CommentSettingActivity;
import com.uc.vmlite.ui.me.Picture2Activity;
import com.uc.vmlite.ui.me.PrivacySettingActivity;
import com.uc.vmlite.ui.me.SettingsActivity;
import com.uc.vmlite.ui.me.notice.NoticeUserListActivity;
import com.uc.vmlite.ui.me.notice.comment.NoticeCommentActivity;
import com.uc.vmlite.ui.me.notice.follow.NoticeFollowerActivity;
import com.uc.vmlite.ui.me.notice.like.NoticeLikeActivity;
import com.uc.vmlite.ui.me.notice.system.NoticeSystemActivity;
import com.uc.vmlite.ui.me.notifications.NotificationSettingActivity;
import com.uc.vmlite.ui.me.profile.ProfileEditActivity;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.ui.ugc.download.DownloadEventReport;
import com.uc.vmlite.ui.ugc.follow.UGCMeFollowActivity;
import com.uc.vmlite.ui.ugc.im.service.ImServiceWrapper;
import com.uc.vmlite.ui.ugc.im.ui.main.IMActivity;
import com.uc.vmlite.ui.ugc.im.ui.stranger.StrangerListActivity;
import com.uc.vmlite.ui.ugc.topic.UGCWebViewActivity;
import com.uc.vmlite.ui.ugc.topic.TopicNavigator;
import com.uc.vmlite.ui.ugc.videodetail.outimpl.SingleItemDataSource;
import com.uc.vmlite.utils.DeviceUtils;
import com.uc.vmlite.utils.LogUtils.Logger;

import java.io.Serializable;

public class NavigationUtils {

    /**
     * Time in epoch milliseconds of the last call that isDoubleClick accepted; it starts at 0, so
     * the first call is always accepted.
     */
    private static long lastClickTime;

    /**
     * Returns true when less than 800 ms have passed since the last accepted call. The time is
     * stored only when it returns false, so a burst of taps is measured against the first accepted
     * one. Example: accepted at 1000, a tap at 1500 gives 500 and returns true, and a tap at 1900
     * gives 900, returns false and stores 1900.
     */
    public static boolean isDoubleClick() {
        long currentTimeMillis = System.currentTimeMillis();
        long elapsed = currentTimeMillis - lastClickTime;
        if (elapsed < 800) {
            return true;
        }
        lastClickTime = currentTimeMillis;
        return false;
    }

    public static void openSettings(Context context, boolean hasNewVersion) {
        Intent intent = new Intent(context, SettingsActivity.class);
        intent.putExtra("has_new_version", hasNewVersion);
        context.startActivity(intent);
    }

    /**
     * Opens the group in the installed app when DeviceUtils reports the package as installed,
     * otherwise at the web address in a browser. Returns "app" or "browser" for the path tried,
     * even if startActivity then throws. It returns the empty string only if the install check
     * itself throws.
     */
    public static String openFacebookGroup(Context context) {
        Intent intent;
        String openType = "";
        try {
            boolean fbInstalled = DeviceUtils.isAppInstalled(context,"com.facebook.katana");
            if (fbInstalled) {
                openType = "app";
                intent = new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("fb://group/100000000000000"));
            } else {
                openType = "browser";
                intent = new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://www.facebook.com/groups/100000000000000/"));
            }
            // A failure here, such as no activity handling the URI, is only logged, and the open
            // type chosen above is still returned.
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.error("NavigationUtils", e, "", new Object[0]);
        }
        return openType;
    }

    public static void openNotificationSettings(Context context) {
        Intent intent = new Intent(context, NotificationSettingActivity.class);
        context.startActivity(intent);
    }

    public static void openAboutUs(Context context) {
        Intent intent = new Intent(context, AboutUsActivity.class);
        context.startActivity(intent);
    }

    public static void openPrivacySettings(Context context) {
        Intent intent = new Intent(context, PrivacySettingActivity.class);
        context.startActivity(intent);
    }

    public static void openCommentSettings(Context context) {
        Intent intent = new Intent(context, CommentSettingActivity.class);
        context.startActivity(intent);
    }

    /**
     * 跳到 GooglePlay 页面
     */
    public static void openMarketPage(Context context) {
        // setPackage limits the view intent to the Play Store app, so no other market handler is
        // offered. If that app is missing, startActivity throws and the exception is only printed.
        try {
            Intent googlePlayIntent = new Intent(Intent.ACTION_VIEW);
            googlePlayIntent.setPackage("com.android.vending");
            // The details URI is built from this app's own package name, so it opens the listing
            // of whichever build is running.
            googlePlayIntent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
            context.startActivity(googlePlayIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The source string travels to the service as the "source" extra. A startService failure is
     * logged under the "PushService" tag and not rethrown.
     */
    public static void startPushService(Context context, String source) {
        try {
            Intent intent = new Intent(context, PushService.class);
            intent.putExtra("source", source);
            context.startService(intent);
        } catch (Exception e) {
            Logger.error("PushService", "startPushService error", e, new Object[0]);
        }
    }

    public static void startImService(Context context) {
        try {
            Intent intent = new Intent(context, ImServiceWrapper.class);
            context.startService(intent);
        } catch (Exception e) {
            Logger.error("IMService", "startIMService error", e, new Object[0]);
        }
    }

    public static void openMeFollow(Context context,int index,String refer) {
        UGCMeFollowActivity.start(context, index,refer);
    }

    /**
     * Routed through Router, so no Context is needed; the tab index and refer become route extras.
     */
    public static void openNoticeMessage(int index, String refer) {
        Router.findRoute("/NoticeMessage")
                .withInt("tabIndex", index)
                .withString("refer", refer)
                .navigate();
    }

    /**
     * A null message is ignored without starting anything. The user type and user list come from
     * the message.
     */
    public static void openNoticeUserList(Context context, UserMsg userMsg) {
        if (userMsg == null) {
            return;
        }
        Intent intent = new Intent(context, NoticeUserListActivity.class);
        intent.putExtra("type", userMsg.getMtype());
        // The list is put as a Serializable extra, so the runtime list object must implement
        // Serializable or the cast throws.
        intent.putExtra("list_user", (Serializable) userMsg.getListUser());
        context.startActivity(intent);
    }

    /**
     * Builds the Intent but first hands it to DeepLink.handle with the caller's handler, and
     * starts the activity directly only when DeepLink.handle returns false. openNoticeComment,
     * openNoticeFollower and openNoticeLike follow the same steps with their own activity.
     */
    public static void openNoticeSystem(Context context, String refer, int index, DeepLink.JumpHandler handler) {
        Bundle bundle = new Bundle();
        bundle.putString("refer", refer);
        bundle.putInt("mtype", index);
        Intent intent = new Intent(context, NoticeSystemActivity.class);
        intent.putExtras(bundle);
        if (!DeepLink.handle(context, handler, intent)) {
            context.startActivity(intent);
        }
    }

    /**
     * Same flow as the UserMsg overload, but the type comes from getBizType and the list from
     * getUser.
     */
    public static void openNoticeUserList(Context context, NoticeMsg noticeMsg) {
        if (noticeMsg == null) {
            return;
        }
        Intent intent = new Intent(context, NoticeUserListActivity.class);
        intent.putExtra("type", noticeMsg.getBizType());
        intent.putExtra("list_user", (Serializable) noticeMsg.getUser());
        context.startActivity(intent);
    }

    public static void openNoticeComment(Context context, String refer, int index, DeepLink.JumpHandler handler) {
        Bundle bundle = new Bundle();
        bundle.putString("refer", refer);
        bundle.putInt("mtype", index);
        // Only the comment notice adds the "class" extra, set to "comment", on top of refer and
        // mtype.
        bundle.putString("class", "comment");
        Intent intent = new Intent(context, NoticeCommentActivity.class);
        intent.putExtras(bundle);
        if (!DeepLink.handle(context, handler, intent)) {
            context.startActivity(intent);
        }
    }

    public static void openUserInfo(Context context, String id, String refer) {
        Router.findRoute("/UserInfo").withString("user_id", id)
                .withString("refer", refer).withAnimation().navigate();
    }

    public static void openChat(String id, String refer) {
        Router.findRoute("/Chat")
                .withString("userid", id)
                .withString("refer", refer)
                .navigate();
    }

    public static void openStrangerList(Context context) {
        Intent intent = new Intent(context, StrangerListActivity.class);
        context.startActivity(intent);
    }

    /**
     * Unlike the three-argument overload, this one also puts the already loaded profile into the
     * route extras under "user", next to user_id and refer.
     */
    public static void openUserInfo(Context context, String id, UGCUserDetail profile, String refer) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("user", profile);
        Router.findRoute("/UserInfo")
                .putExtras(bundle)
                .withString("user_id", id)
                .withString("refer", refer)
                .withAnimation().navigate();
    }

    /**
     * Passes the image URL together with the source view's scale type and on-screen rectangle. Any
     * exception, such as from a null view, is printed and nothing opens.
     */
    public static void openPicture(Context context, String url, ImageView imageView) {
        try {
            Intent intent = new Intent(context, Picture2Activity.class);
            intent.putExtra("image_url", url);
            ImageView.ScaleType scaleType = imageView.getScaleType();
            intent.putExtra("image_scale", scaleType);
            Rect rect = new Rect();
            // getGlobalVisibleRect fills the rectangle with the visible part of the view in window
            // coordinates, which is the part handed over as "image_rect".
            imageView.getGlobalVisibleRect(rect);
            intent.putExtra("image_rect", rect);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openProfileEdit(Context context) {
        ProfileEditActivity.start(context);
    }

    /**
     * Exceptions from TopicNavigator are printed, not thrown, so the caller cannot tell whether a
     * topic opened.
     */
    public static void openTopic(Context context, String topicId, String refer) {
        try {
            TopicNavigator.openTopicById(context, topicId, refer);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void openIm(Context context, int from, String refer) {
        Bundle bundle = new Bundle();
        bundle.putString("refer", refer);
        Intent intent = new Intent(context, IMActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void openUgcWebView(Context context, String url, String webId, String title, boolean showShare, String refer) {
        try {
            UGCWebViewActivity.start(context, url, webId, title, showShare, refer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each shorter overload fills the missing arguments with "", false or null and ends in the
     * six-argument overload below.
     */
    public static void openVideoDetail(UGCVideo video, String refer) {
        openVideoDetail(video, "", refer, false, null);
    }

    public static void openVideoDetail(UGCVideo video, String userId, String refer) {
        openVideoDetail(video, "", userId, refer, false, null);
    }

    public static void openVideoDetail(UGCVideo video, String refer, boolean autoScroll) {
        openVideoDetail(video, "", refer, autoScroll, null);
    }

    public static void openVideoDetail(UGCVideo video, String refer, boolean autoScroll, String categoryDatamode) {
        openVideoDetail(video, "", refer, autoScroll, categoryDatamode);
    }

    public static void openVideoDetail(UGCVideo video, String openPage, String refer, boolean autoScroll, String categoryDatamode) {
        openVideoDetail(video, openPage, "", refer, autoScroll, categoryDatamode);
    }

    /**
     * Nothing happens when video is null, when refer is null or empty, or when isDoubleClick
     * reports a repeat tap. Otherwise the video is wrapped in a SingleItemDataSource and routed to
     * "/VideoDetail" with refer and animation.
     */
    public static void openVideoDetail(UGCVideo video, String openPage, String uid, String refer, boolean autoScroll, String categoryDatamode) {
        if (video == null || TextUtils.isEmpty(refer)) {
            return;
        }
        // Checked after the argument test, so a call rejected for a missing refer does not update
        // lastClickTime.
        if (isDoubleClick()) {
            return;
        }
        // The detail screen receives the video through the route params object under
        // "data_source", not as an Intent extra.
        SingleItemDataSource dataSource = new SingleItemDataSource(video);
        RouteParams params = RouteParams
                .create()
                .put("data_source", dataSource);
        Router.findRoute("/VideoDetail")
                .withParams(params)
                .withString("refer", refer)
                .withAnimation()
                .navigate();
    }

    public static void openHashtag(String from, String id, String title, String requestFrom) {
        Router.findRoute("/hashtag")
                .withString("id", id)
                .withString("title", title)
                .withString("refer", from)
                .withString("request_from", requestFrom)
                .withAnimation()
                .navigate();

    }

    public static void openSearch() {
        Router.findRoute("/search")
                .withAnimation()
                .navigate();
    }

    public static void openLaunchApp(Context context) {
        try {
            // The launch intent is looked up by the fixed package name through the PackageManager.
            // Any failure to start it is logged under the "SignIn" tag.
            Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.uc.vmlite");
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.error("SignIn","error open MainActivity",e);
        }
    }

    public static void openWaStatusList(String from) {
        Router.findRoute("/WaStatusList")
                .withString("refer", from)
                .navigate();
    }

    public static void openOfflineVideo(String source) {
        Router.findRoute("/OfflineVideo")
                .withString("refer", source)
                .navigate();
    }

    public static void openFbStatus(){
        Router.findRoute("/FbStatus")
                .navigate();
    }

    public static void openInsStatus(){
        Router.findRoute("/InsStatus")
                .navigate();
    }

    public static void openMyDownload(String from) {
        // The download entrance click is reported before the route is resolved, so it is counted
        // even if navigation fails.
        DownloadEventReport.clickDownloadEntrance();
        Router.findRoute("/MyDownload")
                .withString("refer", from)
                .navigate();
    }

    /**
     * Any exception from starting the activity is discarded without logging.
     */
    public static void openMainActivity(Context context) {
        try {
            Intent intent = new Intent(context,MainActivity.class);
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }

    public static void openNoticeFollower(Context context, String refer, int index, DeepLink.JumpHandler handler) {
        Bundle bundle = new Bundle();
        bundle.putString("refer", refer);
        bundle.putInt("mtype", index);
        Intent intent = new Intent(context, NoticeFollowerActivity.class);
        intent.putExtras(bundle);
        if (!DeepLink.handle(context, handler, intent)) {
            context.startActivity(intent);
        }
    }

    public static void openNoticeLike(Context context, String refer, int index, DeepLink.JumpHandler handler) {
        Bundle bundle = new Bundle();
        bundle.putString("refer", refer);
        bundle.putInt("mtype", index);
        Intent intent = new Intent(context, NoticeLikeActivity.class);
        intent.putExtras(bundle);
        if (!DeepLink.handle(context, handler, intent)) {
            context.startActivity(intent);
        }
    }

    public static void openContentShield() {
        Router.findRoute("/ContentShield")
                .navigate();
    }
}
