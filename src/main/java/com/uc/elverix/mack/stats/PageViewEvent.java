/*
 * Records page-view start and end as "pv" events and keeps the open page's state in LogManager
 * between the two calls. startPage creates a page-view id and stores it together with the start
 * time. endPage reads them back to compute the duration, saves the page as the next refer page and
 * then clears that state. A start and its matching end therefore share the "pvid", "page" and
 * start-time entries in LogManager.
 */
package com.uc.elverix.mack.stats;

import android.text.TextUtils;
import android.util.Log;

import com.uc.elverix.mack.LogManager;
import com.uc.elverix.mack.util.LogUtils;
import com.uc.elverix.mack.util.PrefsUtils;

public class PageViewEvent extends LogEvent {
    public PageViewEvent() {
        setEventType("pv");
    }

    private PageViewEvent setPvId(String pvId) {
        this.params.put("pvid", pvId);
        return this;
    }

    private PageViewEvent addDuration() {
        String pvId = LogManager.getInstance().getParam("pvid");
        // Skips the duration when no page-view is open, or when its start time was never stored
        // under the pvid key.
        if (TextUtils.isEmpty(pvId) || LogManager.getInstance().getParam(pvId) == null) {
            return this;
        }
        long duration = Long.valueOf(LogManager.getInstance().getParam(pvId));
        // Example: a start time of 1000 stored under the pvid, with endPage called at 4500, gives
        // "duration" = "3500".
        duration = System.currentTimeMillis() - duration;
        params.put("duration", String.valueOf(duration));
        return this;
    }

    @Override
    public LogEvent setPage(String page) {
        LogManager.getInstance().putParam("page", page);
        this.commonParams.put("page", page);
        return this;
    }

    /**
     * Order matters here. The duration and the pvid are read before resetPageState removes them.
     * The page is read from LogManager, so it is the page set at start, not one set on this
     * object.
     */
    public PageViewEvent endPage() {
        addDuration();
        this.setType("end");
        this.setPvId(LogManager.getInstance().getParam("pvid"));
        this.setPage(LogManager.getInstance().getParam("page"));

        Log.e("page", "hide: " + commonParams.get("page"));

        // The page being left becomes the stored "refer_page" that fillReferFields uses when the
        // next event has none.
        PrefsUtils.putString("refer_page", commonParams.get("page"));

        resetPageState();
        return this;
    }

    /**
     * The pvid is built from the page already in commonParams, so setPage should be called before
     * startPage. It is stored in LogManager so that endPage can find both the id and its start
     * time.
     */
    public PageViewEvent startPage() {
        this.setType("start");
        this.fillReferFields();
        this.setPvId(LogUtils.buildPageLogId(commonParams.get("page")));
        Log.e("page", "show: " + commonParams.get("page"));
        LogManager.getInstance().putParam("pvid", params.get("pvid"));
        // the pvid key stores the page start time, read back by addDuration()
        LogManager.getInstance().putParam(params.get("pvid"), String.valueOf(System.currentTimeMillis()));
        return this;
    }

    private void resetPageState() {
        // LogManager's extras are cleared only when "ready" is false on entry. "ready" is then
        // always set to false, so the next endPage clears them unless something sets it again.
        if (LogManager.getInstance().ready == false) {
            LogManager.getInstance().clearExtras();
        }
        LogManager.getInstance().ready = false;
        LogManager.getInstance().putParam("page", "debug");
        // The start-time entry must be removed first, because its key is looked up through "pvid",
        // which the next line deletes.
        LogManager.getInstance().removeParam(LogManager.getInstance().getParam("pvid"));
        LogManager.getInstance().removeParam("pvid");
    }

}
