package com.uc.jsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the maker's JS bridge SDK, on Android's WebView. The page calls
 * window.jsBridge.call(method, args, callback), which reaches the handler registered for method;
 * its answer goes back to callback. callHandler runs the page's handler registered with
 * window.jsBridge.registerHandler(name, fn) and hands its return value, as JSON, to the callback.
 */
public class BridgeWebView extends WebView {

    private static final String NATIVE = "jsBridgeNative";
    private static final String BRIDGE_JS = "(function(){if(window.jsBridge)return;"
            + "var cbs={},hs={},n=0;window.jsBridge={"
            + "call:function(m,a,cb){var id='cb'+(n++);if(cb)cbs[id]=cb;"
            + NATIVE + ".call(m,typeof a==='string'?a:JSON.stringify(a||''),id);},"
            + "registerHandler:function(name,fn){hs[name]=fn;},"
            + "_callback:function(id,data){var cb=cbs[id];delete cbs[id];if(cb)cb(data);},"
            + "_handle:function(name,data){var h=hs[name];return h?h(data):null;}};})();";

    private final Map<String, JsMessageHandler> handlers = new HashMap<>();

    public BridgeWebView(Context context) {
        this(context, null);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new PageCalls(), NATIVE);
        setWebViewClient(new BridgeWebViewClient(this));
    }

    public void registerHandler(String method, JsMessageHandler handler) {
        handlers.put(method, handler);
    }

    public void callHandler(String name, String data, final JsMessageHandler responseCallback) {
        evaluateJavascript("window.jsBridge&&window.jsBridge._handle(" + JSONObject.quote(name) + ","
                + JSONObject.quote(data) + ")", value -> {
            if (responseCallback != null) {
                responseCallback.onCallBack(value);
            }
        });
    }

    void injectBridge() {
        evaluateJavascript(BRIDGE_JS, null);
    }

    private class PageCalls {
        /**
         * Runs on the web view's own thread, so the handler is called on the main thread.
         */
        @JavascriptInterface
        public void call(final String method, final String args, final String callbackId) {
            post(() -> {
                JsMessageHandler handler = handlers.get(method);
                JsCallback callback = data -> evaluateJavascript("window.jsBridge._callback("
                        + JSONObject.quote(callbackId) + "," + JSONObject.quote(data) + ")", null);
                if (handler != null) {
                    handler.onJsCall(method, args, callback);
                } else {
                    callback.onCallback(null);
                }
            });
        }
    }
}
