/*
 * Reports network state in several forms: numeric type codes, generation and type labels, an
 * APN-derived key, the local IP address and the proxy host. Queries go either straight to
 * ConnectivityManager or through a process-wide cached NetworkStatus. The cached paths return the
 * cache when it is present; otherwise they start one background query to fill it and return a
 * placeholder such as null, "nocache" or "-2". The cache is written only through setCache, and the
 * fetching flag, guarded by the class lock, keeps at most one background query in flight.
 */
package com.uc.vmlite.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.uc.base.task.BackgroundTask;
import com.uc.vmlite.common.BaseApplication;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class NetworkUtils {

    /**
     * Read without the lock first, then re-checked under it; once set, every cached query returns
     * it until setCache replaces it.
     */
    private static NetworkUtils.NetworkStatus cache = null;
    /**
     * True while a background refresh started by resolveNetworkInfo is in flight.
     */
    private static boolean fetching = false;

    public static void setCache(NetworkUtils.NetworkStatus networkStatus) {
        synchronized(NetworkUtils.class) {
            cache = networkStatus;
        }
    }

    /**
     * Returns 0 with no usable network, 1 when Wi-Fi is connected or connecting, 2 for 2G-class
     * mobile subtypes, 3 for 3G-class ones, 4 for LTE, and 5 for any other subtype unless its name
     * is TD-SCDMA, WCDMA or CDMA2000, which give 3. Wi-Fi is checked first, so it wins when both
     * radios are up.
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(cm == null) {
            return 0;
        } else {
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if(networkInfo != null && networkInfo.isAvailable()) {
                NetworkInfo wifinfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if(wifinfo != null) {
                    NetworkInfo.State wifiState = wifinfo.getState();
                    if(wifiState != null && (wifiState == NetworkInfo.State.CONNECTED || wifiState == NetworkInfo.State.CONNECTING)) {
                        return 1;
                    }
                }

                NetworkInfo gWifinfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                if(gWifinfo != null) {
                    NetworkInfo.State state = gWifinfo.getState();
                    String subtypeName = gWifinfo.getSubtypeName();
                    if(state != null && (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING)) {
                        // The switch uses the active network's subtype, while the name tested in
                        // the default branch comes from the mobile network info.
                        switch(networkInfo.getSubtype()) {
                            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                            case TelephonyManager.NETWORK_TYPE_GSM:
                            default:
                                if(!subtypeName.equalsIgnoreCase("TD-SCDMA") && !subtypeName.equalsIgnoreCase("WCDMA") && !subtypeName.equalsIgnoreCase("CDMA2000")) {
                                    return 5;
                                }

                                return 3;
                            case TelephonyManager.NETWORK_TYPE_GPRS:
                            case TelephonyManager.NETWORK_TYPE_EDGE:
                            case TelephonyManager.NETWORK_TYPE_CDMA:
                            case TelephonyManager.NETWORK_TYPE_1xRTT:
                            case TelephonyManager.NETWORK_TYPE_IDEN:
                                return 2;
                            case TelephonyManager.NETWORK_TYPE_UMTS:
                            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                            case TelephonyManager.NETWORK_TYPE_HSDPA:
                            case TelephonyManager.NETWORK_TYPE_HSUPA:
                            case TelephonyManager.NETWORK_TYPE_HSPA:
                            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                            case TelephonyManager.NETWORK_TYPE_EHRPD:
                            case TelephonyManager.NETWORK_TYPE_HSPAP:
                                return 3;
                            case TelephonyManager.NETWORK_TYPE_LTE:
                                return 4;
                        }
                    } else {
                        return 0;
                    }
                } else {
                    return 0;
                }
            } else {
                return 0;
            }
        }
    }

    public static String getLocalIpAddress(boolean useIPv4) {
        try {
            // Returns the first non-loopback address of the requested family, upper-cased; for
            // IPv6, "fe80::1%wlan0" becomes "FE80::1". Any exception during enumeration ends the
            // search with "".
            List interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            Iterator interfaceIterator = interfaces.iterator();

            while(interfaceIterator.hasNext()) {
                NetworkInterface intf = (NetworkInterface)interfaceIterator.next();
                List addrs = Collections.list(intf.getInetAddresses());
                Iterator addrIterator = addrs.iterator();

                while(addrIterator.hasNext()) {
                    InetAddress addr = (InetAddress)addrIterator.next();
                    if(!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress().toUpperCase();
                        // IPv6 text forms contain ':', and IPv4 forms never do.
                        boolean isIPv4 = sAddr.indexOf(':') < 0;
                        if(useIPv4) {
                            if(isIPv4) {
                                return sAddr;
                            }
                        } else if(!isIPv4) {
                            // strip the IPv6 zone suffix ("%...")
                            int delim = sAddr.indexOf('%');
                            return delim < 0?sAddr:sAddr.substring(0, delim);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    public static boolean isWifi() {
        return checkWifi(false);
    }

    private static boolean checkWifi(boolean ignoreCache) {
        // The unlocked check skips the lock on the common path; the locked re-check covers the
        // cache being set to null in between.
        if(cache != null) {
            synchronized(NetworkUtils.class) {
                if(cache != null) {
                    return cache.wifi;
                }
            }
        }

        // ignoreCache is passed as the async flag, so isWifi() queries synchronously when no cache
        // exists.
        String name = resolveNetworkKey(ignoreCache);
        return isWifiType(name);
    }

    /**
     * True only for mobile keys: "wifi", "unknown" and "no_network" are all rejected, so
     * NetworkStatus.available is false on Wi-Fi.
     */
    private static boolean isValidNetType(String key) {
        return !isWifiType(key) && !"unknown".equals(key) && !"no_network".equals(key);
    }

    private static boolean isWifiType(String key) {
        return "wifi".equals(key);
    }

    /**
     * "-1" and "0" give 99, "wifi" gives 2, and any other key gives 1 without a proxy or 0 with
     * one.
     */
    private static int getNetworkTypeCode(String key) {
        if(!"-1".equals(key) && !"0".equals(key)) {
            return "wifi".equalsIgnoreCase(key)?2:(!isProxyAvailable()?1:0);
        } else {
            return 99;
        }
    }

    /**
     * Uses the cached connected flag when present, otherwise a live query; isConnected() below
     * always queries live.
     */
    public static boolean isConnectedCached() {
        if(cache != null) {
            synchronized(NetworkUtils.class) {
                if(cache != null) {
                    return cache.connected;
                }
            }
        }

        NetworkInfo info = getCurrentNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isConnected() {
        NetworkInfo info = getCurrentNetworkInfo();
        return info != null && info.isConnected();
    }

    public static NetworkInfo getCurrentNetworkInfo() {
        return resolveNetworkInfo(false);
    }

    /**
     * Returns null until a background refresh has filled the cache, and also when that query found
     * no network.
     */
    public static NetworkInfo getCachedNetworkInfo() {
        return resolveNetworkInfo(true);
    }

    // With async set, only the cached status is returned; if there is none yet,
    // a background refresh is started and null is returned.
    private static NetworkInfo resolveNetworkInfo(boolean async) {
        if(async) {
            if(cache != null) {
                synchronized(NetworkUtils.class) {
                    if(cache != null) {
                        return cache.info;
                    }
                }
            }

            // Reading and setting fetching together under the lock lets concurrent callers start
            // at most one refresh.
            boolean start;
            synchronized(NetworkUtils.class) {
                start = !fetching;
                fetching = true;
            }
            if(start) {
                BackgroundTask.fromRunnable(new Runnable() {
                    public void run() {
                        NetworkInfo info = queryActiveNetworkInfo();
                        // When no network is found the cache stays empty, so the next cached call
                        // starts another query.
                        if (info != null) {
                            NetworkUtils.NetworkStatus status = new NetworkUtils.NetworkStatus();
                            status.info = info;
                            status.refresh();
                            setCache(status);
                        }

                        // Cleared in every case after the query, so later calls can refresh again.
                        synchronized(NetworkUtils.class) {
                            fetching = false;
                        }
                    }
                }).execute();
            }

            return null;
        } else {
            return queryActiveNetworkInfo();
        }
    }

    /**
     * Because it reads the cached info, this also returns "DISCONNECT" before the first background
     * refresh has finished.
     */
    public static String getNetworkTypeName() {
        NetworkInfo info = getCachedNetworkInfo();
        if(info == null) {
            return "DISCONNECT";
        } else {
            switch(info.getType()) {
                case ConnectivityManager.TYPE_MOBILE:
                case ConnectivityManager.TYPE_MOBILE_MMS:
                case ConnectivityManager.TYPE_MOBILE_SUPL:
                case ConnectivityManager.TYPE_MOBILE_DUN:
                case ConnectivityManager.TYPE_MOBILE_HIPRI:
                    return getSubtypeName(info);
                case ConnectivityManager.TYPE_WIFI:
                    return "WIFI";
                case ConnectivityManager.TYPE_WIMAX:
                    return "WIMAX";
                case ConnectivityManager.TYPE_BLUETOOTH:
                    return "BLUETOOTH";
                case ConnectivityManager.TYPE_DUMMY:
                    return "DUMMY";
                case ConnectivityManager.TYPE_ETHERNET:
                    return "ETHERNET";
                default:
                    return "OTHER";
            }
        }
    }

    private static String getSubtypeName(NetworkInfo info) {
        switch(info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
                return "GPRS";
            case TelephonyManager.NETWORK_TYPE_EDGE:
                return "EDGE";
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return "UMTS";
            case TelephonyManager.NETWORK_TYPE_CDMA:
                return "CDMA";
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                return "EVDO0";
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                return "EVDOA";
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return "1xRTT";
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                return "HSDPA";
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                return "HSUPA";
            case TelephonyManager.NETWORK_TYPE_HSPA:
                return "HSPA";
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "IDEN";
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                return "EVDOB";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "LTE";
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return "EHRPD";
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "HSPAP";
            default:
                return "UNKNOWN";
        }
    }

    /**
     * Prefers the active network if it is connected, otherwise the first connected entry from
     * getAllNetworkInfo; if none is connected it returns the active info as found, which may be
     * null or disconnected. An exception returns whatever was found before it.
     */
    public static NetworkInfo queryActiveNetworkInfo() {
        NetworkInfo networkInfo = null;
        try {
            ConnectivityManager cm = (ConnectivityManager) BaseApplication.getAppContext().getApplicationContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if(cm == null) {
                return null;
            }

            networkInfo = cm.getActiveNetworkInfo();
            if(networkInfo == null || !networkInfo.isConnected()) {
                // fall back to any connected network
                NetworkInfo[] allNetworkInfos = cm.getAllNetworkInfo();
                if(allNetworkInfos != null) {
                    for(int i = 0; i < allNetworkInfos.length; ++i) {
                        if(allNetworkInfos[i] != null && allNetworkInfos[i].isConnected()) {
                            return allNetworkInfos[i];
                        }
                    }
                    return networkInfo;
                }
            }
        } catch (Exception e) {
            // return what was found so far
        }

        return networkInfo;
    }

    public static String getProxyHost() {
        String hostName;
        // From Honeycomb on, the host comes from the http.proxyHost system property; older
        // releases ask android.net.Proxy.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            hostName = System.getProperty("http.proxyHost");
        } else {
            Context appCtx = BaseApplication.getAppContext().getApplicationContext();
            if(appCtx == null) {
                return null;
            }

            hostName = Proxy.getHost(appCtx);
            // On Wi-Fi, a proxy host containing "10.0.0" is reported as the empty string rather
            // than null.
            if(isWifi() && hostName != null && hostName.indexOf("10.0.0") != -1) {
                hostName = "";
            }
        }

        return hostName;
    }

    public static boolean isProxyAvailable() {
        Context appCtx = BaseApplication.getAppContext().getApplicationContext();
        if(appCtx == null) {
            return false;
        } else {
            try {
                String hostName = getProxyHost();
                // Any non-null host counts, including the empty string.
                return hostName != null;
            } catch (Exception e) {
                return false;
            }
        }
    }

    public static String getNetworkKey() {
        return resolveNetworkKey(true);
    }

    /**
     * Order: cached typeName first; then, with async set, "nocache" while the background query has
     * not filled the cache; otherwise "no_network" or the APN key from a live query.
     */
    private static String resolveNetworkKey(boolean async) {
        if(cache != null) {
            synchronized(NetworkUtils.class) {
                if(cache != null) {
                    return cache.typeName;
                }
            }
        }

        NetworkInfo info;
        if(async) {
            info = getCachedNetworkInfo();
            if(info == null) {
                return "nocache";
            }
        } else {
            info = getCurrentNetworkInfo();
        }

        return info == null ? "no_network" : getApnName(info);
    }

    // Maps a mobile connection's APN (extra info) to a known carrier key; other mobile
    // APNs are returned lower-cased, non-mobile connections count as "wifi".
    private static String getApnName(NetworkInfo netInfo) {
        String key = "unknown";
        int netType = netInfo.getType();
        if(netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        } else {
            // A mobile network with extra info "MyNet" gives "mynet", which matches no known key
            // and is returned as is; missing extra info gives "unknown". Checks run in order, so a
            // value containing both "cmwap" and "cmnet" yields "cmwap".
            String extra = netInfo.getExtraInfo() != null?netInfo.getExtraInfo().toLowerCase():"unknown";
            key = extra;
            if(netType == ConnectivityManager.TYPE_MOBILE) {
                if(extra.contains("cmwap")) {
                    key = "cmwap";
                } else if(extra.contains("cmnet")) {
                    key = "cmnet";
                } else if(extra.contains("uniwap")) {
                    key = "uniwap";
                } else if(extra.contains("uninet")) {
                    key = "uninet";
                } else if(extra.contains("3gwap")) {
                    key = "3gwap";
                } else if(extra.contains("3gnet")) {
                    key = "3gnet";
                } else if(extra.contains("ctwap")) {
                    key = "ctwap";
                } else if(extra.contains("ctnet")) {
                    key = "ctnet";
                }
            } else {
                // Non-Wi-Fi, non-mobile types such as Ethernet get the Wi-Fi key.
                key = "wifi";
            }

            return key;
        }
    }


    public static String getNetworkGeneration() {
        return resolveNetworkGeneration(true);
    }

    /**
     * Returns "-2" when async and nothing is cached, "-1" with no network, "WIFI" for Wi-Fi, a
     * generation label from the mobile subtype, and "0" for unlisted subtypes.
     */
    private static String resolveNetworkGeneration(boolean async) {
        NetworkInfo info;
        if(async) {
            info = getCachedNetworkInfo();
            if(info == null) {
                return "-2";
            }
        } else {
            info = getCurrentNetworkInfo();
        }

        if(info == null) {
            return "-1";
        } else if(info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        } else {
            switch(info.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                    return "2.5G";
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    return "2.75G";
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
                    return "3G";
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return "2G";
                case TelephonyManager.NETWORK_TYPE_LTE:
                case TelephonyManager.NETWORK_TYPE_IWLAN:
                case 19:
                    return "4G";
                default:
                    return "0";
            }
        }
    }

    /**
     * Snapshot of one NetworkInfo plus values that refresh() derives from it; info must be set
     * before refresh() is called.
     */
    public static class NetworkStatus {
        public NetworkInfo info;
        public boolean wifi;
        public String typeName;
        public boolean available;
        public boolean connected;
        public int networkType;

        /**
         * Every derived field except connected comes from the APN key, so they stay consistent
         * with typeName.
         */
        public void refresh() {
            this.connected = this.info.isConnected();
            this.typeName = NetworkUtils.getApnName(this.info);
            this.networkType = NetworkUtils.getNetworkTypeCode(this.typeName);
            this.available = NetworkUtils.isValidNetType(this.typeName);
            this.wifi = NetworkUtils.isWifiType(this.typeName);
        }
    }
}
