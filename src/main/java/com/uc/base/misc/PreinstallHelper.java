/*
 * Picks install-channel settings from the configured app id. setupPreinstall passes a fixed source
 * and site id to AppsFlyer, but only for two known app ids. applyPublisher takes the second comma
 * field of the app id's channel string and stores it as the pub config and the channel.
 */
package com.uc.base.misc;

import com.appsflyer.AppsFlyerLib;
import com.uc.vmlite.acs.AcsHelper;
import com.uc.vmlite.common.AppConfig;
import com.uc.vmlite.utils.StringUtils;

public class PreinstallHelper {

    public static void setupPreinstall() {
        String appId = AppConfig.getConfig("appid");
        if ("com.uc.vmlite.app.xiaomi".equals(appId)) {
            setPreinstallAttribution("xiaomiglobal_int", "xiaomi");
        } else if ("com.uc.vmlite.app.samsungindus".equals(appId)) {
            setPreinstallAttribution("samsunggalaxystoreindusappbazaar_int", "IndusOS");
        }
    }

    public static boolean applyPublisher() {
        String channelConfig = getChannelConfig();
        // split drops trailing empty strings, so "ttumeng,alpha@transsionotavmlite,," yields two
        // fields and writes "alpha@transsionotavmlite". An unknown app id gives an empty string,
        // and the method returns false.
        if (!StringUtils.isEmpty(channelConfig) && channelConfig.split(",").length >= 2) {
            String value = channelConfig.split(",")[1];

            AppConfig.setConfig("pub", value);
            AppConfig.setConfig("sub_pub", "");
            AcsHelper.setChannel(value, "");
            return true;
        }
        return false;
    }

    public static String getChannelConfig() {
        String appId = AppConfig.getConfig("appid");
        if (StringUtils.isEmpty(appId)) {
            return "";
        }

        String config = "";

        // App ids not listed here leave config empty.
        switch (appId) {
            case "com.uc.vmlite.app.transsion": {
                config = "ttumeng,alpha@transsionotavmlite,,";
                break;
            }
            case "com.uc.vmlite.app.samsungindus": {
                config = "ttumeng,charlie@indusvstatus,,";
                break;
            }
            case "com.uc.vmlite.app.xiaomi": {
                config = "ttumeng,bravo@xiaomivmate,,";
                break;
            }
            case "com.uc.vmlite.app.claymotion": {
                config = "ttumeng,charlie@vmatesilient,,";
                break;
            }
        }

        return config;
    }

    private static void setPreinstallAttribution(String source, String siteId) {
        // The campaign name is the same fixed literal for every source.
        AppsFlyerLib.getInstance().setPreinstallAttribution(source, "<Campaign_Name>", siteId);
    }


}
