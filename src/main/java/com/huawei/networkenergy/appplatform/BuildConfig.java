package com.huawei.networkenergy.appplatform;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("true");
    public static final String APPLICATION_ID = "com.huawei.networkenergy.appplatform";
    public static final String BUILD_TYPE = "debug";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0";
    // Fields from build type: debug
    public static final String BUILD_TIMESTAMP = "2019-11-07 10:49:06";
    public static final String COMMIT_NODE = "cf16358a860c3273003cbd1bccf21940623cec62";
}
