/*
 * Holds fixed build identity strings, namely a version name, a build timestamp and a commit id.
 * They are returned as constants, and printVersion writes all three to the log in one line.
 */
package com.huawei.networkenergy.appplatform.common.utils;

import com.huawei.networkenergy.appplatform.common.log.Log;

public class Platform {

    public static final String VERSION_NAME = "GSE T300-D12 V100R001C00B010";

    public static void printVersion() {
        Log.i("Platform", "version name:AppPlatform " + getVersion() + " buildTime:" + getBuildTimeStamp() + " gitNode:" + getCommitNode());
    }

    public static String getBuildTimeStamp() {
        return "2019-11-07 10:49:06";
    }

    public static String getCommitNode() {
        return "cf16358a860c3273003cbd1bccf21940623cec62";
    }

    public static String getVersion() {
        return VERSION_NAME;
    }

}
