/*
 * Turns a finished FCM push into the app's legacy push handling. The body and extraInfo are parsed
 * into a PushCacheRecord, whose type selects one of three paths: trumpet data is dispatched and
 * may be shown at once; permanent data goes to PermanentPushManager; anything else is reported and
 * shown as a popup unless settings mark it unread. PushTask.complete calls route, and every call
 * refreshes the badge.
 */
package com.uc.base.push.legacy;

import com.uc.base.push.PushConstants;
import com.uc.base.push.PushTypes;
import com.uc.base.push.PushUtils;
import com.uc.base.push.TrumpetPushDispatcher;
import com.uc.base.push.bean.AbsPushData;
import com.uc.base.push.bean.CommonPushData;
import com.uc.base.push.bean.PermanentPushData;
import com.uc.base.push.bean.TrumpetPushData;
import com.uc.base.push.permanent.PermanentPushManager;
import com.uc.base.push.gcm.fcm.FcmPushData;
import com.uc.base.push.notice.NoticeReport;
import com.uc.base.push.popup.PopupReceiver;
import com.uc.base.push.provider.cache.PushCacheRecord;
import com.uc.vmlite.common.AppConfig;
import com.uc.vmlite.common.AppContextProvider;
import com.uc.vmlite.m.request.VideoInfoRequest;
import com.uc.vmlite.network.BaseRequest;
import com.uc.vmlite.red.RedControl;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.utils.SwitchConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 根据推送内容、按照旧逻辑进行分发
 */
public class PushRouter {
    public void route(PushRequest request, PushHandler handler) {
        // The request's adapter must be an FcmPushData, or this cast throws ClassCastException.
        FcmPushData pushData = (FcmPushData) request.getAdapter();
        String cache = pushData.getBody();
        // Missing payload data yields "" for extra rather than null.
        String extra = pushData.getData() != null ? pushData.getData().getExtraInfo() : "";
        PushCacheRecord record = PushUtils.parsePushData(cache, extra);
        // A null record skips handling. Because Throwable is caught, a failure in any branch still
        // leaves the badge refresh below to run.
        if (record != null) {
            try {
                handleRecord(record);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        RedControl.refreshBadge(2, 6);
    }

    private void handleRecord(PushCacheRecord cacheRecord) {
        int type = cacheRecord.getType();
        switch (type) {
            case 66:
            case 9://trumpet
            case 10:
                TrumpetPushData trumpetData = new TrumpetPushData();
                trumpetData.loadCache(cacheRecord);
                // Status "delivered" and source "fcm" are set before the list is dispatched, so
                // the dispatcher sees them.
                trumpetData.setEraseId(trumpetData.generateEraseId());
                trumpetData.setStatus(PushConstants.STATUS_DELIVERED);
                trumpetData.setSource("fcm");
                List<TrumpetPushData> trumpetDataList = new ArrayList<>();
                trumpetDataList.add(trumpetData);
                TrumpetPushDispatcher.dispatch("fcm", trumpetDataList);
                // Runs after the dispatch, whether or not the data is shown.
                presentTrumpet(trumpetData);
                break;
            case 99://永久推送
            case 991:
                PermanentPushData permanentPushData = new PermanentPushData();
                permanentPushData.loadCache(cacheRecord);
                permanentPushData.setEraseId(permanentPushData.generateEraseId());
                permanentPushData.setStatus(PushConstants.STATUS_DELIVERED);
                permanentPushData.setSource("fcm");
                List<PermanentPushData> permanentDataList = new ArrayList<>();
                permanentDataList.add(permanentPushData);
                // Permanent data is only handed over here; no popup is shown on this path.
                PermanentPushManager.handlePulledList("fcm", permanentDataList);
                break;
            default:
                // Common data gets an erase id but no status or source here before present.
                CommonPushData commonPushData = new CommonPushData();
                commonPushData.loadCache(cacheRecord);
                commonPushData.setEraseId(commonPushData.generateEraseId());
                present(commonPushData);
        }
    }


    /**
     * The reach report is always sent first, so a push marked unread is reported both as reached
     * and as ignored.
     */
    private void present(AbsPushData data) {
        recordReceived(data);
        if (!handleUnread(data)) {
            PopupReceiver.sendNotify(AppContextProvider.getContext(), data, null);
        }
    }

    /**
     * For biz types 1, 20, 21, 22, 14 and 23, a config flag that defaults to true is read; when it
     * is false, the push counts as unread. Example: biz type 20 with "ntf_like_unread" false gives
     * isUnread true, reportIgnore runs and present shows no popup. Every other biz type returns
     * false.
     */
    private boolean handleUnread(AbsPushData data) {
        boolean isUnread = false;
        switch (data.getBizType()) {
            case 1://post
                isUnread = !AppConfig.getConfigBool("ntf_post", true);
                break;
            case 20://like
                isUnread = !AppConfig.getConfigBool("ntf_like_unread", true);
                break;
            case 21://follow
                isUnread = !AppConfig.getConfigBool("ntf_follow_unread", true);
                break;
            case 22://comment
                isUnread = !AppConfig.getConfigBool("ntf_comment_unread", true);
                break;
            case 14://message
                isUnread = !AppConfig.getConfigBool("ntf_message", true);
                break;
            case 23://others
                isUnread = !AppConfig.getConfigBool("ntf_other", true);
                break;
        }
        if (isUnread) {
            recordIgnored(data);
        }
        return isUnread;
    }

    private void recordIgnored(AbsPushData pushData) {
        NoticeReport.reportIgnore(pushData);
    }

    private void recordReceived(AbsPushData pushData) {
        NoticeReport.reportReach(pushData);
    }

    /**
     * Does nothing when the show-now switch is off or there is no app context.
     */
    private void presentTrumpet(TrumpetPushData pushData) {
        if (!SwitchConfig.isPushShowNowEnabled()) {
            return;
        }
        if (AppContextProvider.getContext() == null) {
            return;
        }
        // The data's type is compared with the enum constant's name, "video_detail".
        if (PushTypes.PushTarget.video_detail.name().equals(pushData.getType())) {
            openVideoDetail(pushData);
        } else {
            PopupReceiver.sendNotify(AppContextProvider.getContext(), pushData, null);
        }
    }

    /**
     * Fetches the video by the push key and notifies with it on success; on error nothing is
     * shown.
     */
    private void openVideoDetail(TrumpetPushData pushData) {
        VideoInfoRequest.fetchVideoInfo(pushData.getKey(), new BaseRequest.Callback2() {

            @Override
            public void onSuccess(BaseRequest.Result result) {
                UGCVideo ugcVideo = (UGCVideo) result.data;
                PopupReceiver.sendNotify(AppContextProvider.getContext(), pushData, ugcVideo);
            }

            @Override
            public void onError(Exception exception) {
            }
        }).execute();
    }
}
