package com.uc.vmlite.manager.user;

import com.uc.elverix.mack.LogWriter;
import com.uc.elverix.mack.stats.ShowEvent;
import com.uc.elverix.mack.stats.TaskEvent;

/**
 * 登录相关的埋点
 */
class LoginReporter {

    /**
     * 请求登录上报
     *
     * @param reason      登录原因
     * @param status      登录状态
     * @param from        登录来源
     * @param errorReason 错误原因
     * @param errorCode   错误码
     */
    static void reportLoginEvent(String reason, String status, String from, String errorReason, String errorCode) {
        // Matches reportBindEvent field for field; only scene_type "login" tells the two apart.
        TaskEvent taskEvent = new TaskEvent();
        taskEvent.setTaskModule("user_login");
        taskEvent.addParam("scene_type", "login");
        taskEvent.addParam("reason", reason);
        taskEvent.addParam("status", status);
        taskEvent.addParam("from", from);
        taskEvent.addParam("error_reason", errorReason);
        taskEvent.addParam("error_code", errorCode);
        // Null arguments are passed to addParam unchanged.
        LogWriter.sendLog(taskEvent);
    }

    /**
     * 绑定第三方账号上报
     *
     * @param reason      登录原因
     * @param status      登录状态
     * @param from        登录来源
     * @param errorReason 错误原因
     * @param errorCode   错误码
     */
    static void reportBindEvent(String reason, String status, String from, String errorReason, String errorCode) {
        TaskEvent taskEvent = new TaskEvent();
        taskEvent.setTaskModule("user_login");
        // "bind" separates these from login events in the shared "user_login" module.
        taskEvent.addParam("scene_type", "bind");
        taskEvent.addParam("reason", reason);
        taskEvent.addParam("status", status);
        taskEvent.addParam("from", from);
        taskEvent.addParam("error_reason", errorReason);
        taskEvent.addParam("error_code", errorCode);
        LogWriter.sendLog(taskEvent);
    }

    /**
     * 唤起登录弹框上报
     *
     * @param from 唤起弹框的模块标识
     */
    static void reportPopupEvent(String from) {
        // A show event, not a task event: it records only that the popup appeared and where from.
        ShowEvent showEvent = new ShowEvent();
        showEvent.setModule("user_login");
        showEvent.setAction("user_popup");
        showEvent.addParam("from", from);
        LogWriter.sendLog(showEvent);
    }
}
