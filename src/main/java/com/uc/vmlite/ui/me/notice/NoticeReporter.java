/*
 * Logs one ugc_notice analytics event for a batch of shown notices, with the producers' uids, the
 * refer label, a type name and the current user's uid. The notification type comes from the first
 * notice only, mapped through bizTypeName.
 */
package com.uc.vmlite.ui.me.notice;

import com.uc.base.net.model.NoticeMsg;
import com.uc.vmlite.common.Analytics;
import com.uc.vmlite.entity.User;
import com.uc.vmlite.manager.user.LoginHelper;
import com.elverix.base.util.CommonUtils;

import java.util.List;

/**
 * 站内信埋点
 */
public class NoticeReporter {

    /**
     * 将多条通知的用户uid用逗号拼接后合并为一次上报。
     */
    public static void reportNoticeShow(List<NoticeMsg> notices, String refer) {
        // Returns without logging when CommonUtils.isEmpty reports the list empty.
        if (CommonUtils.isEmpty(notices)) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        for (NoticeMsg notice : notices) {
            List<User> users = notice.getUser();
            for (User user : users) {
                builder.append(user.getUid());
                builder.append(",");
            }
        }
        String uids = builder.toString();
        // Every uid is followed by a comma, so the last comma is trimmed: two users give "u1,u2",
        // not "u1,u2,".
        if (uids.endsWith(",")) {
            uids = uids.substring(0, uids.length() - 1);
        }
        String notificationType = bizTypeName(notices.get(0).getBizType());
        Analytics.getInstance().logEvent("ugc_notice",
                "action", "notice_item_show",
                "producer_uids", uids,
                "refer", refer,
                "notification_type", notificationType,
                "uid", LoginHelper.getUid());

    }

    /**
     * Types 3 and 4 both report as comment, and any value other than 2, 3, 4, 5 or 7 reports as
     * unKnown.
     */
    private static String bizTypeName(int bizType) {
        String result = "";
        switch (bizType) {
            case 2:
                result = "like";
                break;
            case 3:
            case 4:
                result = "comment";
                break;
            case 5:
                result = "follower";
                break;
            case 7:
                result = "message";
                break;
            default:
                result = "unKnown";
                break;
        }
        return result;
    }
}
