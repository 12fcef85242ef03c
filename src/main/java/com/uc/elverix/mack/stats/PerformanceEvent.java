/*
 * Builds a "performance" log event tagged with the page currently stored in LogManager.
 */
package com.uc.elverix.mack.stats;

import com.uc.elverix.mack.LogManager;

public class PerformanceEvent extends LogEvent {
    public PerformanceEvent() {
        setPage(LogManager.getInstance().getParam("page"));
        setEventType("performance");
    }
}
