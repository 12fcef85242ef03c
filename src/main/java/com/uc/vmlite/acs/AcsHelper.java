/*
 * Sends device and channel identifiers to the MessageSender service. init sends the utdid, the
 * stored app id, a fixed product tag and, when a publisher is stored, a "pub#subPub" channel
 * string. applyRemoteConfig can later take a publisher from a server response, store it and push
 * it through setChannel. The static channelConfigured flag links these paths: once init or
 * setChannel has sent a channel, applyRemoteConfig does nothing. initFromStorage calls init only
 * when a utdid has already been stored.
 */
package com.uc.vmlite.acs;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.help.core.MessageSender;

import com.uc.base.misc.PreinstallHelper;
import com.uc.vmlite.common.Analytics;
import com.uc.vmlite.common.AppConfig;
import com.uc.vmlite.common.BaseApplication;

import org.json.JSONObject;

public class AcsHelper {

    /**
     * Set by init when it sends a channel, and by setChannel. Nothing here resets it, so it stays
     * true for the rest of the process.
     */
    private static boolean channelConfigured;

    public static void initFromStorage() {
        String utdid = AppConfig.getConfig("utdid");
        if (TextUtils.isEmpty(utdid)) {
            return;
        }
        init(utdid);
    }

    public static void init(String utdid) {
        Bundle bundle = new Bundle();
        bundle.putString("utdid", utdid);
        String appid = AppConfig.getConfig("appid");
        bundle.putString("bid", appid);
        bundle.putString("prd", "elverix");
        String publisher = AppConfig.getConfig("pub");
        String subPub = AppConfig.getConfig("sub_pub");
        if (!TextUtils.isEmpty(publisher)) {
            // An empty or literal "null" sub-publisher becomes empty. For example, pub "p1" with
            // sub_pub "null" yields "p1#".
            String ch = publisher + "#" + (TextUtils.isEmpty(subPub) || "null".equals(subPub) ? ""
                    : subPub);
            bundle.putString("ch", ch);
            
            channelConfigured = true;
        }
        Log.e("ACSHelper", "init");
        MessageSender.sendInit(BaseApplication.getInstance(), bundle);
    }

    public static void applyRemoteConfig(JSONObject jsonObject) {
        // Returns early when a channel was already sent or PreinstallHelper.applyPublisher returns
        // true, so a server response cannot override either.
        if (channelConfigured || PreinstallHelper.applyPublisher()) {
            return;
        }
        if (!jsonObject.has("data")) {
            return;
        }
        JSONObject data = jsonObject.optJSONObject("data");
        if (data == null) {
            return;
        }
        String publisher = data.optString("pub");
        if (TextUtils.isEmpty(publisher)) {
            return;
        }
        // Both values are stored before sending, so a later init reads them back and sends the
        // same channel string.
        AppConfig.setConfig("pub", publisher);
        String subPub = data.optString("sub_pub");
        AppConfig.setConfig("sub_pub", subPub);
        setChannel(publisher, subPub);
    }

    public static void setChannel(String pub, String subPub) {
        // Same normalisation as in init, so both paths produce identical channel strings for the
        // same inputs.
        if (TextUtils.isEmpty(subPub) || "null".equals(subPub)) {
            subPub = "";

        }
        Bundle bundle = new Bundle();
        String ch = pub + "#" + subPub;
        bundle.putString("ch", ch);
        Log.e("ACSHelper", "setUserInfos ch=" + ch);
        MessageSender.sendUpdate(bundle);
        channelConfigured = true;
        Analytics.getInstance().logEvent("ch", "ch", ch);
    }
}
