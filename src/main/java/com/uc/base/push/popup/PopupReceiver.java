/*
 * Receives and sends popup screen broadcasts. Each static sender builds an explicit broadcast
 * aimed at this same receiver with its own action; the push data goes under pushData, and
 * sendNotify adds an optional extra. onReceive hands every intent it gets to PushPopupManager.
 * sendUpdate instead copies the extras of a given intent.
 */
package com.uc.base.push.popup;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.uc.base.push.bean.AbsPushData;
import com.uc.vmlite.utils.StringUtils;

import java.io.Serializable;

/**
 * 弹窗广播
 */

public class PopupReceiver extends BroadcastReceiver {
    @Override
    public  void onReceive(Context context, Intent intent) {
        PushPopupManager.getInstance().dispatchIntent(context, intent);
    }

    public static void sendUpdate(Context context, Intent intent) {
        sendBroadcast(context, "com.uc.vmlite.intent.action.screen.update", intent);
    }

    public static void sendRemove(Context context, AbsPushData pushData) {
        // Null push data sends nothing.
        if (pushData == null) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("pushData", pushData);
        sendBroadcast(context, "com.uc.vmlite.intent.action.screen.remove", intent);
    }

    public static void sendNotify(Context context, AbsPushData pushBean, Serializable extra) {
        if (pushBean == null) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("pushData", pushBean);
        if (extra != null) {
            intent.putExtra("extra", extra);
        }
        sendBroadcast(context, "com.uc.vmlite.intent.action.screen.notify", intent);
    }

    public static void sendPermanentUpdate(Context context, AbsPushData pushBean) {
        if (pushBean == null) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("pushData", pushBean);
        sendBroadcast(context, "com.uc.vmlite.intent.action.permanent.update", intent);
    }

    private static void sendBroadcast(Context context, String action, Intent intent) {
        Intent broadcast = new Intent(action);
        // srcAction is added only when the source intent has a non-empty action; the intents built
        // in this class have none.
        if (!StringUtils.isEmpty(intent.getAction())) {
            broadcast.putExtra("srcAction", intent.getAction());
        }
        broadcast.putExtras(intent);
        // The explicit component sends the broadcast only to PopupReceiver in this app. Send
        // failures are swallowed.
        broadcast.setComponent(new ComponentName(context, PopupReceiver.class));
        try {
            context.sendBroadcast(broadcast);
        } catch (Throwable e) {}
    }
}
