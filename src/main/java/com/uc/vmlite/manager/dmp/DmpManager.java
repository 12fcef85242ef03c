/*
 * Keeps a server-issued id in AppConfig under "dmpid" and refetches it on demand. refresh()
 * fetches when forced or at most hourly, while refreshIfUidChanged() and refreshIfGidChanged()
 * fetch when the current uid or gid differs from the value captured at the last fetch.
 * fetchDmpId() does nothing until setEnabled(true); when it runs it records the time and ids
 * before the request completes.
 */
package com.uc.vmlite.manager.dmp;

import com.uc.vmlite.common.AppConfig;
import com.uc.vmlite.network.BaseRequest;
import com.uc.vmlite.utils.StringUtils;
import com.uc.vmlite.utils.TextFormatUtils;

public class DmpManager {

    /**
     * Starts at 0, so the first unforced refresh() always fetches.
     */
    private static long lastRequestTime;
    private static String cachedUid;
    private static String cachedGid;
    private static boolean enabled;

    /**
     * Nothing is fetched until the app turns the manager on at startup.
     */
    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    // Refetches when forced or when an hour has passed since the last request.
    public static void refresh(boolean force) {
        // If the last request started at T, a call at T+59 minutes skips and one at T+61 minutes
        // fetches; the hour counts from the request start, not its success.
        if (force || System.currentTimeMillis() > lastRequestTime + 60 * 60 * 1000) {
            fetchDmpId();
        }
    }

    public static void refreshIfUidChanged() {
        String uid = AppConfig.getConfig("uid");
        // An empty uid refetches on every call, since the cached value is compared only when uid
        // is non-empty.
        if (StringUtils.isEmpty(uid) || !uid.equals(cachedUid)) {
            fetchDmpId();
        }
    }

    public static void refreshIfGidChanged() {
        String gid = AppConfig.getConfig("gid");
        if (StringUtils.isEmpty(gid) || !gid.equals(cachedGid)) {
            fetchDmpId();
        }
    }

    private static void fetchDmpId() {
        if (!enabled) {
            return;
        }
        // Time and ids are recorded before the request, so a failed request still counts as the
        // last fetch; while disabled they stay unchanged and later calls keep trying.
        lastRequestTime = System.currentTimeMillis();
        cachedUid = TextFormatUtils.nullToEmpty(AppConfig.getConfig("uid"));
        cachedGid = TextFormatUtils.nullToEmpty(AppConfig.getConfig("gid"));

        DmpRequest.newRequest(new BaseRequest.Callback2() {
            @Override
            public void onSuccess(BaseRequest.Result result) {
                if (result != null && result.data != null) {
                    // DmpRequest.parse() sets data only to a non-empty String, so the cast holds
                    // for its results.
                    String dmpId = (String) result.data;
                    // An empty or missing id leaves the previously saved id in place.
                    if (!StringUtils.isEmpty(dmpId)) {
                        saveDmpId(dmpId);
                    }
                }
            }
            @Override
            public void onError(Exception error) {

            }

        }).execute();
    }

    private static void saveDmpId(String dmpId) {
        AppConfig.setConfig("dmpid", dmpId);
    }

}
