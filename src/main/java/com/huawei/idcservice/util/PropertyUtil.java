/*
 * Loads appConfig.properties from the app assets once per process and answers key lookups from it.
 */
package com.huawei.idcservice.util;

import com.huawei.idcservice.ui.base.MyApplication;
import com.huawei.networkenergy.appplatform.common.log.Log;

import java.util.Properties;

public class PropertyUtil {
    private static Properties properties = new Properties();

    static {
        try {
            // Runs when the class loads; if loading fails the error is logged and getConfigValue
            // returns null for every key.
            properties.load(MyApplication.getAppContext().getAssets().open("appConfig.properties"));
        } catch (Exception e) {
            Log.e("", e.getMessage(), e);
        }
    }

    public static String getConfigValue(String key) {
        return properties.getProperty(key);
    }
}
