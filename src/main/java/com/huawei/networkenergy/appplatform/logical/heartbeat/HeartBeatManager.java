/*
 * Runs a periodic heartbeat on a background handler thread that the singleton creates. init stages
 * a HeartBeatBase and an interval, and a queued runnable then installs them; startSend begins a
 * self-rescheduling send loop and stopSend cancels it. All state changes pass through the same
 * handler queue, so a staged init takes effect after a stop queued before it and before a start
 * queued after it. Replies arrive through procHeartResult, which counts consecutive errors and, at
 * the limit, reports the link as abnormal to LinkMonitor and stops sending.
 */
package com.huawei.networkenergy.appplatform.logical.heartbeat;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import com.huawei.networkenergy.appplatform.common.log.Log;
import com.huawei.networkenergy.appplatform.logical.linkmonitor.LinkMonitor;

public class HeartBeatManager
{
    /**
     * Number of consecutive failed replies that triggers a link-abnormal report.
     */
    private static final int MAX_ERR_TIMES = 3;

    private HandlerThread mHandlerThread;
    private Handler mHandler;//发送线程

    HeartBeatBase mHeartBeat;//心跳消息
    int mSendInterval;//心跳发送间隔

    private HeartBeatBase mHeartBeatTmp;//临时心跳消息
    private int mSendInvervalTmp;//临时心跳发送间隔
    private int mErrCount;//心跳消息返回错误次数

    /**
     * Time of the last send in milliseconds; 0 means nothing has been sent since the last start or
     * stop, which skips the lateness check.
     */
    private long sendTime = 0;
    //心跳发送
    Runnable mSendHeartBeat = new Runnable()
    {
        @Override
        public void run()
        {
            if (null != mHeartBeat)
            {
                long offset = System.currentTimeMillis() - sendTime;
                // Logs a late send: with a 5000 ms interval, a run 6500 ms after the previous one
                // exceeds 6000 and is logged.
                if(0 != sendTime && offset > mSendInterval + 1000) {
                    Log.i("HeartBeatManager", "time out: " + offset);
                }
                sendTime = System.currentTimeMillis();
                mHeartBeat.sendHeartBeat();
                // Reschedules itself, so the loop runs until stopSend removes it; once mHeartBeat
                // is null it neither sends nor reschedules.
                mHandler.postDelayed(mSendHeartBeat, mSendInterval);
            }
        }
    };

    //设置心跳发送的参数
    Runnable mSetHeartBeatPara = new Runnable()
    {
        @Override
        public void run()
        {
            // Runs on the heartbeat thread, so the swap cannot interleave with a send in progress.
            mErrCount = 0;
            mHeartBeat = mHeartBeatTmp;
            mSendInterval = mSendInvervalTmp;
        }
    };

    static HeartBeatManager mInstance;

    private void creatTheard()
    {
        mHandlerThread = new HandlerThread("heartBeat");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());
        setPriority();
    }

    public static HeartBeatManager getInstance()
    {
        if (null == mInstance)
        {
            synchronized (HeartBeatManager.class)
            {
                if (null == mInstance)
                {
                    mInstance = new HeartBeatManager();
                    mInstance.creatTheard();
                }
            }
        }
        return mInstance;
    }

    private void setPriority()
    {
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            }
        });
    }

    /**
     * 初始化
     *
     * @param heartBeat 心跳的信息
     * @param sendInterval 心跳发送间隔
     * @param para 心跳基础参数
     */
    public void init(HeartBeatBase heartBeat, int sendInterval, HeartBeatInterface para)
    {
        // Queued first so that any running loop is removed before the new parameters are
        // installed; a null heartBeat still stops sending and keeps the previous heartbeat.
        stopSend();
        if (null == heartBeat)
        {
            Log.e("HeartBeatManager", "init err");
            return;
        }
        heartBeat.init(mHandler, para);
        mHeartBeatTmp = heartBeat;
        mSendInvervalTmp = sendInterval;
        // init does not start sending; startSend must follow.
        mHandler.post(mSetHeartBeatPara);
    }

    /**
     * 处理心跳接受结果
     *
     * @param errorNo 心跳接受结果
     */
    void procHeartResult(int errorNo)
    {
        if (0 == errorNo)
        {
            mErrCount = 0;
        }
        else
        {
            Log.i("HeartBeatModbus", String.format("recv heart beat err:0x%02X", errorNo));
            mErrCount++;
            // Example: results 5, 5, 0, 5 leave the count at 1, while 5, 5, 5 reach 3, report
            // HEART_BEAT_TIME_OUT and reset the count to 0.
            if (mErrCount >= MAX_ERR_TIMES)
            {
                LinkMonitor.getInstance().linkAbnormal(LinkMonitor.LinkAbnormalType.HEART_BEAT_TIME_OUT,
                        "err times:" + mErrCount);
                getInstance().stopSend();
                mErrCount = 0;
            }
        }
    }

    /**
     * 开始发送心跳
     */
    public void startSend()
    {
        Log.i("HeartBeatManager", "start send heartbeat");
        sendTime = 0;
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                mErrCount = 0;
                // Removing before posting keeps only one send loop queued, even when startSend is
                // called repeatedly.
                mHandler.removeCallbacks(mSendHeartBeat);
                mHandler.post(mSendHeartBeat);
            }
        });
    }

    /**
     * 停止发送心跳
     */
    public void stopSend()
    {
        Log.i("HeartBeatManager", "stop send heartbeat");
        sendTime = 0;
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                mErrCount = 0;
                mHandler.removeCallbacks(mSendHeartBeat);
            }
        });
    }
}
