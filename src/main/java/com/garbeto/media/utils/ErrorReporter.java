package com.garbeto.media.utils;

import com.garbeto.media.facade.MetaDataBuilder;
import com.garbeto.media.nier.FormattedLogger;

/**
 * Reports a media failure: it is logged and sent as a "media_error" event to the listener the app
 * set on MetaDataBuilder.
 */
public class ErrorReporter {
    public static void report(String tag, String method, int code, String message) {
        FormattedLogger.logError(tag, "%s failed, code %d: %s", method, code, message);
        MetaDataBuilder.getInstance().put("media_error", tag + "." + method, code + ":" + message);
    }
}
