/*
 * Assembles the feedback page URL. It resolves the base address through ApiUrls and appends fixed
 * query parameters plus the device model, screen size, client and app ids, network type and app
 * version read from AppConfig.
 */
package com.uc.vmlite.manager;

import android.os.Build;

import com.uc.vmlite.common.AppConfig;
import com.uc.vmlite.network.ApiUrls;

import java.net.URLEncoder;

public class FeedbackUrlBuilder {
    public static String unreadStatusUrl = "https://feedback.example/feedback/api/get_unread_status";
    public static String feedbackUrl = "https://www.sample.example/feedback-lite";

    public static String buildFeedbackUrl() {
        String encodedModel = "";
        String betResolution = "";
        // If encoding or a config lookup throws, the stack trace is printed, any value not yet
        // assigned stays empty, and the URL is still built.
        try {
            encodedModel = URLEncoder.encode(Build.MODEL, "UTF8");
            // Width and height join as, for example, "720x1280"; this and the other config values
            // are appended without URL encoding, unlike the model.
            betResolution = AppConfig.getConfig("screen_width") + "x" +
                    AppConfig.getConfig("screen_height");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new StringBuilder().append(ApiUrls.resolveHost(feedbackUrl))
                .append("?instance=Sample_Client" +
                        "&pf=145" +
                        "&uc_param_str=einibicppfmivefrlantcunwsssvjbktchnnsnddds" +
                        "&la=en" +
                        "&sn=").append(AppConfig.getConfig("clientid"))
                .append("&ch=").append(AppConfig.getConfig("appid"))
                .append("&fr=android" +
                        "&mi=").append(encodedModel)
                .append("&nt=").append(AppConfig.getConfig("network_type"))
                .append("&ss=").append(betResolution)
                .append("&ve=").append(AppConfig.getConfig("appver"))
                .toString();
    }
}
