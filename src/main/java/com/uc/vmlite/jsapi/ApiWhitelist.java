/*
 * Holds the fixed set of method names the web page may call through the bridge, filled once at
 * construction. JsBridgeHandler both registers each name and lists them for the page from this
 * set.
 */
package com.uc.vmlite.jsapi;

import java.util.HashSet;

/**
 * A simple api whitelist, which filters all invalid api request from js.
 */
public class ApiWhitelist {
    HashSet<String> allowedMethods = new HashSet<String>();

    ApiWhitelist() {
        registerMethods();
    }

    private void registerMethods() {
        allowedMethods.add("get_api_list");
        allowedMethods.add("get_client_data");
        allowedMethods.add("ugc_share_platform");
        allowedMethods.add("ugc_record");
        allowedMethods.add("ugc_share");
        allowedMethods.add("ugc_share_show");
        allowedMethods.add("ugc_title");
        allowedMethods.add("check_install");
        allowedMethods.add("ugc_play");
        allowedMethods.add("ugc_user");
        allowedMethods.add("get_fblogin_status");
        allowedMethods.add("ugc_fblogin");
        allowedMethods.add("ugc_back");
    }

    /**
     * An unknown name, including null, gives false.
     */
    public boolean isAllowed(String method) {
        return allowedMethods.contains(method);
    }
}
