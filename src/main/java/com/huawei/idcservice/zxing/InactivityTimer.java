/*
 * Finishes the given Activity once five minutes pass without a restart, using an AsyncTask that
 * waits for the delay and then calls finish(). restartTimer() cancels any running task and starts
 * a fresh one. stop() cancels the task and unregisters the battery receiver. start() registers a
 * receiver for battery-change broadcasts and then restarts the timer. That receiver restarts the
 * timer while the device runs on battery and cancels it while plugged in. A static lock guards
 * restartTimer and stop, while cancelTask and getActivity synchronize on the instance.
 */
package com.huawei.idcservice.zxing;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;

/**
 * 用來檢查是否閒置超過5分鐘 (5分鐘內沒有拍照就關閉Activity)
 */
public class InactivityTimer
{
    
    /** 5分鐘內沒有拍照就關閉Activity */
    private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;
    
    /**
     * Static, so it is shared by every InactivityTimer instance in the process.
     */
    private static final Object LOCK = new Object();
    
    private final BroadcastReceiver powerStatusReceiver;
    
    private AsyncTask<Object, Object, Object> inactivityTask;
    
    private boolean registered;
    
    private Activity activity;
    
    public InactivityTimer(Activity activity)
    {
        this.activity = activity;
        powerStatusReceiver = new PowerStatusReceiver();
        registered = false;
        // The timer is already counting from construction, before start() registers the receiver.
        restartTimer();
    }
    
    @SuppressLint("NewApi")
    public void restartTimer()
    {
        synchronized (LOCK)
        {
            // Cancelling the old task first interrupts its wait, so its finish() call is skipped
            // and only the new task's delay counts.
            cancelTask();
            inactivityTask = new InactivityAsyncTask();
            
            // executeOnExecutor 只有在 Android 3.0 (API 11) 及以上版本才有
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            {
                // 使用線程池執行, 不與其他AsyncTask排隊
                inactivityTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            else
            {// 否則 執行在低版本
                inactivityTask.execute();
            }
            
        }
    }
    
    /**
     * 關閉閒置監聽, 關閉坐等時間AsyncTask(掃描超過5分鐘必須要關閉Activity)
     */
    public void stop()
    {
        synchronized (LOCK)
        {
            cancelTask();
            // The flag keeps unregisterReceiver from being called for a receiver that was never
            // registered or was already removed.
            if (registered)
            {
                activity.unregisterReceiver(powerStatusReceiver);
                registered = false;
            }
        }
    }
    
    // 探測電池狀態
    public void start()
    {
        if (!registered)
        {
            // Battery-change broadcasts are sticky, so the receiver is delivered the current
            // battery state soon after registering.
            activity.registerReceiver(powerStatusReceiver, new IntentFilter(
                    Intent.ACTION_BATTERY_CHANGED), null, null);
            registered = true;
        }
        /**
         * 建立一個閒置計時器(作用是給一個AsyncTask, 坐等五分鐘是否有掃描成功)
         */
        restartTimer();
    }
    
    private synchronized void cancelTask()
    {
        if (inactivityTask != null)
        {
            // cancel(true) interrupts the waiting thread, which throws InterruptedException out of
            // wait() and so skips finish().
            inactivityTask.cancel(true);
            inactivityTask = null;
        }
    }
    
    // 取得Activity
    private synchronized Activity getActivity()
    {
        return activity;
    }
    
    public void cancel()
    {
        cancelTask();
    }
    
    // 坐等5分鐘沒掃描成功自動關閉Activity
    private class InactivityAsyncTask extends AsyncTask<Object, Object, Object>
    {
        
        @Override
        protected Object doInBackground(Object... voids)
        {
            try
            {
                Object object = new Object();
                synchronized (object)
                {
                    // Waits on a fresh local object that nothing else can notify, so the wait ends
                    // on the timeout or an interrupt.
                    object.wait(INACTIVITY_DELAY_MS);
                }
                getActivity().finish();// 五分鐘後自動關閉Activity
            }
            catch (InterruptedException e)
            {
                // continue without killing
            }
            return null;
        }
    }
    
    // 電池狀態Receiver
    private class PowerStatusReceiver extends BroadcastReceiver
    {
        
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction()))
            {
                // 0 indicates that device is running on battery
                boolean onBatteryNow = intent.getIntExtra(
                        BatteryManager.EXTRA_PLUGGED, -1) <= 0;
                // EXTRA_PLUGGED is 0 on battery, and a missing extra falls back to -1, so both
                // count as on battery and restart the timer. Any plugged-in value cancels the
                // timer until the next unplugged broadcast.
                if (onBatteryNow)
                {
                    restartTimer();
                }
                else
                {
                    cancelTask();
                }
            }
        }
    }
    
}
