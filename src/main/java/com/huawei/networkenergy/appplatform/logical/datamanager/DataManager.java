/*
 * Holds two process-wide in-memory key-value stores, one for strings and one for arbitrary
 * objects; each map is guarded by its own lock, so work on one never blocks the other.
 */
package com.huawei.networkenergy.appplatform.logical.datamanager;

import java.util.HashMap;

public class DataManager {
    /**
     * A key that was never set reads back as null, and setting an existing key replaces its value.
     */
    private static HashMap<String, String> mStringMap = new HashMap<>();
    private static HashMap<String, Object> mObjMap = new HashMap<>();

    public static Object getMemObj(String key) {
        synchronized (mObjMap) {
            return mObjMap.get(key);
        }
    }

    public static String getMemString(String key) {
        synchronized (mStringMap) {
            return mStringMap.get(key);
        }
    }

    public static void setMemObj(String key, Object object) {
        synchronized (mObjMap) {
            mObjMap.put(key, object);
        }
    }

    public static void setMemString(String key, String value) {
        synchronized (mStringMap) {
            mStringMap.put(key, value);
        }
    }
}
