/*
 * Callbacks for link monitor results: success on connect, progress when a broken link starts
 * reconnecting, and an ErrCode on failure. LinkMonitorBase wraps each call in a runnable that it
 * passes to excuteOnHandler from DelegateBase.
 */
package com.huawei.networkenergy.appplatform.logical.linkmonitor;

import android.os.Handler;

import com.huawei.networkenergy.appplatform.common.delegate.DelegateBase;

public abstract class LinkMonitorDelegate extends DelegateBase {

    public LinkMonitorDelegate(Handler handler)
    {
        super(handler);
    }

    public abstract void procOnSuccess();
    public abstract void procOnProgress();
    public abstract void procOnError(int error);
}
