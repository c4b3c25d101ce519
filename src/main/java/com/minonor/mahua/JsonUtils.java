/*
 * Wraps one shared Gson instance that converts beans, string maps and lists to and from JSON.
 */
package com.minonor.mahua;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

public class JsonUtils<T> {
    private static final Gson GSON = new Gson();

    public static <T> T jsonToBean(String json, Class<T> cls) {
        return GSON.fromJson(json, cls);
    }

    public static String objectToJson(Object object) {
        return GSON.toJson(object);
    }

    public static Map<String, String> jsonToMap(String json) {
        return GSON.fromJson(json, new TypeToken<Map<String, String>>() {
        }.getType());
    }

    /**
     * Unlike the static helpers, this needs a JsonUtils instance. getParameterized builds the
     * List-of-cls type that erasure would otherwise lose.
     */
    public List<T> jsonToList(String json, Class<T> cls) {
        return GSON.fromJson(json, TypeToken.getParameterized(List.class, cls).getType());
    }
}
