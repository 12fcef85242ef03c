/*
 * Handles intents with an action whose notice_msg extra is an AbsPushData. It reports the launch
 * and the click and saves the push as a new notice. It then opens the landing through PushSender,
 * or else a target chosen by business type; openPushTarget is shared with PushIntentHandler.
 * Returning 0 lets the chain continue, and 0b10001 ends it with the redirect bit.
 */
package com.uc.vmlite.manager.intent;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.uc.base.push.PushConstants;
import com.uc.base.push.bean.AbsPushData;
import com.uc.base.push.bean.CommonPushData;
import com.uc.base.push.legacy.PushSender;
import com.uc.base.push.notice.NoticeManager;
import com.uc.base.push.notice.NoticeReport;
import com.uc.vmlite.manager.AppLaunchTracker;
import com.uc.vmlite.manager.NavigationUtils;
import com.uc.vmlite.manager.user.LoginHelper;
import com.uc.vmlite.ui.ugc.videodetail.outimpl.VideoDetailLauncher;
import com.uc.vmlite.utils.StringUtils;

public class NoticeMsgIntentHandler extends AbstractIntentHandler {
    public NoticeMsgIntentHandler(Context context) {
        super(context);
    }

    @Override
    boolean accepts(Intent intent) {
        return false;
    }

    @Override
    public int process(Intent intent) {
        if (intent == null) {
            return 0b0;
        }

        if (TextUtils.isEmpty(intent.getAction())) {
            return 0b0;
        }

        AbsPushData pushData = null;
        // A failure while reading the extra is printed and treated as no push data, which returns
        // 0.
        try {
            Object obj = intent.getSerializableExtra("notice_msg");
            if (obj instanceof AbsPushData) {
                pushData = (AbsPushData) obj;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!(pushData instanceof AbsPushData)) {
            return 0b0;
        }

        // Reporting and saving happen before the login check, so a push later stopped for login is
        // still counted and stored.
        reportPushReceived(pushData);
        NoticeReport.reportClick(pushData, false);

        persistPush(pushData);

        // For the business types in isCommonType, a logged-out user gets 0, passing the intent to
        // later handlers; other types navigate without login.
        if (isCommonType(pushData) && !LoginHelper.isLoggedIn()) {
            return 0b0;
        }

        if (!StringUtils.isEmpty(pushData.getLanding())) {
            PushSender.send(getContext(), pushData.getLanding(), pushData);
        } else {
            openPushTarget(getContext(), pushData);
        }

        return 0b10001;
    }

    /**
     * Types 1, 14, 20, 21, 22 and 23 need login. Type 11, which openPushTarget also opens as a
     * video, does not.
     */
    private boolean isCommonType(AbsPushData pushData) {
        int bizType = pushData.getBizType();

        switch (bizType) {
            case 1:
            case 14:
            case 20:
            case 21:
            case 22:
            case 23:
                return true;
            default:
                return false;
        }
    }

    /**
     * Marks the push new and gives it a freshly generated erase id before NoticeManager saves it.
     */
    private void persistPush(AbsPushData pushData) {
        pushData.setStatus(PushConstants.STATUS_NEW);
        pushData.setEraseId(pushData.generateEraseId());
        NoticeManager.getInstance().saveNotice(pushData);
    }

    /**
     * Business types 1 and 11 must be CommonPushData or the cast throws; an empty vid opens
     * nothing.
     */
    static void openPushTarget(Context context, AbsPushData pushData) {
        if (pushData.getBizType() == 1
                || pushData.getBizType() == 11) {
            CommonPushData commonPushData = (CommonPushData) pushData;
            if (!StringUtils.isEmpty(commonPushData.getVid())) {
                VideoDetailLauncher.launchById(commonPushData.getVid(), "notice");
            }
        } else {
            openPushByType(context, pushData.getBizType());
        }
    }

    private static void openPushByType(Context context, int bizType) {
        // Types 7 and 23 open nothing, while unlisted types fall back to the IM page with argument
        // 0.
        switch (bizType) {
            case 7:
            case 23:
                break;
            case 14:
                NavigationUtils.openIm(context, 1, "push");
                break;
            case 20:
            case 22:
                NavigationUtils.openNoticeMessage(0, "push");
                break;
            case 21:
                NavigationUtils.openMeFollow(context, 1, "push");
                break;
            default:
                NavigationUtils.openIm(context, 0, "push");
                break;
        }
    }

    private void reportPushReceived(AbsPushData pushData) {
        // Launch source 2 with business type, source, batch id, biz id and extra info; empty extra
        // info is sent as an empty string.
        AppLaunchTracker.open(2
                , "bizType"
                , pushData.getBizType()
                , "refer"
                , pushData.getSource()
                , "batch_id"
                , pushData.getBatchId()
                , "biz_id"
                , pushData.getBizId()
                , "extra_info"
                , StringUtils.isEmpty(pushData.getExtraInfo()) ? "" : pushData.getExtraInfo()
        );
    }
}
