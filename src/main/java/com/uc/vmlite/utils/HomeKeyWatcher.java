/*
 * Reports home-key presses by listening for ACTION_CLOSE_SYSTEM_DIALOGS on the application context
 * and checking its "reason" extra for "homekey". Calls must go setListener, then register, then
 * unregister. setListener creates the receiver that register needs. unregister drops both the
 * receiver and the listener, so setListener must be called again before the next register.
 */
package com.uc.vmlite.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.uc.vmlite.common.BaseApplication;

public class HomeKeyWatcher {
    private Context context = BaseApplication.getAppContext();
    private HomeKeyListener listener;
    private HomeKeyReceiver receiver;
    private IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);

    public void setListener(HomeKeyListener listener) {
        this.listener = listener;
        receiver = new HomeKeyReceiver();
    }

    public void register() {
        if (receiver != null) {
            try {
                context.registerReceiver(receiver, filter);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public void unregister() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
            listener = null;
        }
    }

    private class HomeKeyReceiver extends BroadcastReceiver {

        final String reasonKey = "reason";
        final String homeReason = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                String reason = intent.getStringExtra(reasonKey);
                // The listener is read when each broadcast arrives, so broadcasts after the
                // listener is cleared are ignored.
                if (homeReason.equals(reason) && listener != null) {
                    listener.onHomeKeyPressed();
                }
            }
        }
    }

    public interface HomeKeyListener {
        void onHomeKeyPressed();
    }
}
