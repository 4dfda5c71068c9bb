/*
 * Clears the global device id after a delay; each call cancels any pending clear and starts a
 * fresh countdown.
 */
package com.huawei.idcservice.functiontools;

import com.huawei.idcservice.global.GlobalStore;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 设备连接工具类
 */
public class DeviceLinkUtils {
    private static Timer timer = null;

    /**
     * 通过定时器控制
     * 调用一次调度任务，再次调用时，重新调度，取消原任务
     *
     * @param delayTime  延迟执行的毫秒数
     */
    public static void rescheduleTask(long delayTime) {
        if (timer == null) {
            timer = new Timer();
        } else {
            //取消原任务
            timer.cancel();
            // A cancelled Timer rejects new tasks, so a new one is needed.
            timer = new Timer();
        }

        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                GlobalStore.setDeviceId("");
            }
        }, delayTime);

    }
}
