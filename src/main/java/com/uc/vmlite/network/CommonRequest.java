/*
 * Fills in the parameters sent with every request and builds the final URL from a base address.
 * withDefaults stores app, version, language, login and location values as extras. buildUrl puts
 * the UcParamHelper string first, then the sorted query from buildQuery.
 */
package com.uc.vmlite.network;

import android.text.TextUtils;

import com.uc.base.misc.UcParamHelper;
import com.uc.vmlite.common.AppConfig;
import com.uc.vmlite.country.CurrentCountry;
import com.uc.vmlite.manager.user.LoginHelper;
import com.elverix.falcon2.Falcon;

import java.util.HashMap;
import java.util.Map;

public class CommonRequest extends BaseRequest2 {

    public BaseRequest2 withDefaults() {
        addExtra("app", "elverix_app");
        addExtra("sub_app", "vlite");
        // The time is read when withDefaults runs, so each request built gets its own value.
        addExtra("_tm", String.valueOf(System.currentTimeMillis()));
        addExtra("lang", AppConfig.getConfig("uc_lang"));
        addExtra("set_lang", AppConfig.getConfig("uc_lang"));
        addExtra("ver", AppConfig.getConfig("appver"));
        addExtra("vc", AppConfig.getConfig("appCode"));
        addExtra("sver", "beta");
        addExtra("ct_lang", AppConfig.getConfig("uc_lang"));
        addExtra("entry", "app");
        addExtra("appname", "elverix_app");
        addExtra("falcon_ver", String.valueOf(Falcon.getVersionCode()));
        String uid = LoginHelper.getUid();
        // A logged-out user, whose uid is empty, is sent as 0; otherwise the uid itself is sent.
        addExtra("login_status", TextUtils.isEmpty(uid) ? "0" : uid);
        addExtra("na", CurrentCountry.getCurrentCountry());
        addExtra("country", CurrentCountry.getCurrentCountry());
        addExtra("prov", AppConfig.getConfig("admin"));
        addExtra("city", AppConfig.getConfig("city"));
        addExtra("isp", "");

        addExtra("adapter", "elverix");
        addExtra("encrypt", "1");
        return this;
    }

    @Override
    public Map<String, String> getAllParams() {
        Map<String, String> map = new HashMap<>();
        map.putAll(queryParams);
        map.putAll(extraParams);
        return map;
    }

    @Override
    public String buildUrl(String baseUrl) {

        // A question mark is always added to the base here, so the check below always takes the
        // ampersand branch, giving base?helper&query.
        String url = baseUrl + "?" + UcParamHelper.getParamString();

        String query = buildQuery();
        if (query != null && query.length() > 0) {
            if (url.indexOf("?") == -1) {
                url += "?" + query;
            } else {
                url += "&" + query;
            }
        }
        return url;
    }

}
