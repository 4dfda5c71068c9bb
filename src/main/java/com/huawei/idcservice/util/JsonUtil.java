/*
 * Converts between JSON text and objects through one shared Gson instance. fromJson hands the text
 * straight to Gson, while fromJsonList first parses it into a tree, checks that the root is an
 * array and then converts each element on its own. Empty text and parse errors are logged and
 * become null or an empty list instead of an exception. parseObject and parseList only forward to
 * these two.
 */
package com.huawei.idcservice.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.huawei.networkenergy.appplatform.common.log.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * JSON to / from objects (Gson). Bad or empty text gives null for an object and an empty list
 * for a list, so callers can iterate the result directly.
 */
public final class JsonUtil {
    /**
     * Gson keeps no per-call state, so one instance serves all callers and threads.
     */
    private static final Gson GSON = new Gson();

    private JsonUtil() {
    }

    public static String toJson(Object object) {
        // A null object gives the text null.
        return GSON.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> cls) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return GSON.fromJson(json, cls);
        } catch (JsonParseException e) {
            Log.e("", "fromJson failed: " + e.getMessage());
            return null;
        }
    }

    /** Same as {@link #fromJson(String, Class)}. */
    public static <T> T parseObject(String json, Class<T> cls) {
        return fromJson(json, cls);
    }

    /**
     * Each element of the JSON array {@code json} as a {@code cls}.
     */
    public static <T> List<T> fromJsonList(String json, Class<T> cls) {
        List<T> result = new ArrayList<>();
        if (TextUtils.isEmpty(json)) {
            return result;
        }
        try {
            JsonElement root = JsonParser.parseString(json);
            // A valid object or number at the root is not treated as an error; it just gives an
            // empty list.
            if (!root.isJsonArray()) {
                return result;
            }
            JsonArray array = root.getAsJsonArray();
            for (JsonElement element : array) {
                result.add(GSON.fromJson(element, cls));
            }
        } catch (JsonParseException | IllegalStateException e) {
            Log.e("", "fromJsonList failed: " + e.getMessage());
            // Elements converted before the failure are dropped, so a caller never gets part of a
            // list.
            result.clear();
        }
        return result;
    }

    /** Same as {@link #fromJsonList(String, Class)}. */
    public static <T> List<T> parseList(String json, Class<T> cls) {
        return fromJsonList(json, cls);
    }
}
