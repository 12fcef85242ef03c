/*
 * Tracks connectivity changes through one shared broadcast receiver and publishes the result in
 * two static fields that any code can read: the resolved network type and a coarse quality level.
 * register creates the receiver on first use, subscribes it and reads the state at once. Each
 * later connectivity broadcast reads the state again. unregister stops the updates but keeps the
 * last values.
 */
package com.elverix.base.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import java.util.LinkedList;

public class NetStateChangeReceiver extends BroadcastReceiver {
    private static final String TAG = "NetStateChangeReceiver";
    public static NetworkType currentNetType = NetworkType.NETWORK_UNKNOWN;
    /**
     * Starts at 3 before any reading. 4G and Wi-Fi set 3, 3G and 2G set 2, and any other type
     * leaves the previous level in place.
     */
    public static int networkQuality = 3;

    private static NetStateChangeReceiver instance;

    private LinkedList<Object> listeners = new LinkedList<>();
    private boolean mInited = false;

    /**
     * Registers the one shared receiver for connectivity changes and reads the current state at
     * once. A second call while registered does nothing.
     */
    public static synchronized void register(Context context) {
        if (instance == null) {
            instance = new NetStateChangeReceiver();
        }
        if (!instance.mInited) {
            context.registerReceiver(instance, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            instance.mInited = true;
            updateNetworkState(context);
        }
    }

    public static synchronized void unregister(Context context) {
        if (instance != null && instance.mInited) {
            context.unregisterReceiver(instance);
            // Clearing mInited lets a later register call subscribe the same instance again.
            instance.mInited = false;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            updateNetworkState(context);
        }
    }

    /**
     * If resolving throws, both fields keep their previous values.
     */
    public static void updateNetworkState(Context context) {
        try {
            currentNetType = NetworkTypeResolver.resolve(context);
            if (currentNetType == NetworkType.NETWORK_4G || currentNetType == NetworkType.NETWORK_WIFI) {
                networkQuality = 3;
            } else if (currentNetType == NetworkType.NETWORK_3G || currentNetType == NetworkType.NETWORK_2G) {
                networkQuality = 2;
            }
        } catch (Exception e) {
        }
    }
}
