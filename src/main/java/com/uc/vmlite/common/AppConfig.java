/*
 * Keeps a process-wide map of string settings. Keys in a fixed list are also saved to shared
 * preferences through PrefUtils. init fills the map with app identity, version, language, device,
 * network and cache-folder values, then reads the debug flags. getConfig and setConfig send listed
 * keys either straight to preferences (write-through mode) or into the map, which acts as a
 * buffer. flushPersistentKeys copies that buffer to preferences and turns write-through back on.
 * The typed getters and setters wrap those two calls, storing numbers as decimal text and booleans
 * as "yes" or "no".
 */
package com.uc.vmlite.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build.VERSION;
import android.provider.Settings.Secure;
import android.text.TextUtils;

import com.uc.base.misc.CountryNames;
import com.uc.vmlite.manager.LanguageTypes;
import com.uc.vmlite.ui.me.DebugActivity;
import com.uc.vmlite.update.UpdateReporter;
import com.uc.vmlite.utils.DeviceUtils;
import com.uc.vmlite.utils.NetworkUtils;
import com.uc.vmlite.utils.PrefUtils;
import com.uc.vmlite.utils.ProcessUtils;
import com.uc.vmlite.utils.StorageUtils2;
import com.uc.vmlite.utils.StringUtils;
import com.elverix.base.log.Logger;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

public class AppConfig extends HashMap<String, String> {

    /**
     * While true, setConfig writes listed keys only to preferences. init sets it to false in the
     * main process, so from then on those writes collect in the map until flushPersistentKeys
     * runs. It also decides whether getConfig looks at the map before preferences.
     */
    public static boolean writeThroughPrefs = true;

    /**
     * Keys whose values are persisted. setConfig scans this array directly in write-through mode.
     * The array is also the lock shared by buffered writes and the flush.
     */
    private final static String[] persistentKeys = {"utdid", "clientid", "dmpid", "appcreatever", "applastver",
            "appminver", "language", "update_auto", "update_time",
            "video_yt_intercept_request", "VIDEO_YT_CACHE_DATE", "VIDEO_YT_CONTINUOUS_FAILED_COUNT", "uc_lang",
            "interest_choose", "video_detail_auto_play", "uc_ds_new", "uc_cc", "config_preload", "app_open_count",
            "first_install", "show_home_guide", "show_pk_guide", "rating_open_count", "rating_show_count",
            "rating_ver", "app_scan", "so_download_start", "guide_player", "app_shortcut_mark",
            "ugc_feed_list_last_refresh_time", "ugc_author_list_last_refresh_time",
            "ugc_personal_list_last_refresh_time", "guide_ugc_video_feed", "guide_ugc_video_player",
            "guide_ugc_video_comment", "uid", "ticket", "nickname", "avatar_url", "gender", "config_notice_interval",
            "identity_type", "biography", "user_guest_bind_popup", "gcm_registered_mark", "guide_ugc_video_like",
            "guide_ugc_video_record_btn", "auto_play", "apollo_cd", "apollo_preload", "select_quality_by_network",
            "guide_ugc_record_music", "guide_ugc_record_album", "push_last_id", "config_trumpet_interval",
            "launcher_badger_count", "guide_ugc_video_follow", "guide_ugc_video_follow_again", "share_platform_order",
            "push_tcp_server", "push_tcp_enable", "push_tcp_reconnect", "push_tcp_heartbeat", "push_tcp_timeout",
            "chat_tcp_server", "chat_tcp_enable", "chat_tcp_reconnect", "chat_tcp_heartbeat", "chat_tcp_timeout",
            "ntf_like", "ntf_follow", "ntf_comment", "ntf_reply", "ntf_post", "ntf_video", "ntf_message", "ntf_id",
            "ntf_count", "splash_id", "splash_show_times","splash_show_date",
            "af_enable", "af_conversion_cata_saved",
            "gid", "wel_la_show", "appver", "gp_stat",
            "chat_follow_guide_time", "top_app_stat_date", "task_center_switcher", "task_center_url",
            "app_pre_ver", "appCode", "lat", "lon", "location", "country", "location_time", "country_n", "admin",
            "city", "thoroughfare", "guide_ugc_record", "gid_time", "video_play_num",
            "is_need_show_shareguide_videodetail",
            "is_need_show_detail_download_guide", "is_need_show_download_guide", "pub", "sub_pub",
            "Has_enter_user_profile", "has_follow_action", "android_id",
            "autoslide_status", "float_ball_enable", "float_ball_x", "float_ball_y", "float_ball_lasttime",
            "float_ball_guide_oepn_cancel_time", "float_ball_guide_oepn_refuse_millisecond",
            "install_refer_check_versioncode", "install_refer_check_time",
            "shield_config_isopen", "shield_dialog_isshow", "shield_isallow", "whatsapp_fans_group", "fb_info_geted",
            "push_token","last_token_time","launcher_badger_count",
            "channel_abtest", "ugc_sticker_valid", "is_other_channel_exit"};

    private static final long serialVersionUID = -7301106819403403695L;

    private static AppConfig instance;

    /**
     * Filled from the array only in init. Before that, getConfig treats every key as map-only,
     * while setConfig in write-through mode still saves listed keys because it scans the array
     * instead of this set.
     */
    private static final Set<String> persistentKeySet = new TreeSet<>();

    /**
     * Taken from BaseApplication when the singleton is built. The init helpers use it for package,
     * system-service and storage lookups.
     */
    private Context context = BaseApplication.getAppContext();

    public static boolean debugMode = false;

    public static boolean developerMode;

    public static int devModelLevel;

    /**
     * Creates the single instance on the first call, with no locking around the null check.
     */
    public static AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    /**
     * The order matters. Write mode is set first, so initAppInfo's setConfig calls are buffered in
     * the main process. The key set is filled before the helpers run, so getConfig("clientid") can
     * reach preferences.
     */
    public void init() {
        if (ProcessUtils.isMainProcess()) {
            writeThroughPrefs = false;
        }

        Collections.addAll(persistentKeySet, persistentKeys);
        initAppInfo();
        initNetworkInfo();
        initPaths();
        initDebugFlags();
        UpdateReporter.checkUpdateStart();
    }

    private void initAppInfo() {
        // A missing or empty id gets a new random UUID. Because the key is persisted, later
        // launches read the stored id back and keep it.
        String clientid = getConfig("clientid");
        put("appCode", String.valueOf(25210));
        if (TextUtils.isEmpty(clientid)) {
            String clientId = UUID.randomUUID().toString();
            setConfig("clientid", clientId);
        }
        // Uses the trimmed app id from the "config.ini" asset, or the built-in default when that
        // asset yields nothing.
        String appId = DeviceUtils.readAssetAppId(context, "config.ini");
        if (!TextUtils.isEmpty(appId)) {
            put("appid", appId.trim());
        } else {
            put("appid", "com.uc.vmlite.app.website");
        }
        put("appCode", String.valueOf(25210));
        try {
            // Compares the stored "appver" with the current versionName. An empty stored value
            // sets first_install to "1", otherwise "0". On an upgrade, for example stored "2.51"
            // and current "2.52", "2.51" becomes app_pre_ver. appver is always written straight to
            // preferences.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            UpdateReporter.checkVersionChanged(info.versionName);
            String pref_ver = PrefUtils.getString("appver", "");
            setConfig("first_install", StringUtils.isEmpty(pref_ver) ? "1" : "0");
            PrefUtils.putString("appver", info.versionName);
            if (!TextUtils.isEmpty(pref_ver) && !TextUtils.equals(info.versionName, pref_ver)) {
                PrefUtils.putString("app_pre_ver", pref_ver);
                setConfig("app_pre_ver", pref_ver);
            }
        } catch (Exception e) {
            PrefUtils.putString("appver", "1.01");
            e.printStackTrace();
        }
        Locale defaultLocale = Resources.getSystem().getConfiguration().locale;
        setConfig("uc_lang", defaultLocale != null ? defaultLocale.getLanguage() : "");
        setConfig("country", Locale.getDefault().getCountry());
        // When uc_lang matches LanguageTypes.Language.in, uc_cc becomes "ID", otherwise "IN".
        // uc_cp takes the form "cc:XX;na:" followed by that country's name.
        if (AppConfig.getConfig("uc_lang").equals(LanguageTypes.Language.in.getLanguageName())) {
            setConfig("uc_cc", "ID");
            setConfig("uc_cp", "cc:ID;na:" + CountryNames.getCountryName("ID"));
        } else {
            setConfig("uc_cc", "IN");
            setConfig("uc_cp", "cc:IN;na:" + CountryNames.getCountryName("IN"));
        }
    }

    /**
     * osver is the SDK level. mac_address lives only in the map and stays empty when there is no
     * Wi-Fi info or a lookup throws. android_id is stored only when non-empty, so a failure before
     * it is read leaves any earlier value in place.
     */
    private void initNetworkInfo() {
        put("osver", Integer.toString(VERSION.SDK_INT));
        String macAddress = "";
        String androidId = "";
        try {
            NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (info != null) {
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                macAddress = wifiInfo.getMacAddress();
            }
            androidId = Secure.getString(BaseApplication.getAppContext().getContentResolver(), Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        put("mac_address", macAddress);
        if (!TextUtils.isEmpty(androidId)) {
            setConfig("android_id", androidId);
        }
    }

    /**
     * Creates the base cache folder, then six subfolders. Paths are built by plain concatenation,
     * so the base path must end in a separator: "/x/" gives "/x/config/".
     */
    private void initPaths() {
        String baseFilePath = StorageUtils2.getCacheDir(context);
        File baseFolder = new File(baseFilePath);
        if (!baseFolder.exists()) {
            baseFolder.mkdirs();
        }
        String gPathConfig = baseFilePath + "config" + File.separator;
        String gPathCache = baseFilePath + "cache" + File.separator;
        String gPathLog = baseFilePath + "log" + File.separator;
        String gPathHome = baseFilePath + "home" + File.separator;
        String gPathDownload = baseFilePath + "download" + File.separator;
        String gPathUgc = baseFilePath + "ugc" + File.separator;
        put("gPathConfig", gPathConfig);
        put("gPathDownload", gPathDownload);
        put("gPathHome", gPathHome);
        put("gPathCache", gPathCache);
        put("gPathLog", gPathLog);
        put("gPathUgc", gPathUgc);

        String[] pathKeys = {"gPathConfig", "gPathDownload", "gPathHome", "gPathCache", "gPathLog", "gPathUgc"};

        for (String key : pathKeys) {
            String path = get(key);
            File folder = new File(path);
            if (!folder.exists()) {
                folder.mkdirs();
            }
        }
    }

    /**
     * Each flag changes only when the stored int is exactly 1 or 0. Any other value, such as -1,
     * keeps the current static value. devModelLevel is copied as it is.
     */
    private void initDebugFlags() {
        int debugMode_ = DebugActivity.getConfigInt("is_debug");
        if (debugMode_ == 1) {
            debugMode = true;
        } else if (debugMode_ == 0) {
            debugMode = false;
        }

        int developerMode_ = DebugActivity.getConfigInt("is_developer");
        if (developerMode_ == 1) {
            developerMode = true;
        } else if (developerMode_ == 0) {
            developerMode = false;
        }

        devModelLevel = DebugActivity.getConfigInt("dev_model_level");
        Logger.setEnabled(AppPrefs.isDevBuild());

    }

    public static String getConfig(String k) {
        // The network type is computed live on each call and never stored.
        if ("network_type".equals(k)) {
            return NetworkUtils.getNetworkTypeName();
        }
        String value;
        // For listed keys a buffered map value wins while writes are buffered; otherwise a prefs
        // value wins over the map, which is used only when prefs hold nothing; null when neither
        // has the key.
        if (persistentKeySet.contains(k)) {
            if (!writeThroughPrefs) {
                value = getInstance().get(k);
                if (value != null) {
                    return value;
                }
            }
            value = PrefUtils.getString(k, null);
            if (value != null) {
                return value;
            }
        }
        return getInstance().get(k);
    }

    /**
     * In write-through mode a listed key goes only to preferences and the map is untouched. In
     * buffered mode a listed key goes to the map, except clientid, which is written at once with
     * commitString. An unlisted key always goes to the map.
     */
    public static void setConfig(String k, String v) {
        if (writeThroughPrefs) {
            for (String key : persistentKeys) {
                if (key.equals(k)) {
                    PrefUtils.putString(k, v);
                    return;
                }
            }
        } else if (persistentKeySet.contains(k)) {
            synchronized (persistentKeys) {
                // Checked again under the lock because flushPersistentKeys may have switched modes
                // after the outer check. Without this, a value could reach the map after the flush
                // and never be saved.
                if (writeThroughPrefs) {
                    PrefUtils.putString(k, v);
                } else if ("clientid".equals(k)) {
                    PrefUtils.commitString(k, v);
                } else {
                    getInstance().put(k, v);
                }
                return;
            }
        }
        getInstance().put(k, v);
    }

    // Writes the in-memory persistent values to the prefs and switches to write-through mode
    public static void flushPersistentKeys() {
        synchronized (persistentKeys) {
            // Copies only non-null map values, so a key never set while buffering keeps its stored
            // value. Switching the flag inside the lock stops concurrent setConfig calls from
            // buffering after the copy.
            for (String k : persistentKeys) {
                String v = getInstance().get(k);
                if (v != null) {
                    PrefUtils.putString(k, v);
                }
            }
            writeThroughPrefs = true;
        }
    }

    /**
     * Returns -1 when the key is absent, so a stored "-1" looks the same as a missing key.
     * Non-numeric text throws NumberFormatException.
     */
    public static int getConfigInt(String k) {
        String str = getConfig(k);
        if (str == null) {
            return -1;
        }
        return Integer.parseInt(str);
    }

    /**
     * Uses the same -1 marker for an absent key. Text that is not a long throws
     * NumberFormatException.
     */
    public static long getConfigLong(String k) {
        String str = getConfig(k);
        if (str == null) {
            return -1;
        }
        return Long.parseLong(str);
    }

    public static void setConfigInt(String k, int v) {
        setConfig(k, String.valueOf(v));
    }

    public static void setConfigLong(String k, long v) {
        setConfig(k, String.valueOf(v));
    }

    /**
     * Only "yes", in any letter case, is true. Any other stored text, such as "true" or "1", gives
     * false. The default is used only when the key is absent.
     */
    public static boolean getConfigBool(String k, boolean defv) {
        String str = getConfig(k);
        if (str == null) {
            return defv;
        }
        return str.equalsIgnoreCase("yes");
    }

    public static void setConfigBool(String k, boolean v) {
        setConfig(k, v ? "yes" : "no");
    }
}
