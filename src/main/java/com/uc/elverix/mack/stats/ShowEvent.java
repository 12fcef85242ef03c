/*
 * Builds a "show" log event with refer fields and the current page from LogManager.
 */
package com.uc.elverix.mack.stats;

import com.uc.elverix.mack.LogManager;

public class ShowEvent extends LogEvent {
    public ShowEvent() {
        fillReferFields();
        setEventType("show");
        setPage(LogManager.getInstance().getParam("page"));
    }
}
