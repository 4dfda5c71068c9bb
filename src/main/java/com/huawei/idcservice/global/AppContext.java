/*
 * Keeps one lazily created AppContext that holds a context and its default SharedPreferences. It
 * also keeps a static application context that can be replaced on its own.
 */
package com.huawei.idcservice.global;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 全局context容器管理类
 *
 */
public final class AppContext
{
    /**
     * Volatile so that the double-checked creation in init publishes a fully built instance to
     * other threads.
     */
    private static volatile AppContext INSTANCE;
    private Context context;
    private SharedPreferences preferences;

    private static Context applicationContext;

    private AppContext(Context context) {
        setApplicationContext(context);
        this.context = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit();
    }

    /**
     * Only the first call creates the instance; later calls ignore their argument, so the stored
     * context and preferences stay fixed after creation.
     */
    public static void init(Context preferences) {
        if (INSTANCE == null) {
            synchronized (AppContext.class) {
                if (INSTANCE == null)
                    INSTANCE = new AppContext(preferences);
            }
        }
    }

    /**
     * Falls back to the current activity from GlobalStore when no instance exists yet.
     */
    public static AppContext getInstance() {
        init(GlobalStore.getCurrentActivity());
        return INSTANCE;
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    public static void setApplicationContext(Context applicationContext) {
        AppContext.applicationContext = applicationContext;
    }

    public Context getContext() {
        return context;
    }

    /**
     * 同getApplicationContext
     */
    public static Context getAppContext() {
        return applicationContext;
    }

    /**
     * Creates the instance with this context if there is none yet, and makes it the application
     * context that getAppContext returns.
     */
    public static void setContext(Context context) {
        init(context);
        // Runs even when an instance already exists, so getAppContext can return a different
        // context from getInstance().getContext().
        setApplicationContext(context);
    }
}
