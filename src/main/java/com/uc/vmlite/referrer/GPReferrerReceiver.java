/*
 * Records the "referrer" extra of an incoming broadcast and, unless config turns it off, reports
 * it to the server. onReceive drops null or unreadable intents and any broadcast over the rate
 * limit. It then hands a non-empty referrer to trackReferrer, which logs an analytics event and
 * stores the referrer's type and info, and to scheduleReport, which sends it encrypted with
 * AesCipher one second later from the main thread. A server reply with status 1 goes to
 * AcsHelper.applyRemoteConfig.
 */
package com.uc.vmlite.referrer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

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

import java.net.URLDecoder;

import org.json.JSONObject;

public class GPReferrerReceiver extends BroadcastReceiver {
    private static final String TAG = "GPReferrerReceiver";
    final String baseUrl = "http://app.example?";
    /**
     * Static, so one bucket serves every receiver instance in the process: up to 5 tokens, one
     * regained per 60000 ms of uptime; a broadcast arriving with none left is dropped, not queued.
     */
    private static RateLimiter rateLimiter = new RateLimiter(5, 60000);

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null || !isValidIntent(intent)) {
            return;
        }
        if (!rateLimiter.tryAcquire()) {
            return;
        }

        final Bundle bundle = intent.getExtras();
        if (bundle != null) {
            // Stores this context on the application class before the tracking and config calls
            // below run.
            BaseApplication.setAppContext(context);
            final String referrer = bundle.getString("referrer");
            LogUtils.Logger.log(TAG, referrer);
            if (!TextUtils.isEmpty(referrer)) {
                trackReferrer(referrer);
                scheduleReport(referrer);
            }
        }
    }

    /**
     * Returns false only if reading the IntentType extra throws, which screens out intents whose
     * extras cannot be read; the value itself is ignored.
     */
    private boolean isValidIntent(Intent intent) {
        if (intent == null) return false;
        try {
            intent.getStringExtra("IntentType");
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    private void trackReferrer(final String referrer) {
        String decoded;
        try {
            // A malformed percent escape makes decode throw IllegalArgumentException; the raw
            // referrer is then used as it is.
            decoded = URLDecoder.decode(referrer);
        } catch (IllegalArgumentException e) {
            decoded = referrer;
        }
        // The decoded referrer becomes the query of a placeholder URL so Uri can split it:
        // "type%3Dad%26info%3Dx" decodes to "type=ad&info=x", giving type "ad" and info "x".
        String urlRef = "http://app.example?" + decoded;
        Uri uri = Uri.parse(urlRef);
        String type = uri.getQueryParameter("type");
        String info = uri.getQueryParameter("info");
        LogUtils.Logger.log(TAG, "type\uff1a " + type + ", info: " + info);

        Analytics.getInstance().logEvent("gp_referrer", "type", type,
                "info", info,
                "referrer", referrer);
        // Both values are saved only together; if either is missing, any previously stored values
        // stay unchanged.
        if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(info)) {
            AppConfig.setConfig("gp_ref_type", type);
            AppConfig.setConfig("gp_ref_info", info);
        }
    }

    private void scheduleReport(String referrer) {
        // An af_enable of 0 skips only the server report; the analytics event and stored values
        // are already written.
        if (AppConfig.getConfigInt("af_enable") == 0) {
            return;
        }
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                sendReferrerData(referrer);
            }
        }, 1000);
    }

    private void sendReferrerData(String referrer) {
        BaseRequest2 params = BaseRequest2.create();
        params.addQueryParam("data", AesCipher.encrypt(referrer));
        NetworkEngine.getInstance().postRequest(ApiUrls.buildApiUrl(ApiUrls.gPreferrerPath), params, new NetworkEngine.ResponseCallback() {

            @Override
            public boolean onSuccess(String response) {
                LogUtils.Logger.log(TAG, "dataBackFlow response=" + response);
                handleResponse(response);
                return false;
            }

            @Override
            public void onError(ApiException e) {

            }
        });
    }

    private void handleResponse(String response) {
        try {
            JSONObject json = new JSONObject(response);
            boolean status = (1 == json.getInt("status"));
            if (status) {
                AcsHelper.applyRemoteConfig(json);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
