/*
 * Wraps the app-private preferences file named "SharedPreferences" behind a lazily created
 * singleton. The constructor opens the file through the current activity and keeps the preferences
 * and one editor in static fields. Because of that, getInstance must run before any other method,
 * and every put and clear goes through that single shared editor. Each put commits at once and
 * synchronously, so the value is on disk when the call returns.
 */
package com.huawei.idcservice.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.huawei.idcservice.global.GlobalStore;

@SuppressLint("CommitPrefEdits")
public final class SharedPreferencesUtil {
    private static SharedPreferences preferences;
    public static SharedPreferences.Editor editor;
    private static SharedPreferencesUtil instance;

    private SharedPreferencesUtil() {
        preferences = GlobalStore.getCurrentActivity().getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    public static SharedPreferencesUtil getInstance() {
        if(instance == null) {
            instance = new SharedPreferencesUtil();
        }
        return instance;
    }

    /**
     * 清 除 用 户 偏 好 设 置
     */
    public void clear() {
        // Removes every key in this file, including keys written elsewhere through the same public
        // editor.
        if (editor != null) {
            editor.clear();
            editor.commit();
        }
    }

    /**
     * 获取用户偏好设置
     */
    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    /**
     * 设置用户偏好设置
     */
    public void putBoolean(String key, boolean value) {
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * 获取用户偏好设置
     */
    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    /**
     * 获取用户偏好设置
     */
    public long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    /**
     * 设置用户偏好设置
     */
    public void putInt(String key, int value) {
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * 获取用户偏好设置
     */
    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    /**
     * 设置用户偏好设置
     */
    public void putLong(String key, long value) {
        editor.putLong(key, value);
        editor.commit();
    }

    /**
     * 设置用户偏好设置
     */
    public void putString(String key, String value) {
        editor.putString(key, value);
        editor.commit();
    }
}
