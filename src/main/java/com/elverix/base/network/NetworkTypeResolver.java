/*
 * Sorts the active connection into a NetworkType. resolve asks ConnectivityManager for the active
 * NetworkInfo and hands it to of. of reads the connection state first, then the transport type,
 * then the radio subtype. NetworkUtils calls of directly with a NetworkInfo it already holds.
 */
package com.elverix.base.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Classifies a connection by its type and, for mobile data, by the radio subtype.
 */
class NetworkTypeResolver {

    /**
     * When there is no ConnectivityManager, resolve passes null to of, which gives
     * NETWORK_UNKNOWN, so callers never see null here.
     */
    static NetworkType resolve(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return of(cm == null ? null : cm.getActiveNetworkInfo());
    }

    /**
     * No connection, and a subtype that matches no generation, give NETWORK_UNKNOWN.
     */
    static NetworkType of(NetworkInfo info) {
        // This check comes first, so a connection that exists but is not connected is never sorted
        // by its type or subtype.
        if (info == null || !info.isConnected()) {
            return NetworkType.NETWORK_UNKNOWN;
        }
        // Only the WiFi type is checked before the switch. Every other type, mobile or not, goes
        // through the subtype switch and gives NETWORK_UNKNOWN when its subtype matches no case.
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NetworkType.NETWORK_WIFI;
        }
        // The switch maps each subtype to a generation by case. For example, a connected mobile
        // network with subtype NETWORK_TYPE_HSPA returns NETWORK_3G.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return NetworkType.NETWORK_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return NetworkType.NETWORK_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
            case 19: // LTE_CA
                return NetworkType.NETWORK_4G;
            default:
                return NetworkType.NETWORK_UNKNOWN;
        }
    }
}
