/*
 * Builds a "task" log event with the current page and refer fields. Its module setter can start a
 * new session before the event is reported.
 */
package com.uc.elverix.mack.stats;

import com.uc.elverix.mack.LogManager;
import com.uc.elverix.mack.util.LogUtils;

public class TaskEvent extends LogEvent {
    public TaskEvent() {
        setEventType("task");
        setPage(LogManager.getInstance().getParam("page"));
        fillReferFields();
    }

    public TaskEvent setTaskType(String type) {
        this.params.put("type", type);
        return this;
    }

    @Override
    public LogEvent setType(String type) {
        return setTaskType(type);
    }

    public TaskEvent setTaskModule(String module) {
        // The new session id is stored before report, so doReport's getSessionId call gives this
        // event and every later one the new id.
        if ("app_launch".equals(module)) {
            renewSession();
        }
        this.commonParams.put("module", module);

        return this;
    }

    @Override
    public LogEvent setModule(String module) {
        return setTaskModule(module);
    }

    private void renewSession() {
        LogUtils.setSessionId(LogUtils.createSessionId());
    }
}
