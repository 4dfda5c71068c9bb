/*
 * Reports the device as rooted when an su binary exists at either of two fixed system paths; if
 * the file check throws SecurityException, it shows a toast and returns false.
 */
package com.huawei.idcservice.util;

import java.io.File;

/**
 * 设备root检查
 */
public class DeviceRootCheckUtil {
    private static String SU_BIN_PATH = "/system/bin/su";

    private static String SU_XBIN_PATH = "/system/xbin/su";

    /**
     * 方法描述：
     * 判断设备是否已经root
     * @return
     */
    public static boolean isDeviceRooted() {
        boolean result;
        try {
            File fileBin = new File(SU_BIN_PATH);
            File fileXBin = new File(SU_XBIN_PATH);
            result = fileBin.exists() || fileXBin.exists();
        } catch (SecurityException e) {
            ToastUtil.showShortToast("Get Root Error !");
            result = false;
        }
        return result;
    }
}
