package com.uc.base.net.json;

import com.google.gson.Gson;

/**
 * Parses response text into models with the shared Gson of JsonHelper.
 */
public class JsonParser {

    public static Gson getInstance() {
        return JsonHelper.getInstance();
    }
}
