package com.uc.vmlite.manager;

import com.uc.vmlite.common.Analytics;
import com.uc.vmlite.utils.PrefUtils;

/**
 * Counts crashes and unclean exits across runs. initCrashSdk installs an uncaught-exception handler
 * that records the crash synchronously before the previous handler ends the process. A run that
 * ends without reportExit is counted as an abnormal exit at the next start.
 */
public class CrashReporter {

    private static final String KEY_CRASH_COUNT = "crash_count";
    private static final String KEY_CRASH_INFO = "crash_last_info";
    private static final String KEY_RUNNING = "crash_app_running";
    private static final String KEY_ABNORMAL_EXITS = "crash_abnormal_exits";

    private static class Holder {
        private static final CrashReporter INSTANCE = new CrashReporter();
    }

    private boolean installed;

    public static CrashReporter getInstance() {
        return Holder.INSTANCE;
    }

    private CrashReporter() {
    }

    public synchronized void initCrashSdk() {
        if (installed) {
            return;
        }
        installed = true;
        // The running mark left by the previous run means it neither exited cleanly nor crashed.
        if (PrefUtils.getBoolean(KEY_RUNNING, false)) {
            PrefUtils.commitInt(KEY_ABNORMAL_EXITS, PrefUtils.getInt(KEY_ABNORMAL_EXITS, 0) + 1);
        }
        PrefUtils.commitBoolean(KEY_RUNNING, true);

        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
            recordCrash(thread, error);
            if (previous != null) {
                previous.uncaughtException(thread, error);
            }
        });
    }

    void recordCrash(Thread thread, Throwable error) {
        PrefUtils.commitInt(KEY_CRASH_COUNT, PrefUtils.getInt(KEY_CRASH_COUNT, 0) + 1);
        PrefUtils.commitString(KEY_CRASH_INFO, thread.getName() + ":" + error);
        // A crash is not an abnormal exit as well.
        PrefUtils.commitBoolean(KEY_RUNNING, false);
    }

    public void reportExit() {
        PrefUtils.commitBoolean(KEY_RUNNING, false);
    }

    /**
     * Logs the counts gathered since the last report and clears them. Nothing is logged when there
     * is nothing to report, unless force is set.
     */
    public void reportCrashStats(boolean force) {
        int crashes = PrefUtils.getInt(KEY_CRASH_COUNT, 0);
        int abnormalExits = PrefUtils.getInt(KEY_ABNORMAL_EXITS, 0);
        if (!force && crashes == 0 && abnormalExits == 0) {
            return;
        }
        Analytics.getInstance().logEvent("crash_stats", "crash", String.valueOf(crashes),
                "abnormal_exit", String.valueOf(abnormalExits),
                "info", PrefUtils.getString(KEY_CRASH_INFO, ""));
        PrefUtils.commitInt(KEY_CRASH_COUNT, 0);
        PrefUtils.commitInt(KEY_ABNORMAL_EXITS, 0);
        PrefUtils.commitString(KEY_CRASH_INFO, "");
    }
}
