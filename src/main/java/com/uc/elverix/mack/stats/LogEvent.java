/*
 * Holds the data of one analytics log entry as two string maps: commonParams for shared fields
 * such as page, module and refer data, and params for event-specific values, plus an optional JSON
 * object. Subclasses fill fields in their constructors, and callers chain the setters. report()
 * then merges LogManager's global extras on the calling thread. It posts the rest to LogExecutor,
 * where ids, network type, session and time are stamped before LogManager.log receives all three
 * containers.
 */
package com.uc.elverix.mack.stats;

import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.uc.elverix.mack.AppContext;
import com.uc.elverix.mack.LogManager;
import com.uc.elverix.mack.MackBase;
import com.uc.elverix.mack.executor.LogExecutor;
import com.uc.elverix.mack.util.LogUtils;
import com.uc.elverix.mack.util.NetworkUtils;
import com.uc.elverix.mack.util.PrefsUtils;

import java.util.LinkedHashMap;
import java.util.Map;

public class LogEvent extends MackBase {
    /**
     * A LinkedHashMap, so keys reach the log call in insertion order; putting an existing key
     * replaces its value but keeps its position.
     */
    protected Map<String, String> params = new LinkedHashMap<>();
    Map<String, String> commonParams = AppContext.getInstance().getBaseParams();
    private JsonObject jsonParams;

    public LogEvent() {
        // Only logs an error when the base-param map has more than 1000 entries; nothing is
        // removed or refused.
        int size = commonParams.size();
        if (size > 1000) {
            Log.e("m1", "map size is:" + size);
        }
    }

    public LogEvent addParam(String key, String value) {
        this.params.put(key, value);
        return this;
    }

    public LogEvent setType(String type) {
        this.params.put("type", type);
        return this;
    }

    public LogEvent setModule(String module) {
        this.commonParams.put("module", module);

        return this;
    }

    public LogEvent setAction(String action) {
        this.commonParams.put("action", action);
        return this;
    }

    protected LogEvent setEventType(String ty) {
        this.commonParams.put("event_type", ty);
        return this;
    }

    public LogEvent setPage(String page) {
        this.commonParams.put("page", page);
        return this;
    }

    public LogEvent setReferPage(String page) {
        this.commonParams.put("refer_page", page);
        return this;
    }

    public LogEvent setReferModule(String referModule) {
        this.commonParams.put("refer_module", referModule);
        return this;
    }

    public LogEvent setReferAction(String referAction) {
        this.commonParams.put("refer_action", referAction);
        return this;
    }

    /**
     * refer_action and refer_module are always overwritten from LogManager, even with null.
     * refer_page is set only when missing or null, falling back to the stored "refer_page"
     * preference, or "debug" if none is stored.
     */
    protected void fillReferFields() {
        setReferAction(LogManager.getInstance().getParam("refer_action"));
        if (!commonParams.containsKey("refer_page") || commonParams.get("refer_page") == null) {
            setReferPage(PrefsUtils.getString("refer_page", "debug"));
        }
        setReferModule(LogManager.getInstance().getParam("refer_module"));
    }

    /**
     * Uses putAll, so a key already present takes the incoming value.
     */
    public LogEvent addParams(Map<String, String> eventParams) {
        this.params.putAll(eventParams);
        return this;
    }

    /**
     * A null array is skipped, but the JSON object is still created, so a non-null, possibly empty
     * object is then sent to the log.
     */
    public LogEvent addJsonParam(String key, JsonArray jsonElement) {
        initJsonParams();
        if (jsonElement != null) {
            this.jsonParams.add(key, jsonElement);
        }
        return this;
    }

    /**
     * Extras are copied into params now, before posting, so later changes to LogManager's extras
     * do not reach this event. Because they are merged after the caller's params, an extra with
     * the same key replaces the caller's value.
     */
    public void report(int sendType) {
        mergeGlobalParams();
        LogExecutor.getInstance().post(() -> doReport(sendType));
    }

    /**
     * Runs on LogExecutor's thread. Values set here (logid, network, session_id, log_time, abtag)
     * overwrite any same-named keys the caller added. jsonParams is passed as null if addJsonParam
     * was never called.
     */
    private void doReport(int sendType) {
        commonParams.put("logid", LogUtils.nextLogId());
        commonParams.put("network", NetworkUtils.getNetworkType());
        commonParams.put("session_id", LogUtils.getSessionId());
        this.params.put("log_time", String.valueOf(System.currentTimeMillis()));
        this.params.put("abtag", LogManager.getInstance().getParam("abtag"));
        LogManager.getInstance().log(sendType, commonParams, params, jsonParams);
    }

    private void mergeGlobalParams() {
        if (LogManager.getInstance().getExtras().size() != 0) {
            this.addParams(LogManager.getInstance().getExtras());
        }
    }

    private void initJsonParams() {
        if (jsonParams == null) {
            jsonParams = new JsonObject();
        }
    }
}
