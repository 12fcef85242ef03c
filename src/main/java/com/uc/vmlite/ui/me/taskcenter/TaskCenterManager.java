/*
 * Singleton that keeps the task-center switch and URL in AppConfig up to date. The first
 * getInstance call builds it and registers it with the default EventBus. From then on, user events
 * with code 1 or 2 trigger a network request. The istalent flag in the response decides the stored
 * switch and URL.
 */
package com.uc.vmlite.ui.me.taskcenter;

import android.text.TextUtils;

import com.uc.vmlite.common.AppConfig;
import com.uc.vmlite.entity.event.UserEvent;
import com.uc.vmlite.network.ApiException;
import com.uc.vmlite.network.ApiUrls;
import com.uc.vmlite.network.BaseRequest2;
import com.uc.vmlite.network.NetworkEngine;
import com.uc.vmlite.utils.LogUtils.Logger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskCenterManager {

    private TaskCenterManager() {
        // Registration happens once, inside the singleton's construction, so nothing is received
        // until getInstance has been called.
        EventBus.getDefault().register(this);
    }

    public static TaskCenterManager getInstance() {
        // The holder class is only loaded on first access, which builds the instance lazily and
        // thread-safely.
        return SingletonHolder.instance;
    }

    public void reset() {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEventMainThread(UserEvent eventMsg) {
        if (eventMsg == null) {
            return;
        }
        // Only user-event codes 1 and 2 trigger a fetch; every other code is ignored.
        switch (eventMsg.getUserMsg()) {
            case 1:
            case 2:
                fetchTaskCenterRelation();
                break;
            default:
                break;
        }

    }

    private void fetchTaskCenterRelation() {
        BaseRequest2 request = BaseRequest2.create();
        // The request always goes to the network, bypassing any cache.
        NetworkEngine.getInstance().postWithPolicy(ApiUrls.buildApiUrl(ApiUrls.isTalentPath), request, NetworkEngine.CachePolicy.NO_CACHE_ONLY_NETWORK, new NetworkEngine.ResponseCallback() {
            @Override
            public boolean onSuccess(String response) {
                // An empty response is logged and leaves the stored config unchanged.
                if (TextUtils.isEmpty(response)) {
                    Logger.log("TaskCenterModel", "request relation fail, response null");
                    return false;
                }
                try {
                    JSONObject object = new JSONObject(response);
                    // Config is written only when status is "1" and a data object is present.
                    if ("1".equals(object.optString("status"))) {
                        Logger.log("TaskCenterModel", "request relation succ:" + response);
                        JSONObject dataObject = object.optJSONObject("data");
                        if (dataObject != null) {
                            int isTalent = dataObject.optInt("istalent");
                            // Only istalent equal to 1 turns the switch on. A missing field reads
                            // as 0, which stores false and an empty URL.
                            boolean parseResult = 1 == isTalent;
                            AppConfig.setConfigBool("task_center_switcher", parseResult);
                            AppConfig.setConfig("task_center_url", parseResult ? dataObject.optString("url") : "");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Every path returns false, including a successful update.
                return false;
            }

            @Override
            public void onError(ApiException exception) {
            }
        });
    }

    private static class SingletonHolder {
        private static TaskCenterManager instance = new TaskCenterManager();
    }

}
