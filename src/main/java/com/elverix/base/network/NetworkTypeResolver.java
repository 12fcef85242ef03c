package com.elverix.base.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Classifies a connection by its type and, for mobile data, by the radio subtype.
 */
class NetworkTypeResolver {

    static NetworkType resolve(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return of(cm == null ? null : cm.getActiveNetworkInfo());
    }

    /**
     * No connection, and a subtype that matches no generation, give NETWORK_UNKNOWN.
     */
    static NetworkType of(NetworkInfo info) {
        if (info == null || !info.isConnected()) {
            return NetworkType.NETWORK_UNKNOWN;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NetworkType.NETWORK_WIFI;
        }
        switch (info.getSubtype()) {
            case 1: // GPRS
            case 2: // EDGE
            case 4: // CDMA
            case 7: // 1xRTT
            case 11: // IDEN
            case 16: // GSM
                return NetworkType.NETWORK_2G;
            case 3: // UMTS
            case 5: // EVDO_0
            case 6: // EVDO_A
            case 8: // HSDPA
            case 9: // HSUPA
            case 10: // HSPA
            case 12: // EVDO_B
            case 14: // EHRPD
            case 15: // HSPAP
            case 17: // TD_SCDMA
                return NetworkType.NETWORK_3G;
            case 13: // LTE
            case 18: // IWLAN
            case 19: // LTE_CA
                return NetworkType.NETWORK_4G;
            default:
                return NetworkType.NETWORK_UNKNOWN;
        }
    }
}
