/*
 * Static logging gate that forwards debug and info messages to the base logger only while enabled
 * is true.
 */
package com.lanreza.rainbow.log;

public class Logger {

    public static boolean enabled = false;

    public static void debug(String tag, String msg) {
        if (enabled)
            com.elverix.base.log.Logger.logInfo(tag, msg);
    }

    public static void info(String tag, String msg) {
        if (enabled)
            com.elverix.base.log.Logger.logError(tag, msg);
    }
}
