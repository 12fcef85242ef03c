/*
 * Supplies a device identifier cached in AppConfig under "utdid", with an encrypted copy stored
 * under "uc_ds_new". getUtdid() fetches it synchronously on a cache miss; initUtdidAsync() fetches
 * it on a background task and also passes it to AcsHelper.init(). getDsParameter() only reads the
 * cache and formats it as a query fragment.
 */
package com.uc.vmlite.manager;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.device.id.DeviceIdProvider;
import com.uc.vmlite.acs.AcsHelper;
import com.uc.vmlite.common.AppConfig;
import com.uc.vmlite.common.BaseApplication;
import com.uc.vmlite.utils.AesCipher;
import com.uc.vmlite.utils.AsyncTaskUtils;

public class UtdidManager {

    public static String getUtdid() {
        String utdid = AppConfig.getConfig("utdid");
        // Only a null config value triggers a fetch; the config is not re-read inside the lock, so
        // two threads that both missed will each fetch in turn.
        if (utdid == null) {
            synchronized (UtdidManager.class) {
                utdid = DeviceIdProvider.getDeviceId(BaseApplication.getInstance());
                // An empty result is returned but not stored, so the next call tries again.
                if (!TextUtils.isEmpty(utdid)) {
                    AppConfig.setConfig("utdid", utdid);
                    String ucDsNew = AesCipher.encrypt(utdid);
                    if (ucDsNew != utdid)
                        AppConfig.setConfig("uc_ds_new", ucDsNew);
                }
            }
        }
        return utdid;
    }

    public static void initUtdidAsync() {
        if (!TextUtils.isEmpty(AppConfig.getConfig("utdid")))
            return;

        AsyncTaskUtils.executeTask(new AsyncTask<String, Void, String>() {

            @Override
            protected String doInBackground(String ... params) {
                return fetchUtdid(params);
            }

            @Override
            protected void onPostExecute(String utdid) {
                saveUtdid(utdid);
            }

            protected String fetchUtdid(String ... params) {
                return DeviceIdProvider.getDeviceId(BaseApplication.getInstance());
            }

            protected void saveUtdid(String utdid) {
                if (!TextUtils.isEmpty(utdid)) {
                    AppConfig.setConfig("utdid", utdid);
                    String ucDsNew = AesCipher.encrypt(utdid);
                    if (ucDsNew != utdid)
                        AppConfig.setConfig("uc_ds_new", ucDsNew);
                    // AcsHelper is initialized only on this asynchronous path, not by getUtdid().
                    AcsHelper.init(utdid);
                }
            }

        }, new String[0]);
    }

    public static String getDsParameter() {
        String utdid = AppConfig.getConfig("utdid");
        // Gives for example "ds=abc123", or an empty string when nothing is cached, so callers can
        // append the result without checking.
        return !TextUtils.isEmpty(utdid) ? "ds=" + utdid : "";
    }

}
