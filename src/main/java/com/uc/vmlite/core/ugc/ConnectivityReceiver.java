/*
 * Tracks the device's current network type and tells registered listeners when it changes. The
 * single instance registers for connectivity broadcasts when first created. Each broadcast
 * recomputes the state from the active network and, if it differs from the previous one, calls
 * every listener with the old and new state. The state starts as NetworkUnavailable and changes
 * only when a broadcast arrives.
 */
package com.uc.vmlite.core.ugc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.uc.vmlite.common.BaseApplication;
import com.uc.vmlite.utils.Logger;

import java.util.HashSet;
import java.util.Set;

public class ConnectivityReceiver extends BroadcastReceiver {
    
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    private static volatile ConnectivityReceiver sInstance;
    private NetworkState mNetworkState = NetworkState.NetworkUnavailable;
    /**
     * Strong references in a set: duplicates are ignored, call order is unspecified, and listeners
     * stay reachable until removeListener.
     */
    private Set<NetworkChangeListener> mListeners = new HashSet<>();

    /**
     * The one instance registers itself for connectivity broadcasts with the application context,
     * as NetworkMonitor does; a private constructor keeps it out of the manifest.
     */
    private ConnectivityReceiver() {
        BaseApplication.getAppContext().registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static ConnectivityReceiver getInstance() {
        if (sInstance == null) {
            synchronized (ConnectivityReceiver.class) {
                if (sInstance == null) {
                    sInstance = new ConnectivityReceiver();
                }
            }
        }
        return sInstance;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.debug(this, "ConnectivityReceiver onReceive");
        // The old state is captured before recomputing so listeners get both; e.g. moving from
        // wifi to mobile calls onNetworkChanged(ConnectedWifi, ConnectedMobile), while a repeated
        // broadcast with the same type calls nobody.
        NetworkState oldNetworkState = mNetworkState;
        checkConnectivity(context);
        if (mNetworkState != oldNetworkState) {
            for (NetworkChangeListener listener : mListeners) {
                listener.onNetworkChanged(oldNetworkState, mNetworkState);
            }
        }
    }

    public void addListener(NetworkChangeListener listener) {
        mListeners.add(listener);
    }
    
    public void removeListener(NetworkChangeListener listener) {
        mListeners.remove(listener);
    }

    private void checkConnectivity(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo network = cm.getActiveNetworkInfo();
                // A network that exists but is not connected counts as unavailable; connected
                // types other than mobile and wifi map to ConnectedOther.
                if (network != null && network.isConnected()) {
                    switch (network.getType()) {
                        case ConnectivityManager.TYPE_MOBILE: {
                            mNetworkState = NetworkState.ConnectedMobile;
                            break;
                        }

                        case ConnectivityManager.TYPE_WIFI: {
                            mNetworkState = NetworkState.ConnectedWifi;
                            break;
                        }

                        default: {
                            mNetworkState = NetworkState.ConnectedOther;
                            break;
                        }
                    }
                } else {
                    mNetworkState = NetworkState.NetworkUnavailable;
                }

                if (network != null) {
                    Logger.debug(this, "ConnectivityReceiver networt type " + network.getType() +
                            " mState " + network.getState() + " isAvailable " + network.isAvailable() + " isConnected " + network.isConnected());
                }
            } else {
                // Without a ConnectivityManager, or if any call here throws, the state is left as
                // it was, so no listener is notified.
                Logger.warn(this, "ConnectivityReceiver unable to get ConnectivityManager");
            }
        } catch (Throwable e) {
            Logger.error(this, "ConnectivityReceiver checkConnectivity error! ", e);
        }
    }
}
