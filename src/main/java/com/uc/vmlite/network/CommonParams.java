/*
 * Request parameters that add a fixed set of common client values to every call and sign them.
 * withDefaults fills extraParams from AppConfig, UcParamHelper and the current content language,
 * buildUrl appends the query string to a URL, and getAllParams merges query and extra parameters
 * after recomputing the sign.
 */
package com.uc.vmlite.network;

import com.uc.base.misc.UcParamHelper;
import com.uc.vmlite.common.AppConfig;
import com.uc.vmlite.ui.ugc.language.LanguageHelper;
import com.uc.vmlite.utils.MD5Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class CommonParams extends CommonRequest {

    @Override
    public BaseRequest2 withDefaults() {
        super.withDefaults();
        addExtra("uuid", String.valueOf(UUID.randomUUID()));

        extraParams.putAll(UcParamHelper.getParamMap());

        addCommonParams(
                "clientid", "dmpid", "appver", "network_type", "appid",
                "osver", "language", "uid", "ticket", "gid", "location", "lat", "lon", "android_id"
        );
        addExtra("content_language", LanguageHelper.getCurrentLanguageName());
        return this;
    }

    /**
     * Keys with no AppConfig value are left out rather than sent empty.
     */
    private void addCommonParams(String... keys) {
        for (String key : keys) {
            String val = AppConfig.getConfig(key);
            if (val != null) {
                addExtra(key, val);
            }
        }
    }

    @Override
    public String buildUrl(String url) {
        String query = this.buildQuery();
        if (query != null && query.length() > 0) {
            // Joins with "?" when the URL has no query yet, otherwise with "&"; for example "a/b"
            // becomes "a/b?x=1" and "a/b?y=2" becomes "a/b?y=2&x=1".
            url += url.indexOf("?") == -1 ? "?" : "&";
            url += query;
        }
        return url;
    }

    @Override
    public Map<String, String> getAllParams() {
        // Dropping the previous sign first means each call signs afresh instead of keeping a value
        // from an earlier call.
        if (extraParams.containsKey("sign")) {
            extraParams.remove("sign");
        }
        String sign = buildSignature();
        extraParams.put("sign", sign);
        Map<String, String> params = new HashMap<>();
        params.putAll(queryParams);
        params.putAll(extraParams);
        return params;
    }

    // Signature is the hash of the query string followed by a salt
    private String buildSignature() {
        return MD5Utils.md5(buildQuery() + "&" + "SIGN_SALT_PLACEHOLDER");
    }
}
