/*
 * Keeps the CPU awake through one shared partial wake lock built from the Application that init
 * stores; keepCpuRun does nothing until init has run, and releaseCpuRun frees the lock.
 */
package com.huawei.networkenergy.appplatform.common.utils;

import android.app.Application;
import android.content.Context;
import android.os.PowerManager;

import com.huawei.networkenergy.appplatform.common.log.Log;

public class SystemUtil {
    private static Application mApp;

    private static PowerManager.WakeLock mWakeLock;

    public static synchronized void init(Application app) {
        mApp = app;
    }

    public static synchronized void keepCpuRun() {

        // A lock already held is not acquired again, so repeated calls need only one release.
        if (mApp == null || mWakeLock != null) {
            return;
        }

        PowerManager mPowerManager = (PowerManager) mApp.getSystemService(Context.POWER_SERVICE);

        mWakeLock = mPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "CPUKeepRunning");

        mWakeLock.acquire(); // Keep the CPU running while the screen is off.
        Log.i("", "keepCpuRun");
    }

    public static synchronized void releaseCpuRun() {

        if (mWakeLock == null) {
            return;
        }

        mWakeLock.release();
        // Clearing the field lets a later keepCpuRun acquire a new lock.
        mWakeLock = null;
        Log.i("", "releaseCpuRun");
    }
}
