/*
 * Records where the app was launched from and sends one launch event per launch to the log
 * pipeline. A caller usually goes through open(), which sets the shared static source, stores the
 * extra parameters under that source and starts trackLaunch(). trackLaunch() reads the source on
 * the calling thread and posts the event build to the log executor, so device fields are gathered
 * there. reportOpenSource() later looks up the extras of whatever source is current at that
 * moment. reset() clears the source, name and extras map.
 */
package com.uc.vmlite.manager;

import android.os.Build;

import com.uc.elverix.mack.LogWriter;
import com.uc.elverix.mack.stats.TaskEvent;
import com.uc.vmlite.common.Analytics;
import com.uc.vmlite.common.AnalyticsHelper;
import com.uc.vmlite.common.AppPrefs;
import com.uc.vmlite.utils.DeviceUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AppLaunchTracker {

    private static int source;
    private static String sourceName = "";
    /**
     * Extra event parameters keyed by source id, written by open() and read by reportOpenSource();
     * a second open() with the same source replaces the earlier entry.
     */
    private static Map<Integer, Object[]> sourceExtras = new ConcurrentHashMap<>();
    private static boolean openSourceReported = false;

    public static void setSource(int source) {
        AppLaunchTracker.source = source;
    }

    public static int getSource() {
        return source;
    }

    public static void setSourceName(String sourceName) {
        AppLaunchTracker.sourceName = sourceName;
    }

    public static String getSourceName() {
        return sourceName;
    }

    public static void reset() {
        source = 0;
        sourceName = "";
        sourceExtras.clear();
    }

    // Reported at most once per process.
    public static void reportOpenSource() {
        if (openSourceReported) return;
        // The lookup uses the source current at call time, so extras given to open() for a
        // different source are not sent; with no entry the event goes out without parameters.
        Object[] extras = sourceExtras.get(source);
        if (extras != null)
            Analytics.getInstance().logEvent("open_source", extras);
        else
            Analytics.getInstance().logEvent("open_source");
        openSourceReported = true;
    }

    public static void open(int source, Object ...extraParams) {
        AppLaunchTracker.source = source;
        // With Java varargs a call such as open(5) passes an empty array, not null, so an entry is
        // still stored; only an explicit null skips the map.
        if (extraParams != null) {
            sourceExtras.put(source, extraParams);
        }
        onLaunch(extraParams);
    }

    public static void onLaunch(Object[] extraParams) {
        trackLaunch(extraParams, true);
    }

    /**
     * Computes the launch type and source before posting, and hands reportDetail to
     * DetailSourceReporter before the event is queued.
     */
    public static void trackLaunch(Object[] extraParams, boolean reportDetail) {
        String launchType = AppPrefs.isPushEnabled() ? "new" : "restart";
        DetailSourceReporter.setDetailReportPending(reportDetail);

        // The source is also fixed on the calling thread, so a later setSource() does not change
        // the reported source.
        final int launchSource = getSource();
        com.uc.elverix.mack.executor.LogExecutor.getInstance().post(() -> sendLaunchEvent(launchType, launchSource, extraParams));
    }

    private static void sendLaunchEvent(String launchType, int launchSource, Object[] extraParams) {
        TaskEvent event = new TaskEvent();
        event.setTaskModule("app_launch");
        event.setTaskType(launchType);
        // The source number is sent twice, as refer page and as detail_source, both as decimal
        // strings (source 3 gives "3").
        event.setReferPage(String.valueOf(launchSource));
        event.addParam("detail_source", String.valueOf(launchSource));
        event.addParam("resolution", AppPrefs.getScreenResolution());
        event.addParam("device_model", Build.MODEL);
        event.addParam("brand", Build.BRAND);
        event.addParam("network_code", DeviceUtils.getMccMncFromApp());

        // Caller extras are added after the fixed device fields.
        AnalyticsHelper.fillParams(event, extraParams);

        LogWriter.sendLog(0, event);
    }

}
