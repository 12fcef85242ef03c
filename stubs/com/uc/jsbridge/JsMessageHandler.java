package com.uc.jsbridge;

/**
 * Stand-in for the maker's JS bridge SDK. As a registered handler it answers the page's calls
 * (onJsCall); as the callback of BridgeWebView.callHandler it receives the page's answer (onCallBack).
 * Each use overrides its own method.
 */
public interface JsMessageHandler {

    default void onJsCall(String method, String args, JsCallback callback) {
        callback.onCallback(null);
    }

    default void onCallBack(String data) {
    }
}
