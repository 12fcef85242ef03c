package com.garbeto.media.common.log;

import android.os.SystemClock;

import com.garbeto.media.nier.FormattedLogger;

/**
 * Logs the steps of one worker under its name, with the thread that ran each step and the
 * milliseconds since the logger was made.
 */
public class ThreadLogger {
    private final String name;
    private final long startMs = SystemClock.elapsedRealtime();

    public ThreadLogger(String name) {
        this.name = name;
    }

    public void log(String step) {
        FormattedLogger.logDebug(name, "%s on %s at +%d ms",
                step, Thread.currentThread().getName(), SystemClock.elapsedRealtime() - startMs);
    }

    public void finish() {
        log("finished");
    }
}
