package com.huawei.networkenergy.appplatform.common.delegate;

import android.os.Handler;

/**
 * delegate base class
 *
 */
public class DelegateBase {
    private Handler mHandler;

    /**
     * delegate constructor
     *
     * @param handler handler
     */
    public DelegateBase(Handler handler) {
        mHandler = handler;
    }

    /**
     * post Runnable to handler
     *
     * @param task runnable task
     */
    public void excuteOnHandler(Runnable task) {
        // With no handler the task is dropped without running. Otherwise it runs later on the
        // handler's thread.
        if (getHandler() == null) {
            return;
        }
        mHandler.post(task);
    }

    /**
     * return handler
     *
     * @return mHandler
     */
    public Handler getHandler() {
        return mHandler;
    }
}
