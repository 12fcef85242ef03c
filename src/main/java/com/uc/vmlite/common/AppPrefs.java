/*
 * Provides static accessors for app settings. Some live only in memory: the push flag, last log
 * time, job flag and resolution cache. Others are stored through PrefUtils under their own keys,
 * or through AppConfig's persisted keys push_token and last_token_time. Most preference getters
 * give a default when the key is absent.
 */
package com.uc.vmlite.common;

import com.uc.vmlite.utils.DensityUtils;
import com.uc.vmlite.utils.PrefUtils;
import com.elverix.base.util.CommonUtils;

public class AppPrefs {
    private static volatile String screenResolution = "";
    private static boolean pushEnabled = true;
    private static volatile long lastLogTime;
    private static boolean firebaseJobScheduled = false;



    /**
     * Cached after the first non-empty lookup; an empty result is not kept, so the resolution is
     * looked up again on the next call.
     */
    public static String getScreenResolution() {
        if (CommonUtils.isEmpty(screenResolution)) {
            screenResolution = DensityUtils.getScreenResolution(AppContextProvider.getContext());
        }
        return screenResolution;
    }







    public static boolean isPushEnabled() {
        return pushEnabled;
    }

    public static void setPushEnabled(boolean value) {
        // Reports the old and new values before storing the new one, so the report sees the change
        // itself.
        AnalyticsHelper.reportBootState(pushEnabled, value);
        pushEnabled = value;
    }


    public static String getAppVersion() {
        return "2.52";
    }

    /**
     * The field is a primitive long, so passing a null Long here throws NullPointerException when
     * it is unboxed.
     */
    static void setLastLogTime(Long logTime) {
        lastLogTime = logTime;
    }

    static Long getLastLogTime() {
        return lastLogTime;
    }


    public static void setPushToken(String token) {
        AppConfig.setConfig("push_token", token);
    }

    public static String getPushToken() {
        return AppConfig.getConfig("push_token");
    }


    public static boolean isFirebaseJobScheduled() {
        return firebaseJobScheduled;
    }

    public static void setFirebaseJobScheduled(boolean scheduled) {
        AppPrefs.firebaseJobScheduled = scheduled;
    }

    /**
     * 上一次设置token的时间，默认为0L
     */
    public static long getLastTokenTime() {
        // Turns AppConfig's -1 "absent" marker into 0. A stored -1 also reads as 0.
        long time = AppConfig.getConfigLong("last_token_time");
        return time == -1 ? 0 : time;
    }

    public static void setLastTokenTime(long time) {
        AppConfig.setConfigLong("last_token_time", time);
    }

    public static long getLastTrumpetShowTime() {
        // The getter and setter must use the same fixed key string, or times saved earlier can no
        // longer be read.
        return PrefUtils.getLong("12E60E6DDD75466F");
    }

    public static void setLastTrumpetShowTime(long time) {
        PrefUtils.putLong("12E60E6DDD75466F", time);
    }

    public static void setTrumpetShowAble(boolean value) {
        PrefUtils.putBoolean("TRUMPET_SHOWTIME_SHOW_ABLE", value);
    }

    public static boolean isTrumpetShowAble() {
        return PrefUtils.getBoolean("TRUMPET_SHOWTIME_SHOW_ABLE", true);
    }

    public static long getLastTrumpetPullTime() {
        return PrefUtils.getLong("24E4AA77BF76FB19");
    }

    public static void setLastTrumpetPullTime(long time) {
        PrefUtils.putLong("24E4AA77BF76FB19", time);
    }


    /**
     * Decided only by whether getAppVersion's string contains "dev". AppConfig uses this result to
     * enable Logger.
     */
    public static boolean isDevBuild() {
        return getAppVersion().contains("dev");
    }

    public static void setEnglishMode(boolean isEnglish) {
        PrefUtils.putBoolean("language_english_mode", isEnglish);
    }

    public static boolean isEnglishMode() {
        return PrefUtils.getBoolean("language_english_mode", true);
    }

    public static void setContentLanguage(String value) {
        // Uses commitString, as the debug-params and online-country setters do, while the other
        // setters here use the put methods.
        PrefUtils.commitString("language_select_content_lang", value);
    }


    public static String getContentLanguage() {
        return PrefUtils.getString("language_select_content_lang", "");
    }

    public static void setShowRedTips(boolean flag) {
        PrefUtils.putBoolean("language_show_red_tips", flag);
    }

    public static boolean isShowRedTips() {
        return PrefUtils.getBoolean("language_show_red_tips", false);
    }

    public static void setDebugParams(String params) {
        PrefUtils.commitString("status_request_debug_params", params);
    }

    public static String getDebugParams() {
        return PrefUtils.getString("status_request_debug_params", "");
    }

    public static void setFeedFirstRequest(boolean first) {
        PrefUtils.putBoolean("status_feed_first_request", first);
    }

    public static boolean isFeedFirstRequest() {
        return PrefUtils.getBoolean("status_feed_first_request", true);
    }

    /**
     * Returns the caller's default when no country has been stored.
     */
    public static String getOnlineConfigCountry(String defaultCountry) {
        return PrefUtils.getString("online_config_country", defaultCountry);
    }

    public static void setOnlineConfigCountry(String country) {
        PrefUtils.commitString("online_config_country", country);
    }

    public static boolean getThanksGuideFlag(boolean defaultFlag) {
        return PrefUtils.getBoolean("notice_thanks_guide_flag", defaultFlag);
    }

    public static void setThanksGuideFlag(boolean flag) {
        PrefUtils.putBoolean("notice_thanks_guide_flag", flag);
    }
}
