/*
 * Builds a "click" log event that starts from the current page and the refer fields left by
 * earlier events. Setting the click's module or action also stores that value in LogManager as the
 * refer value that events created later will carry.
 */
package com.uc.elverix.mack.stats;

import com.uc.elverix.mack.LogManager;

public class ClickEvent extends LogEvent {

    public ClickEvent() {
        setPage(LogManager.getInstance().getParam("page"));
        fillReferFields();
        setEventType("click");
    }

    @Override
    public LogEvent setModule(String module) {
        return setClickModule(module);
    }

    @Override
    public LogEvent setAction(String action) {
        return setClickAction(action);
    }

    /**
     * Writes the value to two places: this event's "module" and LogManager's "refer_module".
     * fillReferFields in a later event reads that "refer_module" back. setModule delegates here,
     * so either call has the same effect.
     */
    public ClickEvent setClickModule(String referModule) {
        LogManager.getInstance().putParam("refer_module", referModule);
        this.commonParams.put("module", referModule);
        return this;
    }

    public ClickEvent setClickAction(String referAction) {
        LogManager.getInstance().putParam("refer_action", referAction);
        this.commonParams.put("action", referAction);
        return this;
    }
}
