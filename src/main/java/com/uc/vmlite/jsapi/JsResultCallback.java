/*
 * Receives values the page pushes to the host, keyed by bridge method name.
 */
package com.uc.vmlite.jsapi;

public interface JsResultCallback {
    void onResult(String method, Object value);
}
