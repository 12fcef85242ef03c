/*
 * Picks the text to show for a message: type 10 content is parsed as JSON and its msg field used,
 * while other types and unparsable content keep the raw content.
 */
package com.uc.vmlite.ui.ugc.im.ui;

import com.uc.vmlite.ui.ugc.im.model.ImMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageTextHelper {
    public static String getDisplayText(ImMessage message) {
        String result = message.getContent();
        if (message.getMsgType().intValue() == 10) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                result = jsonObject.optString("msg");
            } catch (JSONException e) {
                // not JSON, keep the raw content
            }
        }
        return result;
    }
}
