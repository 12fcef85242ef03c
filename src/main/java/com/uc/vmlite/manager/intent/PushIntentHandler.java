/*
 * Handles the app's push action by wrapping the intent extras as an FCM push and reporting the
 * click. It parses the body into a PushCacheRecord whose type picks the handling. Common pushes
 * are saved as notices and opened after a login check, and trumpet pushes are cached and routed by
 * landing or target type. Any other type goes to PushSender with the raw record content. process
 * returns handled plus redirect for every matching action, whether or not a record was parsed.
 */
package com.uc.vmlite.manager.intent;

import android.content.Context;
import android.content.Intent;

import com.uc.base.push.PushConstants;
import com.uc.base.push.PushTypes;
import com.uc.base.push.PushUtils;
import com.uc.base.push.bean.AbsPushData;
import com.uc.base.push.bean.CommonPushData;
import com.uc.base.push.bean.TrumpetPushData;
import com.uc.base.push.gcm.GcmReporter;
import com.uc.base.push.gcm.fcm.FcmPayloadData;
import com.uc.base.push.gcm.fcm.FcmPushData;
import com.uc.base.push.legacy.PushSender;
import com.uc.base.push.notice.NoticeManager;
import com.uc.base.push.notice.NoticeReport;
import com.uc.base.push.provider.CacheTable;
import com.uc.base.push.provider.cache.PushCacheRecord;
import com.uc.base.push.trumpet.TrumpetReporter;
import com.uc.base.router.DeepLink;
import com.uc.vmlite.manager.AppLaunchTracker;
import com.uc.vmlite.manager.NavigationUtils;
import com.uc.vmlite.manager.user.LoginHelper;
import com.uc.vmlite.ui.ugc.videodetail.outimpl.VideoDetailLauncher;
import com.uc.vmlite.utils.StringUtils;

public class PushIntentHandler extends AbstractIntentHandler {

    /**
     * Cache table of PushCacheRecord rows; trumpet pushes are inserted here before being opened.
     */
    private CacheTable pushCache;

    PushIntentHandler(Context context) {
        super(context);
        pushCache = new CacheTable(PushCacheRecord.class);
    }

    @Override
    boolean accepts(Intent intent) {
        return false;
    }

    @Override
    public int process(Intent intent) {
        if (intent == null
                || StringUtils
                .isEmpty(intent.getAction())
                || !intent.getAction()
                .equals("com.uc.vmlite.intent.action.push")) {
            return 0b0;
        }

        FcmPushData fcmPushData = null;
        // Without extras the push has no payload, while with extras the payload is built from the
        // bundle; both use the same third argument 1.
        if (intent.getExtras() == null) {
            fcmPushData = new FcmPushData(null, null, 1);
        }

        if (intent.getExtras() != null) {
            FcmPayloadData fcmPayloadData = FcmPayloadData.fromBundle(intent.getExtras());
            fcmPushData = new FcmPushData(fcmPayloadData, null, 1);
        }

        handlePushMessage(fcmPushData);
        return 0b10001;
    }

    private void handlePushMessage(FcmPushData pushData) {
        GcmReporter.reportPushClick(pushData);

        // The payload's extra info is passed along, or an empty string when there is no payload; a
        // null record ends handling without navigation.
        PushCacheRecord record = PushUtils.parsePushData(pushData.getBody(),
                pushData.getData() != null ? pushData.getData().getExtraInfo() : "");

        if (record != null) {
            handleCacheRecord(record);
        }
    }

    private void handleCacheRecord(PushCacheRecord record) {
        CommonPushData commonData;
        int type = record.getType();

        // Types 1, 14 and 20 to 23 take the same common-push path, and 9 and 10 take the trumpet
        // path.
        switch (type) {
            case 1:
            case 14:
                commonData = new CommonPushData();
                handlePushData(commonData, record);
                break;
            case 20:
            case 21:
            case 22:
            case 23:
                commonData = new CommonPushData();
                handlePushData(commonData, record);
                break;
            case 9:
            case 10:
                TrumpetPushData trumpetData = new TrumpetPushData();
                // The status is set on the record before loading so the trumpet data copies it;
                // the erase id and fcm source are set before the row is cached.
                record.setStatus(PushConstants.STATUS_NEW);
                trumpetData.loadCache(record);
                trumpetData.setEraseId(trumpetData.generateEraseId());
                trumpetData.setSource("fcm");
                pushCache.insert(trumpetData.toCache());
                // A trumpet with a landing opens it, and one without is routed by type and key;
                // the click is reported afterwards either way.
                if (!StringUtils.isEmpty(trumpetData.getLanding())) {
                    handleTrumpetPush(trumpetData);
                } else {
                    handleTrumpetClick(trumpetData);
                }
                TrumpetReporter.reportClick(trumpetData, true);
                break;
            default:
                // Unrecognized types send the raw record content with no push data object.
                PushSender.send(getContext(), record.getContent(), null, true);
                break;
        }
    }

    private void handlePushData(AbsPushData pushData, PushCacheRecord record) {
        pushData.loadCache(record);

        // Overrides whatever status the record carried, so the notice is saved as new.
        pushData.setStatus(PushConstants.STATUS_NEW);
        pushData.setEraseId(pushData.generateEraseId());

        NoticeManager.getInstance().saveNotice(pushData);
        reportPushStats(pushData);

        NoticeReport.reportClick(pushData, true);

        // Saving, the launch report and the click report all happen before this check. A
        // logged-out user only skips navigation, and process still returns 0b10001.
        if (!LoginHelper.isLoggedIn()) {
            return;
        }

        if (!StringUtils.isEmpty(pushData.getLanding())) {
            PushSender.send(getContext(), pushData.getLanding(), pushData);
        } else {
            NoticeMsgIntentHandler.openPushTarget(getContext(), pushData);
        }
    }

    private void handleTrumpetPush(TrumpetPushData trumpetData) {
        PushSender.send(getContext(), trumpetData.getLanding(), trumpetData);
        // Unlike handleTrumpetClick, this landing path does not call reportPushStats.
        PushIntentHandler2.reportClickForType(trumpetData.getLanding(), trumpetData);
    }

    private void handleTrumpetClick(TrumpetPushData trumpetData) {
        int bizType = trumpetData.getBizType();
        String type = trumpetData.getType();
        String key = trumpetData.getKey();

        // Business type 10 opens the IM page before the target type is considered. Otherwise type
        // is compared with PushTarget enum names; for example, type video_detail with key 42
        // launches video 42 with origin push. Unmatched types become deep-link names with the key
        // as id.
        if (10 == bizType) {
            NavigationUtils.openIm(getContext(), 1, "push");
        } else if (PushTypes.PushTarget.url.name().equals(type)) {
            NavigationUtils.openUgcWebView(getContext(), key, "", "", true, "push");
        } else if (PushTypes.PushTarget.video_detail.name().equals(type)) {
            VideoDetailLauncher.launchById(key, "push");
        } else if (PushTypes.PushTarget.topic_detail.name().equals(type)) {
            NavigationUtils.openTopic(getContext(), key, "push");
        } else {
            DeepLink.openDeepLinkWithParams(getContext(), type, key, "push", null);
        }

        reportPushStats(trumpetData);
        TrumpetReporter.reportFcmPushAction(trumpetData.getItemId(), trumpetData.getRecoId());
    }

    private void reportPushStats(AbsPushData pushData) {
        // Launch source 9, with the same fields the other push handlers report.
        AppLaunchTracker.open(9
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
