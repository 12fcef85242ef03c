/*
 * Gives NetworkMonitor the active network as an int code and a readable name. It fetches the
 * NetworkInfo through AppContext. It sorts the NetworkInfo with NetworkTypeResolver.of and maps
 * each NetworkType to a code from 2 to 6.
 */
package com.elverix.base.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.elverix.base.app.AppContext;
import com.elverix.base.log.Logger;

/**
 * Network type codes for NetworkMonitor: 1 no connection, 2 WiFi, 3 2G, 4 3G, 5 4G and 6 a
 * connection of unknown kind.
 */
class NetworkUtils {
    /**
     * Index is code minus one: code 1 gives "NONE" and code 6 gives "UNKNOWN".
     */
    private static final String[] TYPE_NAMES = {"NONE", "WIFI", "2G", "3G", "4G", "UNKNOWN"};

    /**
     * Null when there is no active network or no context yet.
     */
    static NetworkInfo getActiveNetworkInfo() {
        // When no context is set yet, this returns null without touching the system service.
        Context context = AppContext.getContext();
        ConnectivityManager cm = context == null ? null
                : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    static boolean isConnected(NetworkInfo info) {
        return info != null && info.isConnected();
    }

    /**
     * For example, a connected LTE network resolves to NETWORK_4G and returns 5, and a null info
     * returns 1.
     */
    static int getNetworkType(NetworkInfo info) {
        if (!isConnected(info)) {
            return 1;
        }
        // A connected network that the resolver cannot place, such as an unmatched mobile subtype,
        // falls to the default and gives 6.
        switch (NetworkTypeResolver.of(info)) {
            case NETWORK_WIFI:
                return 2;
            case NETWORK_2G:
                return 3;
            case NETWORK_3G:
                return 4;
            case NETWORK_4G:
                return 5;
            default:
                return 6;
        }
    }

    /**
     * Codes outside 1 to 6 map to "UNKNOWN". For example, 4 reads TYPE_NAMES[3], which is "3G",
     * and 0 or 7 give "UNKNOWN".
     */
    static String getNetworkTypeName(int networkType) {
        return networkType >= 1 && networkType <= TYPE_NAMES.length ? TYPE_NAMES[networkType - 1] : "UNKNOWN";
    }

    static void log(String msg) {
        Logger.logDebug("VMNetworkMgr", msg);
    }
}
