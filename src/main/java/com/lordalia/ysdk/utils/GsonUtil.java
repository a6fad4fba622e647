/*
 * Converts between JSON and objects through one shared Gson instance, created once with default
 * settings.
 */
package com.lordalia.ysdk.utils;

import com.google.gson.Gson;

/**
 * Json 与对象互转
 */
public class GsonUtil {
    private static final Gson gson = new Gson();

    public static <T> T json2Bean(String json, Class<T> cls) {
        return gson.fromJson(json, cls);
    }

    public static String bean2Json(Object obj) {
        return gson.toJson(obj);
    }
}
