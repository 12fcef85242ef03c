/*
 * Static helpers for the update flow. They launch the installer for a downloaded APK or open a
 * store page, and post device details to the setup endpoint, passing the result to an optional
 * callback. They also apply fields from a server response to config, build a query holding GPS and
 * last-version values, and track an update time in seconds. The methods do not call each other.
 * saveUpdateTime and isUpdateTimeExpired share the "update_time" config key.
 */
package com.uc.vmlite.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.uc.base.misc.PreinstallHelper;
import com.uc.vmlite.common.AppConfig;
import com.uc.vmlite.common.BaseApplication;
import com.uc.vmlite.acs.AcsHelper;
import com.uc.vmlite.network.ApiException;
import com.uc.vmlite.network.ApiUrls;
import com.uc.vmlite.network.BaseRequest2;
import com.uc.vmlite.network.NetworkEngine;
import com.uc.vmlite.share.ShareUriHelper;
import com.uc.vmlite.utils.AesCipher;
import com.uc.vmlite.utils.ChannelUtils;
import com.uc.vmlite.utils.DeviceInfo;
import com.uc.vmlite.utils.StringUtils;

import java.io.File;

import org.json.JSONObject;

class UpdateHelper {

    static void installApk(final Activity activity, String path, String name){

        // The existence check uses File(path, name). The installer URI is built separately from
        // path and name below.
        File apkFile = new File(path, name);

        // A missing file returns silently, and no installer is opened.
        if (!apkFile.exists()) return;

        Intent intent = new Intent(Intent.ACTION_VIEW);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            Uri apkUri = ShareUriHelper.toShareUri(Uri.parse(path + name));

            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");

        } else {

            intent.setDataAndType(Uri.parse("file://" + apkFile.toString()),
                    "application/vnd.android.package-archive");

        }

        // Nothing here catches a failure to find an installer, so that exception reaches the
        // caller.
        activity.startActivity(intent);

    }

    /**
     * 跳转到商店去更新
     */
    static void openStore(Activity activity, String url) {

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);

            intent.setData(Uri.parse(url));

            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // Limiting the intent to the store app's package means a device without it throws. The
            // catch below only prints the error, so the user sees nothing.
            intent.setPackage("com.android.vending");

            activity.startActivity(intent);

        }catch (Exception ex){

            ex.printStackTrace();

        }

    }

    static void openPlayStore(Activity activity){

        try{
            // The URL is built from this app's own package name. No target package is set, so any
            // app that handles the https link may open it.
            String playUrl = "https://play.google.com/store/apps/details?id="+activity.getPackageName();

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);

            Uri url = Uri.parse(playUrl);
            intent.setData(url);
            activity.startActivity(intent);
        }catch (Exception ex){
            ex.printStackTrace();
        }

    }

    /**
     * Sends OS version, encrypted MAC address, screen size, device model, CPU and RAM figures, and
     * the channel as query params in one POST to the setup path. The optional callback gets the
     * raw response text on success, or onFailure on any ApiException.
     */
    static void reportDeviceInfo(Activity activity, UpgradeCallback callback) {
        // 调用setup接口上报设备信息
        BaseRequest2 params = BaseRequest2.create();

        params.addQueryParam("os_ver", String.valueOf(Build.VERSION.SDK_INT));

        params.addQueryParam("mac_address", AesCipher.encrypt(AppConfig.getConfig("mac_address")));

        params.addQueryParam("screen_width", String.valueOf(AppConfig.getConfigInt("screen_width")));

        params.addQueryParam("screen_height", String.valueOf(AppConfig.getConfigInt("screen_height")));

        params.addQueryParam("model_brand", Build.BRAND);

        params.addQueryParam("model", Build.MODEL);

        params.addQueryParam("cpu", DeviceInfo.getCpuName());

        params.addQueryParam("cpu_frequency", String.valueOf(DeviceInfo.getCpuFrequency()/1000));

        // The int cast drops any fraction left after dividing the RAM figure by 1024.
        params.addQueryParam("ram", String.valueOf((int)(DeviceInfo.getTotalRam() / 1024)));

        String channelName = ChannelUtils.getChannelName(activity, "pub");

        String channelNamePreinstall = PreinstallHelper.getChannelConfig();

        // A preinstall channel takes priority over the channel name. If both are empty, no "pub"
        // param is sent at all.
        if(!StringUtils.isEmpty(channelNamePreinstall)){

            params.addQueryParam("pub", channelNamePreinstall)  ;

        } else if(!TextUtils.isEmpty(channelName)){

            params.addQueryParam("pub", channelName);

        }

        String setupUrl = ApiUrls.buildApiUrl(ApiUrls.setupPath);

        NetworkEngine.getInstance().postRequest(setupUrl,  params, new NetworkEngine.ResponseCallback() {

            @Override
            public boolean onSuccess(String response) {

                // With a null callback the response is dropped and nothing is parsed here.
                if (callback != null) callback.onSuccess(response);

                return false;
            }

            @Override
            public void onError(ApiException ex) {

                ex.printStackTrace();

                if (callback != null) callback.onFailure();

            }

        });

    }

    static boolean isSdCardMounted() {

        // Only MEDIA_MOUNTED counts, so read-only or removed storage returns false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);

    }

    /**
     * Reads "isnew" into the "is_new" config when present, then passes the whole object to
     * AcsHelper. Any exception is only printed.
     */
    static void handleServerResponse(String responseJson){

        try{
            JSONObject result = new JSONObject(responseJson);

            // If "isnew" exists but is not a number, getInt throws. That skips applyRemoteConfig
            // for this response.
            if (result.has("isnew"))
                AppConfig.setConfigInt("is_new",
                        result.getInt("isnew"));

            AcsHelper.applyRemoteConfig(result);

        }catch (Exception ex){

            ex.printStackTrace();

        }

    }

    /**
     * Builds the query for a request. It always includes os_ver and lastver, and includes
     * gps_status with coordinates when a last GPS fix can be read.
     */
    static BaseRequest2 buildLocationParams(BaseApplication base){

        BaseRequest2 params = BaseRequest2.create();

        params.addQueryParam("os_ver", String.valueOf(Build.VERSION.SDK_INT));

        try {

            LocationManager lm = (LocationManager) base.getSystemService(Context.LOCATION_SERVICE);

            if (lm != null) {

                // getLastKnownLocation throws SecurityException without location permission. That
                // jumps to the catch, so the request then carries no gps_status param at all.
                Location location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);

                if (location != null) {

                    params.addQueryParam("gps_status", "1");

                    params.addQueryParam("gps_longitude", String.valueOf(location.getLongitude()));

                    params.addQueryParam("gps_latitude", String.valueOf(location.getLatitude()));

                } else {

                    params.addQueryParam("gps_status", "0");

                }

            } else {

                params.addQueryParam("gps_status", "0");

            }

        } catch (Exception ex) {

            ex.printStackTrace();

        }

        String applastver = AppConfig.getConfig("applastver");

        // A null or empty "applastver" falls back to the current "appver". For example, a fresh
        // install with appver "2.0" sends lastver "2.0".
        if(applastver == null || applastver.equals("")){

            applastver = AppConfig.getConfig("appver");

        }

        params.addQueryParam("lastver", applastver);

        return params;

    }

    static void saveUpdateTime(){

        // Stored as whole seconds since the epoch, not milliseconds.
        AppConfig.setConfigLong("update_time",
                System.currentTimeMillis()/1000);

    }

    /**
     * Returns true when more than interval has passed since the stored update time. For example, a
     * time stored 3,600 s ago with interval 1,800,000 gives 3,600,000 > 1,800,000, which is true.
     */
    static boolean isUpdateTimeExpired(long interval){

        // The default is now, so a failed read gives a difference of 0. The result is then false
        // for any interval of zero or more.
        long updateTs = System.currentTimeMillis()/1000;

        try {

            updateTs = AppConfig.getConfigInt("update_time");

        } catch (Exception e) {

            // do nothing

        }

        long now = System.currentTimeMillis()/1000;

        // The times are in seconds and the interval in milliseconds.
        return ((now - updateTs) * 1000 > interval);

    }

    /**
     * Ends the process with status 0. Anything thrown by exit is swallowed, so the caller simply
     * continues.
     */
    static void exitApp(){
        try{
            System.exit(0);
        }catch (Throwable throwable){
            // do nothing
        }
    }

}
