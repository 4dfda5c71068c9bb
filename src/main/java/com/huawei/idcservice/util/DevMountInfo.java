/*
 * Process-wide holder, created eagerly, of the external storage path. init must run before
 * getExternalSdPath returns anything but null. It reads the storage state again on each call, so a
 * later call picks up a mount or an unmount.
 */
package com.huawei.idcservice.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Where the external storage is mounted.
 */
public final class DevMountInfo {
    private static final DevMountInfo INSTANCE = new DevMountInfo();

    private String externalSdPath;

    private DevMountInfo() {
    }

    public static DevMountInfo getInstance() {
        return INSTANCE;
    }

    /**
     * Reads the mount point of the external storage; it stays null while that is not mounted.
     */
    public void init(Context context) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File dir = Environment.getExternalStorageDirectory();
            externalSdPath = dir != null ? dir.getPath() : null;
        } else {
            externalSdPath = null;
        }
    }

    public String getExternalSdPath() {
        return externalSdPath;
    }
}
