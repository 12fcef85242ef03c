package com.uc.elverix.mack.util;

import com.elverix.base.network.NetworkFacade;

/**
 * Network state for log events and for deciding when batches are sent.
 */
public class NetworkUtils {

    public static boolean isConnected() {
        return NetworkFacade.isConnected();
    }

    /**
     * The name of the current network type, such as "WIFI" or "4G".
     */
    public static String getNetworkType() {
        return NetworkFacade.getNetworkTypeName();
    }
}
