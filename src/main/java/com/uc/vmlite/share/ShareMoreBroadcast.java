/*
 * Handles the broadcast sent when a user picks a target in the system share chooser. It logs the
 * chosen package, sends a share request built from the intent's video extras and posts a
 * UGCVideoShareEvent on the default EventBus.
 */
package com.uc.vmlite.share;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.uc.vmlite.common.Analytics;
import com.uc.vmlite.entity.event.UGCVideoShareEvent;
import com.uc.vmlite.m.request.ShareRequest2;

import org.greenrobot.eventbus.EventBus;

public class ShareMoreBroadcast extends BroadcastReceiver {
    /**
     * Static, so the 100ms debounce applies across all receiver instances in the process.
     */
    private static long lastShareClickTime;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        ComponentName componentName = intent.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT);
        // Intents with no chosen component or an empty package name are ignored.
        if (componentName != null && !TextUtils.isEmpty(componentName.getPackageName())) {
            long nowTime = System.currentTimeMillis();
            // ignore repeated callbacks within 100ms
            if ((nowTime - lastShareClickTime) < 100) {
                return;
            }
            lastShareClickTime = System.currentTimeMillis();
            Analytics.getInstance().logEvent("share_more_click_item", "pkg", componentName.getPackageName());
            String recoId = intent.getStringExtra("recoId");
            String videoId = intent.getStringExtra("videoId");
            String playId = intent.getStringExtra("playId");
            String cdata = intent.getStringExtra("cdata");
            // Any extra missing from the intent is passed as null.
            ShareRequest2.shareVideo("others", 1, recoId, videoId, playId, cdata).execute();

            EventBus.getDefault().post(new UGCVideoShareEvent(videoId));
        }
    }
}
