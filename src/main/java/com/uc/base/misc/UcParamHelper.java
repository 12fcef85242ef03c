/*
 * Builds the query string and the parameter map attached to requests from a fixed list of
 * two-letter keys. getParamString and getParamMap split the key list into pairs, then
 * resolveParamValue gives each key a value from constants, Build.MODEL or AppConfig entries. The
 * device-id value is encrypted once and stored back in AppConfig for later calls. Empty or unknown
 * values become empty strings, so each key still appears.
 */
package com.uc.base.misc;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.device.id.DeviceIdHelper;
import com.uc.vmlite.common.AppConfig;
import com.uc.vmlite.common.BaseApplication;
import com.uc.vmlite.utils.AesCipher;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UcParamHelper
{

    public UcParamHelper()
    {
    }

    public static String getParamString()
    {
        // The key list is both printed and parsed: the result starts with "uc_param_str=" plus the
        // keys and continues with "&ch=", "&cp=" and so on, one pair per key.
        String s = (new StringBuilder()).append("uc_param_str=").append(defaultParamKeys()).toString();
        int i = s.indexOf("uc_param_str=");
        if(i < 0)
            return null;
        else
            return (new StringBuilder()).append(s).append(buildParams(s.substring(i), true, true)).toString();
    }

    /**
     * Returns "" rather than null for empty input, an unparsable key list or no output, so callers
     * can append the result directly. withCpAndNi enables cp and ni; encodeCp enables encoding of
     * cp.
     */
    private static String buildParams(String s, boolean withCpAndNi, boolean encodeCp)
    {
        if(TextUtils.isEmpty(s))
            return "";
        ArrayList<String> keys = parseParamKeys(s);
        if(keys == null || keys.size() == 0)
            return "";
        s = appendParams(keys, withCpAndNi, encodeCp);
        if(!TextUtils.isEmpty(s))
            return s;
        else
            return "";
    }

    private static String appendParams(List<String> list, boolean withCpAndNi, boolean encodeCp)
    {
        StringBuilder builder = new StringBuilder();
        // Example: keys ch, cp, ch give "&ch=x&cp=y", because for the second ch the builder
        // already holds "&ch=".
        for(String key : list)
        {
            // each key is appended only once
            if(builder.indexOf((new StringBuilder()).append("&").append(key).append("=").toString()) < 0)
                builder.append(formatParam(key, withCpAndNi, encodeCp));
        }
        return builder.toString();
    }

    private static String formatParam(String key, boolean withCpAndNi, boolean encodeCp)
    {
        return (new StringBuilder("&")).append(key).append("=").append(resolveParamValue(key, withCpAndNi, encodeCp)).toString();
    }

    /**
     * Unknown keys, and keys whose value is null or empty, resolve to "". The first chain matches
     * keys case-insensitively; pf, pr, la, pv and ss match only in lower case. With withCpAndNi
     * false, cp and ni fall through to the last branch and get "".
     */
    private static String resolveParamValue(String key, boolean withCpAndNi, boolean encodeCp)
    {
        String value = null;
        if(key.equalsIgnoreCase("fr"))
        {
            value = "android";
        } else
        if(key.equalsIgnoreCase("ve"))
        {
            value = AppConfig.getConfig("appver");
        } else
        if(withCpAndNi && key.equalsIgnoreCase("cp"))
        {
            // Only cp is percent-encoded here, through encodeValue; the other AppConfig values are
            // used as stored.
            value = encodeValue(AppConfig.getConfig("uc_cp"), encodeCp);
        } else
        if(key.equalsIgnoreCase("mi"))
        {
            try
            {
                // If encoding throws, value stays null and the key resolves to an empty string;
                // spaces in the model become '+'.
                value = URLEncoder.encode(Build.MODEL, "UTF8");
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
            }
        } else
        if(key.equalsIgnoreCase("nt"))
        {
            value = AppConfig.getConfig("network_type");
        } else
        if(key.equalsIgnoreCase("ch"))
        {
            value = AppConfig.getConfig("appid");
        } else
        if(key.equalsIgnoreCase("sv"))
        {
            value = "beta";
        } else
        if("ds".equalsIgnoreCase(key) || withCpAndNi && key.equalsIgnoreCase("ni"))
        {
            // the encrypted device id is computed once and then cached
            value = AppConfig.getConfig("uc_ds_new");
            if(TextUtils.isEmpty(value))
            {
                // The device id comes from AppConfig first, then from DeviceIdHelper; ds and ni
                // share this value.
                String deviceId = AppConfig.getConfig("utdid");
                if(TextUtils.isEmpty(deviceId))
                    deviceId = DeviceIdHelper.getUtdid(BaseApplication.getAppContext());
                value = AesCipher.encrypt(deviceId);
                // If encryption yields nothing, the raw id is returned and nothing is stored, so
                // the next call tries again.
                if(TextUtils.isEmpty(value))
                    value = deviceId;
                else
                    AppConfig.setConfig("uc_ds_new", value);
            }
        } else
        {
            // In this exact-case chain, ss joins two AppConfig entries with x, e.g. "720" and
            // "1280" give "720x1280".
            if("pf".equals(key))
                value = "199";
            else
            if("pr".equals(key))
                value = "Tudoo";
            else
            if("la".equals(key))
                value = AppConfig.getConfig("language");
            else
            if("pv".equals(key))
                value = "3.1";
            else
            if("ss".equals(key))
                value = (new StringBuilder()).append(AppConfig.getConfig("screen_width")).append("x").append(AppConfig.getConfig("screen_height")).toString();
        }
        if(TextUtils.isEmpty(value))
            return "";
        else
            return value;
    }

    /**
     * Example: "a b:c;d" becomes "a%20b:c;d", because ':' and ';' are put back after Uri.encode.
     * Null or empty input, or encode false, returns the input unchanged.
     */
    private static String encodeValue(String s, boolean encode)
    {
        if(TextUtils.isEmpty(s) || !encode)
        {
            return s;
        } else
        {
            s = Uri.encode(s);
            return s.replaceAll("%3A", ":").replaceAll("%3B", ";");
        }
    }

    private static ArrayList<String> parseParamKeys(String s)
    {
        if(TextUtils.isEmpty(s))
            return null;
        // Example: "uc_param_str=chfr&x=1" is cut after 12 + 1 characters to "chfr&x=1", then at
        // "&" to "chfr", giving [ch, fr].
        int i = s.indexOf("uc_param_str");
        if(i < 0)
            return null;
        // skip the key name and the character after it
        s = s.substring(i + 12 + 1);
        if(s.indexOf("&") > 0)
            s = s.substring(0, s.indexOf("&"));
        // An odd-length key list cannot split into pairs, so the whole parse fails with null.
        if(s.length() % 2 != 0)
            return null;
        ArrayList<String> keys = new ArrayList<>();
        for(int j = 0; j < s.length() / 2; j++)
        {
            int k = j * 2;
            keys.add(s.substring(k, k + 2));
        }
        return keys;
    }

    /**
     * Map form of the same data: "uc_param_str" holds the raw key list and each key maps to its
     * resolved value, with cp and ni included and cp encoded. Returns null if the key list splits
     * into nothing.
     */
    public static Map<String, String> getParamMap()
    {
        HashMap<String, String> params = new HashMap<>();
        String keys = defaultParamKeys();
        params.put("uc_param_str", keys);
        ArrayList<String> list = splitParamKeys(keys);
        if(list == null || list.size() == 0)
            return null;
        for(String key : list)
            params.put(key, resolveParamValue(key, true, true));

        return params;
    }

    /**
     * Same pair split as parseParamKeys, but on a bare key list with no "uc_param_str=" prefix to
     * skip.
     */
    private static ArrayList<String> splitParamKeys(String s)
    {
        if(TextUtils.isEmpty(s))
            return null;
        if(s.length() % 2 != 0)
            return null;
        ArrayList<String> keys = new ArrayList<>();
        for(int i = 0; i < s.length() / 2; i++)
        {
            int j = i * 2;
            keys.add(s.substring(j, j + 2));
        }
        return keys;
    }

    private static String defaultParamKeys()
    {
        // 28 characters, split into 14 keys: ch cp fr la mi ni nt pf pr pv ss ve sv ds.
        return "chcpfrlaminintpfprpvssvesvds";
    }
}
