package com.elverix.base.network;

/**
 * Kind of the active connection, as NetStateChangeReceiver last resolved it.
 */
public enum NetworkType {
    NETWORK_UNKNOWN, NETWORK_2G, NETWORK_3G, NETWORK_4G, NETWORK_WIFI
}
