/*
 * Builds and shows the system notification for a Trumpet push and records the outcome.
 * showPushNotification uses the push's own style, or derives one with buildPushStyle, and makes
 * sure the push has a tag. It then passes content and delete PendingIntents to
 * PushNotifier.showStyledPush. Its callback, onNotificationShown, acts only on a push still in the
 * delivered state: it reports the show, bumps the badge, marks the push read and saves it to the
 * notice list. buildPushStyle maps server style strings to layout names and sizes, and forces the
 * default show type for pushes that are already read.
 */
package com.uc.base.push.trumpet;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.uc.base.push.PushConstants;
import com.uc.base.push.PushNotifier;
import com.uc.base.push.PushTypes;
import com.uc.base.push.bean.TrumpetPushData;
import com.uc.base.push.legacy.permission.NotificationPermission;
import com.uc.base.push.notice.NoticeManager;
import com.uc.base.push.style.PushStyle;
import com.uc.vmlite.badge.BadgeUtils;
import com.uc.vmlite.common.Analytics;
import com.uc.vmlite.ui.EntranceActivity;
import com.uc.vmlite.ui.me.notice.NoticeNotifier;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.utils.DeviceUtils;
import com.uc.vmlite.utils.StringUtils;
import com.uc.vmlite.utils.TextFormatUtils;

/** trumpet push notification utils. */

public class TrumpetNotifier {

    public static void showPushNotification(Context ctx, TrumpetPushData push, UGCVideo ugcVideo) {
        final PushStyle pushStyle = push.getStyleInfo() != null ? push.getStyleInfo() : buildPushStyle(push);

        String tag = push.getTag();
        // A null or empty tag is replaced by the next id from NoticeNotifier; it is written back
        // onto the push so that later code sees the same value.
        String nextTag = StringUtils.isEmpty(tag) ? String.valueOf(NoticeNotifier.getInstance(ctx).nextNoticeId()) : tag;
        push.setTag(nextTag);

        PushNotifier.showStyledPush(ctx, push, pushStyle,
                buildContentIntent(ctx, push, ugcVideo),
                buildDeleteIntent(ctx, push),
                isImgSucc -> onNotificationShown(push, ctx, ugcVideo, isImgSucc));
    }

    private static void onNotificationShown(TrumpetPushData push, Context ctx, UGCVideo ugcVideo, boolean isImgSucc) {
        // Only a push in STATUS_DELIVERED is counted; it is then set to STATUS_READ before being
        // saved.
        if (push.getStatus() == PushConstants.STATUS_DELIVERED) {
            // isImgSucc is reported as img_succ. The notification flag is the permission state read when
            // this callback runs.
            TrumpetReporter.reportShow(push, isImgSucc, NotificationPermission.areNotificationsEnabled(ctx));
            TrumpetReporter.reportPushEvent(ugcVideo, push);
            // 更新Badge，未读消息+1
            BadgeUtils.addBadgeCount(1);
            // The status changes before saveNotice, so the stored notice is read, and
            // buildPushStyle will later give it the default show type.
            push.setStatus(PushConstants.STATUS_READ);
            // 更新消息列表
            NoticeManager.getInstance().saveNotice(push);
        }
    }

    /**
     * 根据 push 数据构建 PushStyle。<br/>
     */
    public static PushStyle buildPushStyle(TrumpetPushData p) {
        PushStyle style = new PushStyle();
        // nullToEmpty is needed because a switch on a null String throws NullPointerException;
        // unknown names map to customText.
        style.name = mapStyleName(TextFormatUtils.nullToEmpty(p.getStyle()));
        // Each numeric field is parsed with 0 as the default. showFloat is true for any non-zero
        // result, so "2" gives true and "0" gives false.
        style.showType = DeviceUtils.parseIntOrDefault(p.getShowType(), 0);
        style.showFloat = DeviceUtils.parseIntOrDefault(p.getShowFloat(), 0) != 0;
        style.showPos = DeviceUtils.parseIntOrDefault(p.getShowPos(), 0);
        style.pic = p.getPic();
        // Width and height are looked up from the raw style string, not from the mapped name.
        style.width = styleWidth(p.getStyle());
        style.height = styleHeight(p.getStyle());
        if (p.getStatus() == PushConstants.STATUS_READ) {
            style.showType = PushStyle.SHOW_TYPE_DEFAULT;
        }
        return style;
    }

    /**
     * 映射PushStyle name到Notification层的名字，自定义PushStyle的名称。
     */
    private static String mapStyleName(String name) {
        switch (name) {
            case "text":
                return "customText";

            case "singlepic":
                return "customSinglePic";

            case "middlepic":
                return "customMiddlePic";

            case "fullpic":
                return "customFullPic3";

            case "singlepictitle":
                return "customSinglePicTitle";

        }
        return "customText";
    }

    /**
     * The whole push travels as msg_content, together with its item and reco ids; the video is
     * added as Gson JSON only when present. The push id serves as the request code, and
     * FLAG_UPDATE_CURRENT replaces the extras of an existing intent with that code.
     */
    private static PendingIntent buildContentIntent(Context context, TrumpetPushData push, UGCVideo ugcVideo) {
        Intent launchIntent = new Intent(context.getApplicationContext(), EntranceActivity.class);
        launchIntent.setAction("com.uc.vmlite.push.action.INVOKE");
        launchIntent.putExtra("msg_content", push);
        launchIntent.putExtra("trumpet_item_id", String.valueOf(push.getItemId()));
        launchIntent.putExtra("trumpet_reco_id", push.getRecoId());
        if (ugcVideo != null) {
            launchIntent.putExtra("msg_video_info", new com.google.gson.Gson().toJson(ugcVideo));
        }

        PendingIntent contentIntent = null;
        try {
            contentIntent = PendingIntent.getActivity(context.getApplicationContext(), push.getId(), launchIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        } catch (Throwable e) {
            Analytics.getInstance().logEvent("trumpet_pendding_intent_crash", "info", e.getMessage());
        }
        return contentIntent;
    }

    /**
     * The delete broadcast is limited to this app's package and uses the same push id as the
     * content intent.
     */
    private static PendingIntent buildDeleteIntent(Context context, TrumpetPushData content) {
        Intent delIntent = new Intent("com.uc.vmlite.push.action.DELETE");
        delIntent.setPackage(context.getPackageName());
        delIntent.putExtra("msg_content", content);
        return PendingIntent.getBroadcast(context.getApplicationContext(), content.getId(), delIntent,
            PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * singlepic and singlepictitle give 86 by 64, fullpic 360 by 200, and middlepic 120 by 90. Any
     * other name, including null, gives 0 for width and height.
     */
    private static int styleWidth(String name) {
        int width = 0;
        if (PushTypes.DisplayStyle.singlepic.name().equals(name)) {
            width = 86;
        } else if (PushTypes.DisplayStyle.fullpic.name().equals(name)) {
            width = 360;
        } else if (PushTypes.DisplayStyle.middlepic.name().equals(name)) {
            width = 120;
        } else if (PushTypes.DisplayStyle.singlepictitle.name().equals(name)) {
            width = 86;
        }
        return width;
    }

    private static int styleHeight(String name) {
        int height = 0;
        if (PushTypes.DisplayStyle.singlepic.name().equals(name)) {
            height = 64;
        } else if (PushTypes.DisplayStyle.fullpic.name().equals(name)) {
            height = 200;
        } else if (PushTypes.DisplayStyle.middlepic.name().equals(name)) {
            height = 90;
        } else if (PushTypes.DisplayStyle.singlepictitle.name().equals(name)) {
            height = 64;
        }
        return height;
    }

}
