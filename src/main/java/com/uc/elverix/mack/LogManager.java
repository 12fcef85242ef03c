/*
 * Singleton that turns event fields into one JSON line and hands it to LogSender with a send type.
 * init stores the setup in AppContext and creates the LogSender later on the LogWorker thread;
 * until it exists, log() queues lines and replays them ahead of the first line logged afterwards.
 * It also keeps base parameters, an extras map, and a record id plus enter page, action and
 * module, each cached in a field and mirrored in PrefsUtils so they can be restored when the field
 * is empty.
 */
package com.uc.elverix.mack;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.uc.elverix.mack.util.LogUtils;
import com.uc.elverix.mack.util.PrefsUtils;
import com.uc.elverix.mack.worker.LogWorker;
import com.elverix.base.log.Logger;
import com.elverix.base.util.CommonUtils;

import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class LogManager {
    private Gson gson = new Gson();

    public boolean ready = false;

    private static volatile LogManager instance;

    /**
     * 基础参数设置
     */
    private ConcurrentMap<String, String> baseParams = new ConcurrentHashMap<String, String>();

    private ConcurrentMap<String, String> extras = new ConcurrentHashMap<String, String>();

    private volatile String recordId;
    private volatile String enterPage; // 上一个Page
    private volatile String enterAction;
    private volatile String enterModule;

    private LogSender sender;
    /**
     * Parallel to pendingTypes: the same index pairs a queued line with its send type. Both lists
     * are created together on the first queued line and dropped together after replay.
     */
    private LinkedList<String> pendingMessages;
    private LinkedList<Integer> pendingTypes;

    public static LogManager getInstance() {
        if (instance == null) {
            synchronized (LogManager.class) {
                if (instance == null) {
                    instance = new LogManager();
                }
            }
        }
        return instance;
    }

    /**
     * @param context 上下文
     * @param appKey  上报key
     * @param sender  上报Sender
     */
    public void init(Context context, String appKey, LogSender.Sender sender) {
        AppContext.getInstance().setContext(context);
        AppContext.getInstance().setAppKey(appKey);
        AppContext.getInstance().setSender(sender);

        final LogManager self = this;
        LogWorker.getInstance().post(new Runnable() {
            @Override
            public void run() {
                self.createSender(context);
            }
        });
    }

    private void createSender(Context context) {
        sender = new LogSender(context);
    }

    /**
     * 获取基础参数
     */
    public String getParam(String key) {
        // Returns null for an absent key.
        if (baseParams.containsKey(key)) {
            return baseParams.get(key);
        }
        return null;
    }

    /**
     * 清理额外交互参数
     */
    public void clearExtras() {
        extras.clear();
    }

    /**
     * 获取额外交互参数
     */
    public Map<String, String> getExtras() {
        // Returns the live map itself, so callers' changes show up here.
        return extras;
    }

    /**
     * 添加/更新基础参数
     */
    public void putParam(String key, String value) {
        baseParams.put(key, value);
    }

    /**
     * 移除基础参数
     */
    public void removeParam(String key) {
        // Keys that CommonUtils.isEmpty rejects are ignored.
        if (!CommonUtils.isEmpty(key)) {
            baseParams.remove(key);
        }
    }

    /**
     * 刷新rec_id
     */
    public void refreshRecordId() {
        // The new id is stored in the field and in prefs, then the enter info is snapshotted from
        // the current base params.
        recordId = LogUtils.createSessionId();
        PrefsUtils.putString("rec_id", recordId);
        loadEnterInfo();
    }

    public String getRecordId() {
        // An empty field falls back to the stored id, or "" if none was saved.
        if (TextUtils.isEmpty(recordId)) {
            recordId = PrefsUtils.getString("rec_id", "");
        }
        return recordId;
    }

    private void loadEnterInfo() {
        // 注意 先 enterAction，然后 enterModule，然后 enterPage
        this.enterAction = this.getParam("refer_action");
        this.enterModule = this.getParam("refer_module");
        this.enterPage = this.getParam("page");
        PrefsUtils.putString("enter_action", enterAction);
        PrefsUtils.putString("enter_module", enterModule);
        PrefsUtils.putString("enter_page", enterPage);
    }

    /**
     * 获取上一个入口页面
     */
    public String getEnterPage() {
        // As with getRecordId, an empty field is reloaded from prefs, defaulting to "".
        if (TextUtils.isEmpty(enterPage)) {
            enterPage = PrefsUtils.getString("enter_page", "");
        }
        return this.enterPage;
    }

    /**
     * 获取上一个入口的Action
     */
    public String getEnterAction() {
        if (TextUtils.isEmpty(enterAction)) {
            enterAction = PrefsUtils.getString("enter_action", "");
        }
        return this.enterAction;
    }

    /**
     * 获取上一个入口模块
     */
    public String getEnterModule() {
        if (TextUtils.isEmpty(enterModule)) {
            enterModule = PrefsUtils.getString("enter_module", "");
        }
        return this.enterModule;
    }

    /**
     * 按条合并
     *
     * @param sendType  发送类型
     * @param commonParams   公共参数
     * @param log    日志模块
     * @param params 日志参数
     */
    public void log(int sendType, Map<String, String> commonParams, Map<String, String> log, JsonObject params) {
        // The line has the commonParams entries at the top level and an "args" object built by
        // merging log into params.
        JsonObject result = LogUtils.mergeJson(new JsonObject(), commonParams);
        JsonObject args = LogUtils.mergeJson(params, log);
        result.add("args", args);
        String line = gson.toJson(result);
        // The event_type only selects the debug tag, performance_log or mack_log; it does not
        // change what is sent.
        if (commonParams.containsKey("event_type")
                && "performance".equals(commonParams.get("event_type"))) {
            Logger.logDebug("performance_log", line);
        } else {
            Logger.logDebug("mack_log", line);
        }

        if (null == sender) {
            // 发送器尚未创建，先缓存
            if (pendingMessages == null && pendingTypes == null) {
                pendingMessages = new LinkedList<String>();
                pendingTypes = new LinkedList<Integer>();
            }
            // A line equal to one already queued is dropped, along with its type.
            if (pendingMessages != null && !pendingMessages.contains(line)) {
                pendingMessages.add(line);
                pendingTypes.add(sendType);
            }
            return;
        } else { // 处理缓存数据
            // Queued lines go out in their original order before the current line, then the queue
            // is discarded.
            if (null != pendingMessages && null != pendingTypes) {
                for (int i = 0; i < pendingMessages.size(); i++) {
                    sender.log(pendingTypes.get(i), pendingMessages.get(i));
                }
                pendingMessages = null;
                pendingTypes = null;
            }
        }
        sender.log(sendType, line);
    }
}
