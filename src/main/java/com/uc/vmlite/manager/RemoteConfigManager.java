/*
 * Downloads the remote configuration, keeps the raw JSON in preferences under a key made from the
 * current country, and applies it by writing its values into AppConfig, AppPrefs and several
 * feature singletons. requestConfig sends the stored last-update time. On a good response it saves
 * the body on a background task and then calls applyConfig, which always rereads the saved copy
 * rather than the response object. On an empty response or an error, a background task loads the
 * bundled default_config.txt only when nothing is cached for the country. After parsing,
 * registered ConfigListener objects are notified through AppContext.post.
 */
package com.uc.vmlite.manager;

import android.text.TextUtils;

import com.uc.base.task.BackgroundTask;
import com.uc.vmlite.common.Analytics;
import com.uc.vmlite.common.AppConfig;
import com.uc.vmlite.common.AppPrefs;
import com.uc.vmlite.common.BaseApplication;
import com.uc.vmlite.mediaplayer.preload.PlaybackUrlSelector;
import com.uc.vmlite.mediaplayer.preload.PreloadConfig;
import com.uc.vmlite.network.BaseRequest;
import com.uc.vmlite.network.ConfigRequest;
import com.uc.vmlite.ui.ugc.UgcFeedParser;
import com.uc.vmlite.ui.ugc.videodetail.share.ShareActivityInfo;
import com.uc.vmlite.utils.DeviceUtils;
import com.uc.vmlite.utils.PrefUtils;
import com.uc.vmlite.utils.StringUtils;
import com.uc.vmlite.utils.SwitchConfig;
import com.ucweb.elverix.feed.FeedConfig;
import com.elverix.base.app.AppContext;
import com.elverix.base.util.ListenerHolder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoteConfigManager {

    public interface ConfigListener {
        void onConfigUpdated();
    }

    /**
     * volatile, so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile RemoteConfigManager instance;
    /**
     * Listeners called with onConfigUpdated after each applyConfig that gets past parsing.
     */
    private ListenerHolder<ConfigListener> listeners = new ListenerHolder<>(false);

    private final static String JSON_LAST_UPDATE_TIME = "lastupdatetime";
    private final static String JSON_LOCATION = "location";
    private final static String JSON_COUNTRYS = "countrys";
    private final static String JSON_DEFAULT = "default";

    public static RemoteConfigManager getInstance() {
        if (RemoteConfigManager.instance == null) {
            synchronized (RemoteConfigManager.class) {
                if (RemoteConfigManager.instance == null) {
                    RemoteConfigManager.instance = new RemoteConfigManager();
                }
            }
        }

        return RemoteConfigManager.instance;
    }

    private RemoteConfigManager() {
    }

    /**
     * Reads the cached config for the country stored in AppConfig. With no cache it only sets the
     * location from the country code. Any exception, including invalid JSON, is printed and skips
     * the rest, so no listener is notified in that case.
     */
    public void applyConfig() {
        try {
            String country = AppConfig.getConfig("country");
            String response = loadConfig(country);

            if (TextUtils.isEmpty(response)) {
                applyCountryLocation();
                return;
            }
            JSONObject jsonResponse = new JSONObject(response);
            // The stored last-update time is what requestConfig sends on the next fetch. It is
            // kept only when non-empty, so a response without it leaves the previous value.
            String lastUpdate = jsonResponse.optString(JSON_LAST_UPDATE_TIME);
            if (!TextUtils.isEmpty(lastUpdate)) {
                AppConfig.setConfig("config_last_update_time", lastUpdate);
            }

            JSONObject jsonData = jsonResponse.optJSONObject("data");
            // Accepts both layouts: values wrapped in a "data" object, or placed at the top level
            // when that level has a "domain" key. With neither, no values are applied but
            // listeners are still notified.
            if (jsonData == null && jsonResponse.has("domain")) {
                jsonData = jsonResponse;
            }
            if (jsonData != null) {
                JSONObject values = jsonData.optJSONObject("domain");
                // Called even when "domain" is missing; applyApiDomain returns early on null.
                applyApiDomain(values);
                applyBasicConfig(jsonData);
                applyLocation(jsonData);
                applyProfileConfig(jsonData);
                applyExtraConfig(jsonData);
            }
            // Posted through AppContext, so listeners run on the thread AppContext posts to, not
            // on the background thread that called applyConfig.
            AppContext.post(RemoteConfigManager.this::notifyListeners);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void notifyListeners(){
        listeners.notifyListeners(ConfigListener::onConfigUpdated);
    }

    private void applyExtraConfig(JSONObject config) {
        SwitchConfig.parseSwitches(config);
    }

    /**
     * Most keys are written only when present, so a missing key keeps the value from an earlier
     * config. The lines at the end run every time and use the opt defaults when keys are absent.
     */
    private void applyBasicConfig(JSONObject config) {

        if (config.has("preload")) {
            AppConfig.setConfigInt("config_preload", config.optInt("preload"));
        }
        if (config.has("feed_refresh_time")) {
            AppConfig.setConfigInt("feed_refresh_time", config.optInt("feed_refresh_time"));
        }
        if (config.has("app_scan")) {
            String value = config.optString("app_scan");
            scheduleAppScan(value);
        }
        if (config.has("notice_interval")){
            AppConfig.setConfigInt("config_notice_interval",config.optInt("notice_interval"));
        }
        if (config.has("api_tag")) {
            AppConfig.setConfig("config_api_tag", config.optString("api_tag"));
        }
        if (config.has("search_sug")) {
            AppConfig.setConfigInt("search_sug", config.optInt("search_sug"));
        }
        if (config.has("apollo_cd")) {
            AppConfig.setConfig("apollo_cd", config.optString("apollo_cd"));
        }
        if (config.has("apollo_preload")){
            AppConfig.setConfig("apollo_preload",config.optString("apollo_preload"));
        }
        if (config.has("select_quality_by_network")) {
            String optString = config.optString("select_quality_by_network");
            AppConfig.setConfig("select_quality_by_network", optString);
            // The quality setting is stored and also parsed at once by UgcFeedParser, so it takes
            // effect without rereading AppConfig.
            UgcFeedParser.loadQualityConfig(optString);
        }

        if (config.has("push_tcp")){
            JSONObject pushConfig = config.optJSONObject("push_tcp");
            AppConfig.setConfig("push_tcp_server", pushConfig.optString("push_server"));
            AppConfig.setConfigInt("push_tcp_enable", pushConfig.optInt("push_enable"));
            AppConfig.setConfigInt("push_tcp_reconnect", pushConfig.optInt("reconnect_interval"));
            AppConfig.setConfigInt("push_tcp_heartbeat", pushConfig.optInt("heartbeat_interval"));
            AppConfig.setConfigInt("push_tcp_timeout", pushConfig.optInt("rw_timeout"));
        }

        if (config.has("message_tcp")) {
            JSONObject messageConfig = config.optJSONObject("message_tcp");
            AppConfig.setConfig("chat_tcp_server", messageConfig.optString("message_server"));
            AppConfig.setConfigInt("chat_tcp_enable", messageConfig.optInt("message_enable"));
            AppConfig.setConfigInt("chat_tcp_reconnect", messageConfig.optInt("reconnect_interval"));
            AppConfig.setConfigInt("chat_tcp_heartbeat", messageConfig.optInt("heartbeat_interval"));
            AppConfig.setConfigInt("chat_tcp_timeout", messageConfig.optInt("rw_timeout"));
        }
        if(config.has("trumpet_interval")){
            AppConfig.setConfigInt("config_trumpet_interval", config.optInt("trumpet_interval"));
        }
        if (config.has("notification_count")){
            AppConfig.setConfigInt("ntf_count", config.optInt("notification_count"));
        }
        if (config.has("five_stars_praise")){
            AppConfig.setConfigInt("five_stars_praise", config.optInt("five_stars_praise"));
        }
        if (config.has("config_video_report")){
            AppConfig.setConfig("config_video_report",config.optString("config_video_report"));
        }
        if (config.has("enable_apps_flyer")){
            AppConfig.setConfigInt("af_enable", config.optInt("enable_apps_flyer"));
        }
        if(config.has("country")){
            AppPrefs.setOnlineConfigCountry(config.optString("country"));
        }
        if(config.has("debug_model_keys")){
            AppConfig.setConfig("debug_model_keys", config.optString("debug_model_keys"));
        }
        if(config.has("detail_play_guide")){
            AppConfig.setConfigInt("detail_play_guide", config.optInt("detail_play_guide"));
        }
        if(config.has("official_account")){
            AppConfig.setConfig("official_account", config.optString("official_account"));
        }
        if(config.has("autoplay_status")){
            // The server key autoplay_status is stored under the different AppConfig key
            // autoslide_status.
            AppConfig.setConfigInt("autoslide_status", config.optInt("autoplay_status"));
        }
        if(config.has("show_push_in_detail")){
            AppConfig.setConfigInt("show_push_detail_page", config.optInt("show_push_in_detail"));
        }
        if (config.has("push_video_from_status")){
            AppConfig.setConfigInt("push_video_from_status", config.optInt("push_video_from_status"));
        }
        if (config.has("photo_mv_to_template")){
            // These flags are stored as booleans that are true only for the integer 1; for example
            // 2 or 0 both store false.
            AppConfig.setConfigBool("photo_mv_to_template", config.optInt("photo_mv_to_template") == 1);
        }
        if (config.has("show_status_banner")){
            AppConfig.setConfigBool("show_status_banner", config.optInt("show_status_banner") == 1);
        }
        if (config.has("hide_language_red_tips")){
            AppConfig.setConfigBool("hide_language_red_tips", config.optInt("hide_language_red_tips") == 1);
        }
        if (config.has("home_search_bar_text")) {
            AppConfig.setConfig("home_search_bar_text", config.optString("home_search_bar_text"));
        }
        // Written on every apply: a config without is_adult turns the flag off, because optInt
        // returns 0, and a missing whatsapp_fans_group stores the empty string.
        boolean isAdult = config.optInt("is_adult") == 1;
        AppConfig.setConfigBool("shield_config_isopen", isAdult);
        AppConfig.setConfig("whatsapp_fans_group", config.optString("whatsapp_fans_group"));

        // channel_abtest defaults to 0 when absent. The two media settings get null from
        // optJSONObject or optJSONArray when their keys are missing, and that null is passed on.
        FeedConfig.getInstance().saveChannelAbTest(config.optInt("channel_abtest"));
        PreloadConfig.getInstance().updateConfig(config.optJSONObject("video_preload_size_config"));
        PlaybackUrlSelector.updateSpeedRules(config.optJSONArray("video_dynamic_speed_config"));
    }

    private void applyProfileConfig(JSONObject config){
        if(config.has("profile_share_url")){
            AppConfig.setConfig("config_profile_share_url", config.optString("profile_share_url"));
        }
        // ShareActivityInfo parses the whole config object, not only the profile key above.
        ShareActivityInfo.getInstance().parse(config);
    }

    /**
     * Stores api_base_domain only when it is non-empty, so an empty value keeps the previously
     * stored domain.
     */
    private void applyApiDomain(JSONObject values) {
        if (values == null) {
            return;
        }
        String domain = values.optString("api_base_domain");
        if (!TextUtils.isEmpty(domain)) {
            AppConfig.setConfig("config_domain_app", domain);
        }
    }

    /**
     * Starts a new InstalledAppScanner only when the received app_scan value is non-empty and
     * differs from the stored one. Example: stored "a" and received "a" does nothing, while
     * received "b" stores "b" and scans.
     */
    private void scheduleAppScan(String jsonValue) {
        if (!TextUtils.isEmpty(jsonValue)) {
            // save to preferences;
            String lastValue = AppConfig.getConfig("app_scan");
            if (TextUtils.isEmpty(lastValue) || !lastValue.equals(jsonValue)) {
                AppConfig.setConfig("app_scan", jsonValue);
                InstalledAppScanner appScanner = new InstalledAppScanner();
                appScanner.startScan();
            }
        }
    }

    /**
     * Cache key prefix; each country gets its own slot, so switching countries reads a different
     * cached config.
     */
    private static String configDataKeyPrefix = "key_config_data_";

    private void saveConfig(String country, String config) {
        PrefUtils.commitString(RemoteConfigManager.configDataKeyPrefix + country, config);
    }

    private String loadConfig(String country) {
        return PrefUtils.getString(RemoteConfigManager.configDataKeyPrefix + country, "");
    }

    /**
     * startTime is used only to measure how long a failed request took for the "get_config" event.
     */
    public void requestConfig() {
        long startTime = System.currentTimeMillis();

        String lastupdatetime = AppConfig.getConfig("config_last_update_time");
        ConfigRequest.fetchConfig(lastupdatetime, new BaseRequest.Callback2() {
            @Override
            public void onSuccess(BaseRequest.Result result) {
                // A null result, non-String data or an empty string counts as failure: defaults
                // are loaded in the background and a "fail" result is reported.
                if (result == null || !(result.data instanceof String) || StringUtils.isEmpty((String) result.data)) {
                    loadDefaultConfigAsync();
                    reportConfigResult("fail", "response is null");
                    return;
                }
                // Saving and applying run on a background task, off the thread that delivered the
                // callback.
                BackgroundTask.fromRunnable(() ->
                    saveResponse(result)
                ).execute();
            }

            // The body must be saved before applyConfig, because applyConfig reads the cached copy
            // for the current country.
            private void saveResponse(BaseRequest.Result result) {
                saveConfig(AppConfig.getConfig("country"), (String) result.data);
                applyConfig();
                reportConfigResult("success", "");
            }

            @Override
            public void onError(Exception error) {
                loadDefaultConfigAsync();
                // Elapsed time since requestConfig was called, logged with result 0 next to the
                // failure report.
                long loadTime = System.currentTimeMillis() - startTime;
                Analytics.getInstance().logEvent("get_config",
                        new Object[]{"result", 0, "time", loadTime});
                reportConfigResult("fail", error.getMessage());
            }
        }).execute();
    }

    private void loadDefaultConfigAsync() {
        BackgroundTask.fromRunnable(this::loadDefaultConfig)
                .execute();
    }

    /**
     * Does nothing when a cached config exists for the country, so a failed fetch leaves the
     * earlier applied values in place. Otherwise it reads the bundled asset, caches it as that
     * country's config, applies it and reports "load_cache_config".
     */
    private void loadDefaultConfig() {
        // 需要从本地缓存中取数据
        String response = loadConfig(AppConfig.getConfig("country"));
        if (StringUtils.isEmpty(response)) {
            response = DeviceUtils.readAssetText(BaseApplication.getAppContext(), "default_config.txt");
            saveConfig(AppConfig.getConfig("country"), response);
            applyConfig();
            reportConfigResult("load_cache_config", "");
        }
    }

    /**
     * Picks the location group for the current country. A missing "location" array or a malformed
     * entry throws JSONException, which is printed and leaves the stored location unchanged.
     */
    private void applyLocation(JSONObject data) {
        try {
            JSONArray locationData = data.getJSONArray(JSON_LOCATION);
            String country = AppConfig.getConfig("country");
            if (country == null)
                return;

            // An empty country with no stored location gets "ALL". An empty country that already
            // has a stored location goes on to the loop, where it can match only an empty entry.
            if (TextUtils.isEmpty(country) && TextUtils.isEmpty(AppConfig.getConfig("location"))) {
                AppConfig.setConfig("location", "ALL");
                return;
            }

            String defaultLocation = "ALL";
            // The first group whose "countrys" list contains the country exactly (case-sensitive)
            // wins at once. Otherwise the last group marked default "1" is used, or "ALL" if no
            // group is marked. Example: country "IN" with groups X{countrys:["ID"],default:"1"}
            // and Y{countrys:["IN"]} gives Y, while country "FR" gives X.
            for (int i = 0; i < locationData.length(); i++) {
                JSONObject location = locationData.getJSONObject(i);
                JSONArray countrys = location.getJSONArray(JSON_COUNTRYS);
                for (int j = 0; j < countrys.length(); j++) {
                    if (country.equals(countrys.getString(j))) {
                        AppConfig.setConfig("location", location.optString(JSON_LOCATION));
                        return;
                    }
                }
                if ("1".equals(location.optString(JSON_DEFAULT))) {
                    defaultLocation = location.optString(JSON_LOCATION);
                }
            }

            AppConfig.setConfig("location", defaultLocation);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    // Fallback when no config is cached: derive the location from the country code
    private void applyCountryLocation() {
        // Used only when no config is cached. The comparison ignores case, so "bd" maps to "IN",
        // an unlisted code maps to "OTHERS", and an empty or null country leaves the location
        // unchanged.
        String country = AppConfig.getConfig("country");
        if (TextUtils.isEmpty(country)) {
            return;
        }
        if (country.equalsIgnoreCase("ID")) {
            AppConfig.setConfig("location", "ID");
            return;
        }
        if (country.equalsIgnoreCase("IN") || country.equalsIgnoreCase("BD") || country.equalsIgnoreCase("PK") || country.equalsIgnoreCase("NP")) {
            AppConfig.setConfig("location", "IN");
            return;
        }
        AppConfig.setConfig("location", "OTHERS");
    }

    /**
     * Every report carries the stored first_install value so results can be split by first launch.
     */
    private void reportConfigResult(String result, String errorMsg) {
        String firstInstall = AppConfig.getConfig("first_install");
        Analytics.getInstance().logEvent("get_tab_config",
                new Object[]{"result", result, "errorMsg", errorMsg, "firstInstall", firstInstall});
    }

    public void addListener(ConfigListener listener){
        listeners.addListener(listener);
    }

    public void removeListener(ConfigListener listener){
        listeners.removeListener(listener);
    }


}
