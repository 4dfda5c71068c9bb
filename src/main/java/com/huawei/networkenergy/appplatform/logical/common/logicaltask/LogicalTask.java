/*
 * Lazily creates one shared object that owns a started HandlerThread named "logicalTask" and hands
 * out a Handler bound to its looper, so work posted through getHandler() runs one item at a time
 * on that thread.
 */
package com.huawei.networkenergy.appplatform.logical.common.logicaltask;

import android.os.Handler;
import android.os.HandlerThread;

public class LogicalTask {
    private static volatile LogicalTask instance = null;
    private HandlerThread mHandlerThread;
    private Handler threadHandler;

    public static LogicalTask getInstance() {
        if (instance == null) {
            synchronized (LogicalTask.class) {
                if (instance == null) {
                    LogicalTask task = new LogicalTask();
                    // init() runs before the volatile field is assigned, so no thread can see an
                    // instance whose handler is still null.
                    task.init();
                    instance = task;
                }
            }
        }

        return instance;
    }

    private void init() {
        mHandlerThread = new HandlerThread("logicalTask");
        mHandlerThread.start();
        threadHandler = new Handler(mHandlerThread.getLooper());
    }

    public Handler getHandler() {
        return threadHandler;
    }

}
