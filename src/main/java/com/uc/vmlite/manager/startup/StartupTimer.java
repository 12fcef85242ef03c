package com.uc.vmlite.manager.startup;

import com.uc.vmlite.common.Analytics;

/**
 * Times app startup in static fields: markLaunch or markLaunchFallback set the start, the two
 * welcome marks bracket the welcome screen, and reportStartTime logs all of it once, then clears
 * it.
 */
public class StartupTimer {
    private static int startType = -1;
    private static long startTime;
    private static long welcomeStart;
    private static long welcomeEnd;

    /** 记录启动时间，启动类型为1 */
    public static void markLaunch() {
        startTime = System.currentTimeMillis();
        startType = 1;
    }

    /**
     * 尚未记录启动时间时，以当前时间作为启动时间，启动类型为2
     */
    public static void markLaunchFallback() {
        // Only applies when nothing has been marked since the last reset, so a type 1 start set by
        // markLaunch is never overwritten.
        if (startType == -1) {
            startTime = System.currentTimeMillis();
            startType = 2;
        }
    }

    public static void markWelcomeStart() {
        welcomeStart = System.currentTimeMillis();
    }

    public static void markWelcomeEnd() {
        welcomeEnd = System.currentTimeMillis();
    }

    /** 上报启动耗时*/
    public static void reportStartTime() {
        // No launch mark means no event is logged.
        if (startTime == 0) return;
        long welcomeTime = welcomeEnd - welcomeStart;
        if (startType == 2) {
            // Example: welcome marks at 1000 and 1800 give 800 ms for type 1, but type 2 always
            // reports 0.
            welcomeTime = 0;
        }
        long time = System.currentTimeMillis() - startTime;
        Analytics.getInstance().logEvent("start_time", "type", startType, "time",
                time, "welcome_time", welcomeTime);
        // After a reset, the next report needs a new launch mark.
        resetTimer();
    }

    private static void resetTimer() {
        startType = -1;
        startTime = 0;
        welcomeStart = 0;
        welcomeEnd = 0;
    }
}
