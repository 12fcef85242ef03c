/*
 * Starts AppsFlyer install tracking for allowed app ids and uploads the first install conversion
 * data it receives. init() returns early once conversion data has been saved, when af_enable is 0,
 * or when the appid matches none of the allowed prefixes; otherwise it registers this object as
 * the conversion listener. The conversion callback turns the map into JSON, posts it encrypted to
 * the server, logs an analytics event and sets the saved flag. A server reply with status 1 is
 * passed to AcsHelper as remote config; the other callbacks only log.
 */
package com.uc.vmlite.manager.attribution;

import android.text.TextUtils;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.uc.base.misc.PreinstallHelper;
import com.uc.vmlite.acs.AcsHelper;
import com.uc.vmlite.common.Analytics;
import com.uc.vmlite.common.AppConfig;
import com.uc.vmlite.common.BaseApplication;
import com.uc.vmlite.network.ApiException;
import com.uc.vmlite.network.ApiUrls;
import com.uc.vmlite.network.BaseRequest2;
import com.uc.vmlite.network.NetworkEngine;
import com.uc.vmlite.utils.AesCipher;
import com.uc.vmlite.utils.LogUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AttributionTracker implements AppsFlyerConversionListener {

    private static final String TAG = "a";

    /**
     * Matching uses startsWith, so an appid such as "com.uc.vmlite.app.gp.beta" is also allowed.
     */
    private static final String[] ALLOWED_PREFIXES = new String[]{
        "com.uc.vmlite.app.gp",
        "com.uc.vmlite.app.xiaomi",
        "com.uc.vmlite.app.samsungindus",
    };

    public void init() {
        if (AppConfig.getConfigBool("af_conversion_cata_saved", false)
                || AppConfig.getConfigInt("af_enable") == 0
                || !isAppIdAllowed()) {
            return;
        }

        try {
            // Identifier collection is switched off before init() and startTracking() are called.
            AppsFlyerLib.getInstance().setCollectIMEI(false);
            AppsFlyerLib.getInstance().setCollectAndroidID(false);
            PreinstallHelper.setupPreinstall();
            AppsFlyerLib.getInstance().init("YOUR_APPSFLYER_DEV_KEY", this);
            AppsFlyerLib.getInstance().startTracking(BaseApplication.getInstance());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isAppIdAllowed() {
        String aid = AppConfig.getConfig("appid");
        // A missing or empty appid blocks tracking.
        if (TextUtils.isEmpty(aid)) {
            return false;
        }

        for (String prefix : ALLOWED_PREFIXES) {
            if (aid.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
        // The saved flag is checked again here so conversion data is handled at most once even if
        // the callback fires more than once.
        if (AppConfig.getConfigBool("af_conversion_cata_saved", false)) return;
        if (conversionData == null) return;

        JSONObject jsonObject = new JSONObject();

        for (String strKey : conversionData.keySet()) {
            String strData = conversionData.get(strKey);
            try {
                // A key whose put fails is skipped and the remaining keys still go into the JSON.
                jsonObject.put(strKey, strData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        String convContent = jsonObject.toString();
        LogUtils.Logger.log(TAG, "onInstallConversionDataLoaded jsonObject=" + convContent);

        // The saved flag is set after the upload request is started, whatever the server later
        // replies.
        uploadConversionData(convContent);

        Analytics.getInstance().logEvent("af_install_conversion_data", "af_install_conversion_data", convContent);
        AppConfig.setConfigBool("af_conversion_cata_saved", true);
    }

    @Override
    public void onInstallConversionFailure(String errorMessage) {
        LogUtils.Logger.log(TAG, "onInstallConversionFailure s=" + errorMessage);
    }

    @Override
    public void onAppOpenAttribution(Map<String, String> map) {
        if (map == null) return;
        LogUtils.Logger.log(TAG, "onAppOpenAttribution map=" + map.toString());
    }

    @Override
    public void onAttributionFailure(String errorMessage) {
        LogUtils.Logger.log(TAG, "onAttributionFailure s=" + errorMessage);
    }

    // Sends the encrypted conversion data to the server.
    private void uploadConversionData(String conv) {
        BaseRequest2 params = BaseRequest2.create();
        params.addQueryParam("data", AesCipher.encrypt(conv));

        NetworkEngine.getInstance().postRequest(ApiUrls.buildApiUrl(ApiUrls.appsFlyerPath), params, new NetworkEngine.ResponseCallback() {

            @Override
            public boolean onSuccess(String response) {
                LogUtils.Logger.log(TAG, "dataBackFlow response=" + response);
                applyAttributionResponse(response);
                return false;
            }

            @Override
            public void onError(ApiException e) {

            }

        });
    }

    private void applyAttributionResponse(String response) {
        try {
            JSONObject jobj = new JSONObject(response);
            // getInt throws when "status" is missing or not numeric, which the catch below
            // absorbs; only status 1 hands the whole reply to AcsHelper.
            int isQaValue = jobj.getInt("status");
            if (1 == isQaValue) {
                AcsHelper.applyRemoteConfig(jobj);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
