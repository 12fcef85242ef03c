/*
 * Counts status files added to the watched directory since the last reset. When the app is in the
 * background, it shows a notification and reports the running total. The single instance registers
 * with StatusDirObserver and with the activity lifecycle hub when first created, and the hub's
 * callbacks keep the foreground flag current.
 */
package com.uc.vmlite.ui.ugc.status.whatsapp;

import android.app.Activity;

import com.uc.vmlite.common.BaseApplication;
import com.uc.vmlite.manager.ActivityLifecycleHub;
import com.uc.vmlite.ui.me.notice.NoticeNotifier;

public class StatusUnreadCounter implements StatusDirObserver.Listener {
    private static volatile StatusUnreadCounter instance;
    private StatusDirObserver observer;
    private int count = 0;
    /**
     * False until the first onForeground callback, so additions seen before then do notify.
     */
    private boolean isForeground;

    private StatusUnreadCounter() {
        observer = StatusDirObserver.getInstance();
        observer.addListener(this);
        ActivityLifecycleHub.getInstance().registerCallback(new ActivityLifecycleHub.ActivityCallback() {
            @Override
            public void onForeground(Activity activity) {
                isForeground = true;
            }

            @Override
            public void onBackground(Activity activity) {
                isForeground = false;
            }
        });
    }

    public static StatusUnreadCounter getInstance() {
        if (instance == null) {
            synchronized (StatusUnreadCounter.class) {
                if (instance == null) {
                    instance = new StatusUnreadCounter();
                }
            }
        }
        return instance;
    }

    @Override
    public void onFileEvent(int eventType, String path) {
        // 1: a status file was added
        if (eventType == 1) {
            // Counts grow whether or not the app is in the foreground: three additions in the
            // background notify with 1, 2 and 3, and additions in the foreground raise the total
            // shown by the next background notification.
            count++;
            if (isForeground) {
                return;
            }
            NoticeNotifier.getInstance(BaseApplication.getAppContext()).showWaStatusNotification(count);
            WhatsAppStatusStats.reportNewStatusCount(count);
        }
    }

    public void resetCount() {
        count = 0;
    }

    public int getCount() {
        return count;
    }
}
