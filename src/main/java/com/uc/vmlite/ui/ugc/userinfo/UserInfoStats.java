/*
 * Enter-type codes and static analytics helpers for user pages. trackAuthorEnter logs the viewer's
 * uid, the uploader's uid, the refer and the enter type, plus a status that marks whether viewers
 * are on their own page. trackLoginShow logs the enter type when the login view appears.
 */
package com.uc.vmlite.ui.ugc.userinfo;

import android.text.TextUtils;

import com.uc.vmlite.common.Analytics;
import com.uc.vmlite.ui.ugc.UgcFeedParser;

public class UserInfoStats {

    public static String TYPE_DEFAULT = "1";
    public static String TYPE_SHARE = "2";
    public static String TYPE_PUSH = "3";
    /** The drawer of the own page was opened by the avatar icon or by a slide. */
    public static String ENTER_TYPE_USER_ICON = "4";
    public static String ENTER_TYPE_SLIDE = "5";

    public static void trackAuthorEnter(String uploaderId, String refer, String type) {
        String currentId = UgcFeedParser.getCurrentUid();
        // Status is 2 when the uploader id equals the current uid, otherwise 1; TextUtils.equals
        // also counts two nulls as equal.
        Analytics.getInstance().logEvent("ugc_video", "action", "enter_author", "uid", currentId, "uploader_uid", uploaderId,
                "refer", refer, "status", TextUtils.equals(uploaderId, currentId) ? 2 : 1, "enter_type", type);
    }

    public static void trackLoginShow(String enterType) {
        Analytics.getInstance().logEvent("login_show", "enter_type", enterType);
    }
}
