/*
 * Reads the free space of the app's external root directory and, if it is 200 MiB or less, shows a
 * centred long toast with the formatted amount. The other two public methods only call this check.
 */
package com.huawei.idcservice.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;

import com.huawei.idcservice.R;
import com.huawei.idcservice.ui.base.MyApplication;

import java.io.File;
import java.io.IOException;

public class ReadSystemMemory {
    /**
     * 判断当前剩余内存是否低于200m
     */
    @SuppressLint("NewApi")
    public static void showLowMemoryToast(Context mContext) {
        // The value stays 0 when storage is not mounted or the path cannot be resolved, so the
        // toast then shows zero.
        long RAMSize = 0;// 获取剩余内存
        String s = Environment.getExternalStorageState();
        if (s.equals(Environment.MEDIA_MOUNTED)) {
            try {
                File path = MyApplication.getInstance().getExternalRootDir();

                StatFs stat = new StatFs(path.getCanonicalPath());
                long blockSize = stat.getBlockSize();
                long availableBlocks = stat.getAvailableBlocks();
                // Free space is available blocks times block size, both longs; for example 50,000
                // blocks of 4096 bytes give 204,800,000 bytes.
                RAMSize = availableBlocks * blockSize;

            } catch (IOException e) {

            }
        }
        String ramSize = Formatter.formatFileSize(mContext, RAMSize);

        // 当剩余内存小于200m时提示用户内存不足
        if (RAMSize <= 200 * 1024 * 1024) {
            // The limit is 200 * 1024 * 1024 = 209,715,200 bytes, so the example above, at about
            // 195 MiB, shows the toast.
            ToastUtil.showLongToastCentered(mContext.getString(R.string.current_RAM) + ramSize +
                mContext.getString(R.string.current_limits));
        }

    }

    /**
     * Same as showLowMemoryToast.
     */
    public static void checkMemory(Context mContext) {
        showLowMemoryToast(mContext);
    }

    /**
     * Same as showLowMemoryToast.
     */
    public static void readMemoryInfo(Context mContext) {
        showLowMemoryToast(mContext);
    }
}
