package com.elverix.base.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import java.util.LinkedList;

public class NetStateChangeReceiver extends BroadcastReceiver {
    private static final String TAG = "NetStateChangeReceiver";
    public static NetworkType currentNetworkType = NetworkType.NETWORK_UNKNOWN;
    public static int networkQuality = 3;

    private LinkedList<Object> listeners = new LinkedList<>();
    private boolean mInited = false;

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            updateNetworkState(context);
        }
    }

    public static void updateNetworkState(Context context) {
        // A failed resolve is swallowed, and the previous type and quality stay as they were.
        try {
            currentNetworkType = NetworkTypeResolver.resolve(context);
            // Quality is 3 for 4G/WiFi and 2 for 3G/2G. Any other type leaves the previous value
            // unchanged, so quality starts at 3.
            if (currentNetworkType == NetworkType.NETWORK_4G || currentNetworkType == NetworkType.NETWORK_WIFI) {
                networkQuality = 3;
            } else if (currentNetworkType == NetworkType.NETWORK_3G || currentNetworkType == NetworkType.NETWORK_2G) {
                networkQuality = 2;
            }
        } catch (Exception e) {
        }
    }
}
