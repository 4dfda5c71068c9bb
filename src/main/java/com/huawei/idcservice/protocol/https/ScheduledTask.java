/*
 * Runs AutoTask jobs on one scheduled pool of 50 threads shared by the whole process, either once
 * after a delay or repeatedly at a fixed rate, with all times in milliseconds. Each method passes
 * the ScheduledFuture it gets back into the task through setFuture, so the task holds the handle
 * of its own schedule.
 */
package com.huawei.idcservice.protocol.https;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 用来管理提交到ScheduledExecutorService中的任务,提供按指定时间延时提交和定周期提交两种方式
 * 
 */
public class ScheduledTask
{
    /**
     * Static and created when the class loads, so every caller shares these threads.
     */
    private static ScheduledExecutorService executor = Executors.newScheduledThreadPool(50);

    /**
     * 按指定的时间延时提交某个任务
     * 
     * @param aTask 要提交的任务
     * @param delay 延时时间
     */
    public static void scheduleOnce(AutoTask aTask, long delay)
    {
        ScheduledFuture<?> f = executor.schedule(aTask, delay, TimeUnit.MILLISECONDS);
        aTask.setFuture(f);
    }

    /**
     * 定周期的提交某个任务
     * 
     * @param aTask 要提交的任务
     * @param delay 定周期时间
     */
    public static void schedulePeriodic(AutoTask aTask, long delay)
    {
        ScheduledFuture<?> f = executor.scheduleAtFixedRate(aTask, 0, delay, TimeUnit.MILLISECONDS);
        aTask.setFuture(f);
    }

    /**
     * 定周期的提交某个任务
     * 
     * @param aTask 要提交的任务
     * @param initialDelay 首次执行前的延时时间
     * @param delay 定周期时间
     */
    public static void schedulePeriodicAfter(AutoTask aTask, long initialDelay, long delay)
    {
        ScheduledFuture<?> f = executor.scheduleAtFixedRate(aTask, initialDelay, delay, TimeUnit.MILLISECONDS);
        aTask.setFuture(f);
    }
}
