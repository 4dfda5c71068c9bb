/*
 * Base for Runnable tasks that keep their ScheduledFuture. cancel stops the task through that
 * future and then clears it, so a repeated cancel, or a cancel before setFuture, does nothing.
 */
package com.huawei.idcservice.protocol.https;

import java.util.concurrent.ScheduledFuture;

public abstract class AutoTask
    implements Runnable
{
    private ScheduledFuture<?> future;
    
    /**
     * 设置管理一个任务
     */
    public void setFuture(final ScheduledFuture<?> futures)
    {
        this.future = futures;
    }

    /**
     * 取消任务
     * 
     */
    public void cancel(final boolean mayInterruptIfRunning)
    {
        if (null != this.future)
        {
            this.future.cancel(mayInterruptIfRunning);
        }
        this.future = null;
    }
}
