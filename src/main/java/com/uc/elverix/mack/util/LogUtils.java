/*
 * Supplies the ids and JSON helpers used when log events are reported. Log ids and the session id
 * are kept in PrefsUtils, so they survive restarts. Page, play and session ids are built from the
 * app key and the current time in milliseconds. The JSON helpers wrap one log string or a whole
 * batch into a JSON array string, and give null when parsing fails.
 */
package com.uc.elverix.mack.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.uc.elverix.mack.AppContext;
import com.uc.elverix.mack.LogBatch;

import java.util.Map;

public class LogUtils {

    /**
     * synchronized so that two threads in one process cannot both read and increment the same
     * stored value.
     */
    public static synchronized String nextLogId() {
        long logid;

        // A stored 0, or 0 from PrefsUtils when no context exists, means no id yet, so the counter
        // is seeded with the current time. Example: a stored 5000 gives 5001, returned as
        // "<process>_<appKey>_5001".
        if (PrefsUtils.getLong("logid", 0) == 0) {
            logid = System.currentTimeMillis();
        } else {
            logid = PrefsUtils.getLong("logid", 0);
            logid++;
        }

        PrefsUtils.putLong("logid", logid);
        return ProcessUtils.getCurrentProcessName() + "_" + AppContext.getInstance().getAppKey() + "_" + logid;
    }

    public static String getSessionId() {
        String sessionId = PrefsUtils.getString("session_id", "");
        if (TextUtils.isEmpty(sessionId)) {
            // The id is read again under the lock, so threads racing past the first empty check
            // create and store only one session id.
            synchronized ("session_id") {
                sessionId = PrefsUtils.getString("session_id", "");
                if (TextUtils.isEmpty(sessionId)) {
                    sessionId = createSessionId();
                    setSessionId(sessionId);
                }
            }
        }
        return sessionId;
    }

    public static void setSessionId(String sessionId) {
        PrefsUtils.putString("session_id", sessionId);
    }

    /**
     * pageLogId = appKey_key_timestamp
     */
    public static String buildPageLogId(String key) {
        // Two calls with the same key in the same millisecond give the same id.
        return AppContext.getInstance().getAppKey() + "_" + key + "_" + System.currentTimeMillis();
    }

    public static String createSessionId() {
        return AppContext.getInstance().getAppKey() + "_" + System.currentTimeMillis();
    }
    /**
     * Adds every map entry to target as a string property and returns target. A null jsonObject
     * is replaced by a new JsonObject.
     */
    public static JsonObject mergeJson(JsonObject jsonObject, Map<String, String> map) {
        JsonObject target = jsonObject;
        target = target == null ? new JsonObject() : target;
        for(Map.Entry<String,String> entry : map.entrySet()) {
            target.addProperty(entry.getKey(), entry.getValue());
        }
        return target;
    }

    /**
     * Any parse failure, or input that is not a JSON object, makes this return null instead of
     * throwing.
     */
    public static String toJsonArray(String json) {
        try {
            JsonArray array = new JsonArray();
            array.add((new JsonParser()).parse(json).getAsJsonObject());
            return new Gson().toJson(array);
        } catch (Exception e) {
            return null;
        }
    }

    public static String toJsonArray(LogBatch logs) {
        try {
            JsonArray array = new JsonArray();
            // Each element must be a String holding a JSON object. One bad element makes the whole
            // batch return null.
            for (Object l : logs) {
                array.add((new JsonParser()).parse((String) l).getAsJsonObject());
            }
            return new Gson().toJson(array);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getReferPage() {
        return PrefsUtils.getString("refer_page", "debug");
    }


}
