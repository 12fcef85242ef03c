/*
 * Signs request parameters by joining their sorted key=value pairs with "&", appending "&" and
 * SECRET_KEY, and hashing the result with MD5Utils.md5.
 */
package com.uc.vmlite.utils;

import com.elverix.base.util.CommonUtils;

import java.util.Map;
import java.util.TreeSet;

public class SignUtils {
    static final String SECRET_KEY = "YOUR_SIGN_SECRET";

    /**
     * 进行数据签名
     */
    public static String signParams(Map<String, String> map) {
        String src = buildSignSource(map);
        src += "&" + SECRET_KEY;
        return MD5Utils.md5(src);
    }

    /**
     * Removes any "sign" entry from the caller's own map, then joins the keys in sorted order,
     * with null values written as empty. Example: {b=2, a=1, sign=x} gives "a=1&b=2".
     */
    static String buildSignSource(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        if (!CommonUtils.isEmpty(params)) {
            params.remove("sign");
            TreeSet<String> ts = new TreeSet<>(params.keySet());
            for (String key : ts) {
                String value = params.get(key);
                sb.append(key).append("=").append(value == null ? "" : value).append("&");
            }
            // Drops the trailing "&" left by the loop.
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }
}
