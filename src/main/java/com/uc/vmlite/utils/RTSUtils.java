/*
 * Pairs an event tag with string parameters in a serializable wrapper that @Keep protects from
 * shrinking; reportEvent, as written, returns without using its arguments.
 */
package com.uc.vmlite.utils;

import android.support.annotation.Keep;

import java.io.Serializable;
import java.util.Map;

public class RTSUtils {

    @Keep
    private static class RTSWrapper implements Serializable {
        private String tag;
        private Map<String, String> params;

        public RTSWrapper(String tag, Map<String, String> params) {
            this.tag = tag;
            this.params = params;
        }
    }

    public static void reportEvent(String tag, Map<String, String> params) {
    }
}
