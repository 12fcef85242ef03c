/*
 * Converts objects to and from JSON through one shared Gson instance, which threads may use
 * together. Parse errors become null or an empty list, so callers check the result and need no
 * catch.
 */
package com.uc.vmlite.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson conversions. Text that does not parse gives null (a list: an empty list).
 */
public class JsonUtils {
    private static final Gson gson = new Gson();

    public static String toJson(Object object) {
        return gson.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> type) {
        try {
            return gson.fromJson(json, type);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public static <T> List<T> fromJsonList(String json, Class<T> type) {
        try {
            // Gson returns null for null input, so that case also ends up as an empty list.
            List<T> list = gson.fromJson(json, TypeToken.getParameterized(List.class, type).getType());
            return list != null ? list : new ArrayList<T>();
        } catch (JsonParseException e) {
            return new ArrayList<T>();
        }
    }
}
