/*
 * Handles intents from which PermanentPushManager extracts a permanent push. It reports launch
 * source 19 and the click, stores the push as a new notice, and handles business type 991
 * specially. It then opens the landing or jumps through PushJumper. accepts and process share the
 * pushData field, so process calls accepts first to fill it.
 */
package com.uc.vmlite.manager.intent;

import android.content.Context;
import android.content.Intent;

import com.uc.base.net.NetPushReporter;
import com.uc.base.push.PushConstants;
import com.uc.base.push.PushJumper;
import com.uc.base.push.alive.AliveBarService;
import com.uc.base.push.bean.AbsPushData;
import com.uc.base.push.bean.PermanentPushData;
import com.uc.base.push.legacy.PushSender;
import com.uc.base.push.notice.NoticeManager;
import com.uc.base.push.permanent.PermanentPushManager;
import com.uc.base.push.permanent.PermanentPushStats;
import com.uc.vmlite.manager.AppLaunchTracker;
import com.elverix.base.util.CommonUtils;

public class PermanentPushIntentHandler extends AbstractIntentHandler {
    /**
     * Set by accepts on each call that has a non-empty action; null when no permanent push is
     * found.
     */
    private PermanentPushData pushData;

    PermanentPushIntentHandler(Context context) {
        super(context);
    }

    @Override
    boolean accepts(Intent intent) {
        if (intent == null || CommonUtils.isEmpty(intent.getAction())) {
            return false;
        }

        pushData = PermanentPushManager.getPermanentData(intent);
        return pushData != null;
    }

    @Override
    public int process(Intent intent) {
        // Runs the extraction that fills pushData; a null intent or empty action returns 0 and
        // passes the intent on.
        if (!accepts(intent)) {
            return 0b0;
        }

        if (pushData == null) {
            return 0b0;
        }

        reportPushEvent(pushData);
        PermanentPushStats.reportClick(pushData);

        persistPush(pushData);

        startAliveBar(pushData);

        if (!CommonUtils.isEmpty(pushData.getLanding())) {
            PushSender.send(getContext(), pushData.getLanding(), pushData);
        } else {
            PushJumper.jump(getContext(), pushData);
        }
        // Handled plus redirect, ending the chain.
        return 0b10001;
    }

    private void persistPush(AbsPushData pushData) {
        pushData.setStatus(PushConstants.STATUS_NEW);
        pushData.setEraseId(pushData.generateEraseId());
        NoticeManager.getInstance().saveNotice(pushData);
    }

    private void reportPushEvent(AbsPushData pushData) {
        AppLaunchTracker.open(19
                , "bizType"
                , pushData.getBizType()
                , "refer"
                , pushData.getSource()
                , "batch_id"
                , pushData.getBatchId()
                , "biz_id"
                , pushData.getBizId()
                , "extra_info"
                , CommonUtils.isEmpty(pushData.getExtraInfo()) ? "" : pushData.getExtraInfo()
        );
    }

    private void startAliveBar(PermanentPushData pushData) {
        // Only type 991 reports through NetPushReporter and hides the AliveBarService
        // notification; other types skip both steps.
        if (pushData.getBizType() == 991) {
            NetPushReporter.report();
            AliveBarService.hideNotification();
        }
    }
}
