/*
 * Receives screen on/off broadcasts at runtime and forwards each one either to
 * PushPopupManager.onScreenOn or to PopupReceiver.sendUpdate. register creates a new receiver,
 * registers it while ignoring errors, and stores it in the static instance field, replacing any
 * earlier one.
 */
package com.uc.base.push.alive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import com.uc.base.push.popup.PopupReceiver;
import com.uc.base.push.popup.PushPopupManager;
import com.uc.vmlite.utils.StringUtils;
import com.uc.vmlite.utils.SwitchConfig;

public class ScreenReceiver extends BroadcastReceiver {

    private static ScreenReceiver instance = null;

    public static void register(Context context) {
        ScreenReceiver receiver = new ScreenReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.SCREEN_OFF");
        filter.addAction("android.intent.action.SCREEN_ON");
        filter.setPriority(1000);
        try {
            context.registerReceiver(receiver, filter);
        } catch (Exception e) {

        }
        instance = receiver;
        Log.d("screen", "screen register");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with no action or an empty action are dropped.
        if (intent != null && !StringUtils.isEmpty(intent.getAction())) {
            // PushPopupManager is used only when the switch is on and the device runs API 21 or
            // 22, and then both screen-on and screen-off go to onScreenOn with their action; all
            // other devices forward the whole intent.
            if (SwitchConfig.isPushScreenAnrEnabled() && this.isLollipop()) {
                PushPopupManager.getInstance().onScreenOn(context, intent.getAction());
            } else {
                PopupReceiver.sendUpdate(context, intent);
            }
        }
    }

    /**
     * @return 是否为 API 21 或 22 的设备
     */
    private boolean isLollipop() {
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP
            || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1;
    }
}
