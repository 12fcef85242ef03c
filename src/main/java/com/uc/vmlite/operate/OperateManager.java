/*
 * Process-wide entry point to the operations configuration, delegating everything to one
 * OperateModel. fetchOperateConfig requests the banner list and proceeds only when the response
 * status is 1; it then caches the data array and applies it. Callers register a handler per
 * resource code, then load resources or report events under that same code. Request errors and bad
 * JSON are only logged.
 */
package com.uc.vmlite.operate;

import com.uc.vmlite.network.BaseRequest.Callback2;
import com.uc.vmlite.network.BaseRequest.Result;
import com.uc.vmlite.m.request.BannerListRequest;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OperateManager {

    // 控制业务数据 和 监控数据上报 以及 AB分组的API
    public static OperateManager getInstance() {
        // The holder class defers building the instance, and with it the model's worker thread,
        // until the first call.
        return SingletonHolder.instance;
    }

    private OperateManager() {
    }

    private static class SingletonHolder {
        private static final OperateManager instance = new OperateManager();
    }

    private OperateModel model = new OperateModel();

    // 获取远端数据并应用其中的配置
    public void fetchOperateConfig() {
        BannerListRequest.create(new Callback2() {
            @Override
            public void onSuccess(Result result) {
                try {
                    JSONObject data = new JSONObject((String)result.data);
                    if (data.optInt("status") != 1) {
                        return;
                    }
                    JSONArray array = data.optJSONArray("data");
                    if (array != null) {
                        // Caching must come first: the encrypted write is queued on the model's
                        // single worker thread, so any file reload triggered after applyRemoteData
                        // clears memory runs behind it and reads the new data.
                        model.saveCache(array.toString());
                        model.applyRemoteData(array);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
            }
        }).execute();
    }

    public void registerHandler(String code, OperateItemHandler handler) {
        model.registerHandler(code, handler);
    }

    public void loadResource(String code, OperateCallback callback) {
        model.loadResource(code, callback);
    }

    public String getAbTestSummary() {
        return model.getAbTestSummary();
    }

    public void reportEvent(String code, Map<String, Object> statsMap) {
        model.trackEvent(code, statsMap);
    }
}
