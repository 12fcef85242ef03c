/*
 * Connects a bridge web view to native code. register attaches this handler to every whitelisted
 * method name and hands the result listener to the command handler. Each incoming call is checked
 * against the whitelist; get_api_list is answered here, and every other allowed name goes to
 * JsCommandHandler with the same callback.
 */
package com.uc.vmlite.jsapi;

import android.content.Context;

import com.uc.jsbridge.BridgeWebView;
import com.uc.jsbridge.JsCallback;
import com.uc.jsbridge.JsMessageHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is responsible for filtering the requests and dispatch them to the corresponding
 * handlers.
 */
public class JsBridgeHandler implements JsMessageHandler {
    private Context context;
    private ApiWhitelist whitelist;
    private JsCommandHandler commandHandler;

    public JsBridgeHandler(Context context) {
        this.context = context;
        this.whitelist = new ApiWhitelist();
        this.commandHandler = new JsCommandHandler();
    }

    /**
     * @param webView  the wrapper {@link BridgeWebView}
     * @param listener the callback to get the js command result
     */
    public void register(BridgeWebView webView, JsResultCallback listener) {
        // A null view returns before the listener is stored, so commands that need the listener
        // later answer with status 0.
        if (webView == null) {
            return;
        }

        // HashSet order is unspecified, so the registration order and the order of api_list may
        // differ between runs.
        for (String method : whitelist.allowedMethods) {
            webView.registerHandler(method, this);
        }

        this.commandHandler.setListener(listener);
    }

    @Override
    public void onJsCall(String method, String args, final JsCallback callback) {
        // A name outside the whitelist gets status 0 with the text invalid method.
        if (!whitelist.isAllowed(method)) {
            JsResponse jsResponse = new JsResponse(0, "invalid method");
            callback.onCallback(jsResponse.toString());
            return;
        }

        if ("get_api_list".equals(method)) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.putOpt("api_ver", 1);
                JSONArray methodArray = new JSONArray();
                for (String m : whitelist.allowedMethods) {
                    methodArray.put(m);
                }
                jsonObject.putOpt("api_list", methodArray);
                // The payload is already a JSON string, so data holds JSON text inside the outer
                // object and the page must parse it a second time.
                JsResponse jsResponse = new JsResponse(1, jsonObject.toString());
                callback.onCallback(jsResponse.toString());
            } catch (JSONException e) {
                e.printStackTrace();
                JsResponse jsResponse = new JsResponse(0, e.getMessage());
                callback.onCallback(jsResponse.toString());
            }
        } else {
            this.commandHandler.handleCommand(this.context, method, args, callback);
        }
    }
}
