/*
 * Fetches the install referrer through the Play Install Referrer client and reports it to the
 * server, at most once per app version code. Progress lives in two AppConfig entries:
 * install_refer_check_versioncode holds the version already handled, and install_refer_check_time
 * counts failures, with a stored -1 read as 0. checkInstallReferrer skips work when the version
 * matches or five failures are counted. A non-empty referrer records the version, clears the count
 * and calls reportReferrer, while any other outcome adds one failure. A server reply with status 1
 * is applied through AcsHelper.applyRemoteConfig.
 */
package com.uc.vmlite.referrer;

import android.content.Context;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.uc.vmlite.acs.AcsHelper;
import com.uc.vmlite.common.AppConfig;
import com.uc.vmlite.network.ApiException;
import com.uc.vmlite.network.ApiUrls;
import com.uc.vmlite.network.BaseRequest2;
import com.uc.vmlite.network.NetworkEngine;
import com.uc.vmlite.utils.AesCipher;
import com.uc.vmlite.utils.DeviceUtils;

import org.json.JSONObject;

public class InstallReferrerChecker {

    static void recordFailedCheck() {
        incrementCheckCount();
    }

    public static void checkInstallReferrer(Context context) {
        final int versionCode = DeviceUtils.getVersionCode(context);

        int checkedVersionCode = AppConfig.getConfigInt("install_refer_check_versioncode");
        if (versionCode == checkedVersionCode) {
            return;
        }

        // Five failures, counted across launches through AppConfig, end the checks; within this
        // class the count is reset only after a successful fetch.
        if (getCheckCount() >= 5) {
            //too many failed, give up
            return;
        }

       final InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(context).build();
        referrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                    try {
                        ReferrerDetails referrer = referrerClient.getInstallReferrer();
                        // Details are read before the connection is closed; a RemoteException from
                        // the read skips to the failure path below.
                        referrerClient.endConnection();
                        if (referrer != null && !TextUtils.isEmpty(referrer.getInstallReferrer())) {
                            saveCheckedVersion(versionCode);
                            //reset counter
                            AppConfig.setConfigInt("install_refer_check_time", 0);
                            reportReferrer(referrer.getInstallReferrer());
                            return;
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                // Reached on a non-OK response code, a null or empty referrer, or a
                // RemoteException; each counts as one failure.
                referrerClient.endConnection();
                recordFailedCheck();
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
                recordFailedCheck();
            }
        });
    }

    private static void reportReferrer(String referrer) {
        BaseRequest2 params = BaseRequest2.create();
        params.addQueryParam("data", AesCipher.encrypt(referrer));
        NetworkEngine.getInstance().postRequest(ApiUrls.buildApiUrl(ApiUrls.gPreferrerActiveModePath), params, new NetworkEngine.ResponseCallback() {

            @Override
            public boolean onSuccess(String response) {
                handleResponse(response);
                return false;
            }

            @Override
            public void onError(ApiException e) {
                // Setting the saved version to -1 makes the next checkInstallReferrer call fetch
                // and report again, since Android version codes are positive.
                AppConfig.setConfigInt("install_refer_check_versioncode", -1);
                recordFailedCheck();
            }
        });
    }

    private static void handleResponse(String response) {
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

    private static void saveCheckedVersion(final int versionCode){
        AppConfig.setConfigInt("install_refer_check_versioncode",
                versionCode);
    }

    private static void incrementCheckCount(){
        int currentTimes = AppConfig.getConfigInt("install_refer_check_time");
        if (currentTimes == -1) {
            currentTimes = 0;
        }
        currentTimes++;

        AppConfig.setConfigInt("install_refer_check_time", currentTimes);
    }

    private static int getCheckCount(){
        int currentTimes = AppConfig.getConfigInt("install_refer_check_time");
        if (currentTimes == -1) {
            currentTimes = 0;
        }
        return currentTimes;
    }
}
