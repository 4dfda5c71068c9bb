/*
 * Thin wrappers that build a new Gson instance on each call. They turn JSON text into a typed list
 * or object, or an object into JSON, and log syntax errors instead of throwing them.
 */
package com.huawei.networkenergy.appplatform.common.utils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.huawei.networkenergy.appplatform.common.log.Log;

import java.util.ArrayList;
import java.util.List;

public class JsonUtil {
    /**
     * Returns an empty list for null input, unparseable text or a root that is not an array.
     * Elements that fail to map to cls are skipped one by one, so the list can be shorter than the
     * array.
     */
    public static <T> List<T> parseArray(String jsonStr, Class<T> cls) {
        Gson gson = new Gson();
        JsonParser parser = new JsonParser();
        List<T> result = new ArrayList<T>(16);
        JsonArray array;
        if (jsonStr == null) {
            return result;
        }
        try {
            array = parser.parse(jsonStr).getAsJsonArray();
        } catch (JsonSyntaxException | IllegalStateException e) {
            return result;
        }

        for (JsonElement element : array) {
            try {
                T tmp = gson.fromJson(element, cls);
                result.add(tmp);
            } catch (JsonSyntaxException e) {
                Log.d("", e.getCause().toString());
            }
        }
        return result;
    }

    public static <T> T parseObject(String jsonStr, Class<T> cls) {
        Gson gson = new Gson();
        T result = null;
        // Null comes back for bad syntax and, by Gson's rules, also for null or empty input.
        try {
            result = gson.fromJson(jsonStr, cls);
        } catch (JsonSyntaxException e) {
            Log.d("", e.getCause().toString());
        }

        return result;
    }

    static public String toJson(Object object) {
        Gson gson = new Gson();
        String result = "";
        try {
            result = gson.toJson(object);
        } catch (Exception e) {
            Log.d("", e.getMessage());
        }
        return result;
    }
}
