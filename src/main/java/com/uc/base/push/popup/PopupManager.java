/*
 * Singleton that links popup triggers to showing a trumpet popup. Construction registers a
 * listener on the popup trigger service and a callback for activity resumes. A trigger asks
 * NoticeManager for a trumpet notice. PushNotifier shows it only if it lies within its show
 * window, DeviceUtils.shouldEnablePush returns false and the screen is not locked. After each
 * popup attempt the notice is marked STATUS_NEW and saved. Every resumed activity reschedules a
 * float-update broadcast.
 */
package com.uc.base.push.popup;

import android.app.Activity;

import com.uc.base.push.PushConstants;
import com.uc.base.push.PushNotifier;
import com.uc.base.push.bean.AbsPushData;
import com.uc.base.push.bean.TrumpetPushData;
import com.uc.base.push.notice.NoticeManager;
import com.uc.vmlite.common.AppContextProvider;
import com.uc.vmlite.service.ServiceRegistry;
import com.uc.vmlite.manager.ActivityLifecycleHub;
import com.uc.vmlite.utils.AlarmUtils;
import com.uc.vmlite.utils.DeviceUtils;
import com.uc.vmlite.utils.ScheduledTaskExecutor;

/**
 * 通知弹窗管理器
 */

public class PopupManager {
    private static volatile PopupManager instance;

    /**
     * Double-checked locking on a volatile field builds the instance once, so the listeners in the
     * constructor are registered only once.
     */
    public static PopupManager getInstance() {
        if (instance == null) {
            synchronized (PopupManager.class) {
                if (instance == null) {
                    instance = new PopupManager();
                }
            }
        }

        return instance;
    }

    private PopupManager() {
        PopupTrigger.TriggerListener  listener = this::onPushRequested;

        PopupTrigger trigger = ServiceRegistry.getPopupService();
        trigger.addListener(listener);

        ActivityLifecycleHub.ActivityCallback activityCallback = new ActivityLifecycleHub.ActivityCallback() {
            @Override
            public void onResumed(Activity activity) {
                PopupManager.this.onActivityResumed(activity);
            }

            @Override
            public void onPaused(Activity activity) {}
        };
        ActivityLifecycleHub.getInstance().addCallback(activityCallback);
    }

    private void onPushRequested(String source) {
        NoticeManager.getInstance().showTrumpet66((pushData) -> showIfEligible(source, pushData));
    }

    private void showIfEligible(String source, AbsPushData pushData) {
        if (pushData == null) {
            return;
        }
        // The cast assumes that NoticeManager delivers TrumpetPushData; any other type throws
        // ClassCastException.
        TrumpetPushData trumpet = (TrumpetPushData)pushData;
        if (!isWithinShowWindow(trumpet)) {
            return;
        }

        if (DeviceUtils.shouldEnablePush(AppContextProvider.getContext())) {
            return;
        }

        if (DeviceUtils.isScreenLocked(AppContextProvider.getContext())) {
            return;
        }

        PushNotifier.showPopup(AppContextProvider.getContext(), pushData, source, (ok) ->
                onPopupResult(pushData, ok)
        );
    }

    private void onPopupResult(AbsPushData pushData, boolean result) {
        // The ok flag is ignored, so the notice is saved whether or not the popup was shown.
        markDisplayed((TrumpetPushData)pushData);
    }

    private boolean isWithinShowWindow(TrumpetPushData trumpet) {
        // Times are compared in epoch seconds and both ends are inclusive: with begin 100 and end
        // 200, now 200 shows and now 201 does not.
        long now = System.currentTimeMillis() / 1000;
        return trumpet.getShowBegin() <= now && trumpet.getShowEnd() >= now;
    }

    private void onActivityResumed(Activity activity) {
        ScheduledTaskExecutor.getInstance().post(() -> sendFloatUpdate(activity));
    }

    private static void sendFloatUpdate(Activity activity) {
        // Cancelling before scheduling leaves a single pending alarm, so each resume pushes the
        // broadcast 600000 ms (ten minutes) into the future.
        AlarmUtils.cancelBroadcast(activity, "com.uc.vmlite.intent.action.float.update");
        AlarmUtils.scheduleBroadcast(activity, "com.uc.vmlite.intent.action.float.update", 10 * 60 * 1000L);
    }

    private void markDisplayed(TrumpetPushData data) {
        data.setStatus(PushConstants.STATUS_NEW);
        NoticeManager.getInstance().saveNotice(data);
    }
}
