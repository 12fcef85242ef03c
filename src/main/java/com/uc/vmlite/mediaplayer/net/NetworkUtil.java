/*
 * Network state helpers built on ConnectivityManager. getActiveNetwork finds a connected network,
 * getNetworkType reduces it to a small numeric class, and getNetworkTypeName turns that class into
 * a label. isNetworkAvailable and getOperatorName query the system services directly through the
 * context passed in. getActiveNetwork and isNetworkAvailable catch service errors and answer null
 * or false rather than throw.
 */
package com.uc.vmlite.mediaplayer.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.uc.vmlite.common.BaseApplication;
import com.uc.vmlite.utils.Logger;

public class NetworkUtil {
    /**
     * Prefers the active network when it reports connected. If that network exists but is not
     * connected, it scans every network and returns the first connected one. It returns null when
     * none is connected, when the service is missing or when the query throws.
     */
    public static NetworkInfo getActiveNetwork() {
        ConnectivityManager cmgr;
        NetworkInfo info;
        try {
            cmgr = (ConnectivityManager) BaseApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);

            if (cmgr == null) {
                Logger.warn("ConnectivityStatus", "isQuickNet,ConnectivityManager==null");
                return null;
            }
            info = cmgr.getActiveNetworkInfo();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        if (info != null) {
            try {
                if (info.isConnected()) {
                    return info;
                }
            } catch (Exception e) {
                // The active network is still returned when its state can't be read
                e.printStackTrace();
                return info;
            }
        }
        // Reached when there is no active network or the active one is not connected.
        try {
            NetworkInfo[] netInfos = cmgr.getAllNetworkInfo();
            if (netInfos != null) {
                for (NetworkInfo netInfo : netInfos) {
                    if (netInfo == null) {
                        continue;
                    }
                    if (netInfo.isConnected()) {
                        return netInfo;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Uses isAvailable, not isConnected, so a network that is available but not yet connected
     * still counts. A null context or any exception gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context != null) {
            try {
                ConnectivityManager connectivity = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);

                NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
                return networkInfo != null && networkInfo.isAvailable();
            } catch (Exception e) {
                return false;
            }
        }

        return false;
    }


    /**
     * Example: a Wi-Fi network gives type 5 and the label WIFI, and no network gives -1. Subtypes
     * that getNetworkType passes through unchanged land on the matching case or on UNKNOWN
     * followed by the number.
     */
    public static String getNetworkTypeName() {
        int type = getNetworkType();

        switch (type) {
            case -1:
                return "-1";
            case 0:
                return "0";
            case 1:
                return "2G";
            case 2:
                return "2.5G";
            case 3:
                return "2.75G";
            case 4:
                return "3G";
            case 5:
                return "WIFI";
            case 6:
                return "4G";
            default:
                return "UNKNOWN" + type;
        }
    }

    /**
     * Returns -1 with no connected network and 5 for Wi-Fi. Otherwise it returns a class derived
     * from the mobile subtype: 1, 2, 3, 4 or 6, grouped as below.
     */
    public static int getNetworkType() {
        NetworkInfo info = getActiveNetwork();
        if (info == null) {
            return -1;
        }

        int networkType = 0;

        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            networkType = 5;
        } else {
            int subType = info.getSubtype();

            switch (subType) {
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                case 16: // NETWORK_TYPE_GSM
                    networkType = 1;
                    break;
                case TelephonyManager.NETWORK_TYPE_GPRS:
                    networkType = 2;
                    break;
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    networkType = 3;
                    break;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case 9: // NETWORK_TYPE_HSUPA
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case 12: // NETWORK_TYPE_EVDO_B
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case 17: // NETWORK_TYPE_TD_SCDMA 17
                    networkType = 4;
                    break;
                case 13: // NETWORK_TYPE_LTE:
                case 18: // 18 = NETWORK_TYPE_IWLAN
                    networkType = 6;
                    break;
                // Unknown and unlisted subtypes are returned as the raw subtype value instead of a
                // class.
                case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                default:
                    networkType = subType;

            }
        }
        return networkType;
    }

    /**
     * Returns an empty string only when the telephony service is missing; the context must be
     * non-null.
     */
    public static String getOperatorName(Context ctx){
        TelephonyManager telephonyMgr = (TelephonyManager) ctx
                .getSystemService(Context.TELEPHONY_SERVICE);
                if(telephonyMgr!=null)
                    return telephonyMgr.getNetworkOperatorName();
        return "";
    }
}
