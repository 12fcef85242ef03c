/*
 * Sends the push token to the app server and records the outcome in AppPrefs. registerWithServer
 * encrypts the token and posts it asynchronously. A response whose status field is "1" saves both
 * the token and the current time; every other outcome is reported as a registration failure.
 * registerIfExpired uses that saved time to re-send the cached token once six hours have passed
 * since it. The single shared instance is created lazily and captures the application context.
 */
package com.uc.base.push.gcm;

import android.content.Context;
import android.text.TextUtils;

import com.uc.vmlite.common.AppPrefs;
import com.uc.vmlite.common.BaseApplication;
import com.uc.vmlite.network.ApiException;
import com.uc.vmlite.network.ApiUrls;
import com.uc.vmlite.network.BaseRequest2;
import com.uc.vmlite.network.NetworkEngine;
import com.uc.vmlite.utils.AesCipher;
import com.uc.vmlite.utils.Logger;
import com.uc.vmlite.utils.ScheduledTaskExecutor;
import com.uc.vmlite.utils.StringUtils;

import org.json.JSONObject;

public class GcmTokenRegistry {

    private Context context;
    private static GcmTokenRegistry instance;

    public static GcmTokenRegistry getInstance()
    {
        if (null == instance)
        {
            instance = new GcmTokenRegistry();
        }
        return instance;
    }

    private GcmTokenRegistry() {
        this.context = BaseApplication.getAppContext();
    }

    /**
     * 将gcm token注册到服务端
     */
    public void registerWithServer(String regId) {
        GcmReporter.reportRegisterTrigger();

        // Captured for the callback so that the plain token, not the encrypted query value, is
        // what gets cached on success.
        final String token = regId;

        BaseRequest2 request = BaseRequest2.create();
        // The token travels encrypted through AesCipher; pkgtype is always sent as the fixed value
        // "1".
        request.addQueryParam("reg_id", AesCipher.encrypt(regId));
        request.addQueryParam("pkgtype", "1");

        NetworkEngine.getInstance().postRequest(ApiUrls.buildApiUrl(ApiUrls.gcmRegisterPath),
                request, new NetworkEngine.ResponseCallback() {
            @Override
            public void onError(ApiException e) {
                GcmReporter.reportRegisterFail(e);
                Logger.logError(this, e, "registerNemoGCMServer onFailure");
            }

            @Override
            public boolean onSuccess(String body) {
                Logger.log(this, "registerNemoGCMServer onResponse=" + body);

                try {
                    if (!TextUtils.isEmpty(body)) {
                        JSONObject response = new JSONObject(body);
                        // Only a status equal to the string "1" counts as success; optString
                        // returns "" for a missing key, which falls to the failure branch.
                        if ("1".equals(response.optString("status"))) {
                            // This timestamp is what registerIfExpired compares against, so each
                            // success restarts the six-hour window.
                            AppPrefs.setLastTokenTime(System.currentTimeMillis());
                            GcmReporter.reportRegisterSuccess();
                            AppPrefs.setPushToken(token);
                        } else {
                            GcmReporter.reportRegisterFail(new RuntimeException("status is invalid"));
                        }
                    } else {
                        GcmReporter.reportRegisterFail(new RuntimeException("response is empty"));
                    }
                } catch (Exception e) {
                    GcmReporter.reportRegisterFail(e);
                    e.printStackTrace();
                }
                return false;
            }
        });
    }

    public void registerIfExpired() {

        String pushToken = AppPrefs.getPushToken();

        long update = System.currentTimeMillis();
        // 距上次注册超过 6 小时才重新注册
        if (!StringUtils.isEmpty(pushToken) && update >= AppPrefs.getLastTokenTime() +
                21600000L) {
            final String token = pushToken;
            // The network request is started from ScheduledTaskExecutor rather than from the
            // caller's thread.
            ScheduledTaskExecutor.getInstance().post(() -> retryRegister(token));
        }
    }

    private void retryRegister(String token) {
        registerWithServer(token);
    }
}
