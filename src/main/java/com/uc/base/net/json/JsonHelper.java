package com.uc.base.net.json;

import com.google.gson.Gson;

/**
 * The one shared Gson that maps JSON text to the models and back.
 */
public class JsonHelper {

    private static final Gson GSON = new Gson();

    public static Gson getInstance() {
        return GSON;
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
