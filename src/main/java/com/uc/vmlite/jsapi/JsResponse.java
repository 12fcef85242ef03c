/*
 * Wraps a reply for the page as a JSON object with a status number and a data string, built afresh
 * on each toString.
 */
package com.uc.vmlite.jsapi;

import org.json.JSONException;
import org.json.JSONObject;

public class JsResponse {

    int status;
    String data;

    public JsResponse(int status, String data) {
        this.status = status;
        this.data = data;
    }

    @Override
    public String toString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("status", status);
            // putOpt leaves data out when it is null, as with an exception that has no message.
            jsonObject.putOpt("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
