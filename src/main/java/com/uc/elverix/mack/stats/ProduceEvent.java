/*
 * Builds a "produce" log event carrying the record id, the current page, refer fields and the
 * enter action, module and page from LogManager. As with click events, setting its module or
 * action also updates LogManager's refer values for events created later.
 */
package com.uc.elverix.mack.stats;

import com.uc.elverix.mack.LogManager;

public class ProduceEvent extends LogEvent {
    public ProduceEvent() {
        setEventType("produce");
        addRecId();
        setPage(LogManager.getInstance().getParam("page"));
        // This runs in the constructor, before any setProduceModule or setProduceAction call, so
        // the refer values come from earlier events, not from this one.
        this.fillReferFields();
        addEnterParams();
    }

    @Override
    public LogEvent setModule(String module) {
        return setProduceModule(module);
    }

    @Override
    public LogEvent setAction(String action) {
        return setProduceAction(action);
    }

    /**
     * Writes "module" on this event and "refer_module" in LogManager; the overridden setModule
     * routes here too.
     */
    public ProduceEvent setProduceModule(String referModule) {
        LogManager.getInstance().putParam("refer_module", referModule);
        this.commonParams.put("module", referModule);
        return this;
    }

    public ProduceEvent setProduceAction(String referAction) {
        LogManager.getInstance().putParam("refer_action", referAction);
        this.commonParams.put("action", referAction);
        return this;
    }

    /**
     * These go into params, not commonParams, and are read once when the event is constructed.
     */
    private void addEnterParams() {
        this.addParam("enter_action", LogManager.getInstance().getEnterAction());
        this.addParam("enter_module", LogManager.getInstance().getEnterModule());
        this.addParam("enter_page", LogManager.getInstance().getEnterPage());
    }

    private void addRecId() {
        this.params.put("rec_id", LogManager.getInstance().getRecordId());
    }

}
