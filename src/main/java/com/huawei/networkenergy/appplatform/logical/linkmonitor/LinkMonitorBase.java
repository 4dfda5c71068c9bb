/*
 * Drives a link's connect, retry and reconnect cycle as a state machine on its own handler thread.
 * Connecting runs initPrepare, then prepareToConnect sets PREPARE_TO_CONNECT and calls the
 * subclass's linkPrepare, which in LinkMonitorBluetooth either calls readyToConnect or reports an
 * error. readyToConnect queues HANDLE_CONNECT, whose handler closes and reopens the link. Link
 * status callbacks then mark success, retry after a failure up to mMaxRetryTime, or reconnect
 * after a break unless reconnecting is disabled or shut down. Results reach the registered
 * LinkMonitorDelegate, and error and progress reports stop the heartbeat.
 */
package com.huawei.networkenergy.appplatform.logical.linkmonitor;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.huawei.networkenergy.appplatform.common.log.Log;
import com.huawei.networkenergy.appplatform.common.utils.ErrCode;
import com.huawei.networkenergy.appplatform.link.common.LinkBase;
import com.huawei.networkenergy.appplatform.link.common.LinkStatusDelegate;
import com.huawei.networkenergy.appplatform.logical.heartbeat.HeartBeatManager;

public abstract class LinkMonitorBase
{
    private static final int HANDLE_CONNECT = 0;
    private static final String TAG = "LinkMonitorBase";

    /**
     * Marks that the retry limit was reached and reported, so further failures do not report again
     * until a connect call resets the count.
     */
    private static final int INVALID_COUNT = 0xFFFF;

    /**
     * LINK_WAIT_BREAK means a break arrived while reconnecting was disabled; that break is handled
     * again once reconnecting is enabled.
     */
    protected enum LinkMonitorStatus
    {
        LINK_WAIT_BREAK,//等待断开
        LINK_DISCONNECT,//未连接
        LINK_PREPARE_TO_CONNECT,//准备连接
        LINK_READY_TO_CONNECT,//准备就绪
        LINK_CONNECT,//已连接
    }

    private LinkMonitorStatus mStatus = LinkMonitorStatus.LINK_DISCONNECT;//记录当前链接状态
    private boolean mIsDisableReconnect;//true禁止重连
    /**
     * Counts connect attempts since the last connect call or success; HANDLE_CONNECT increments it
     * before each attempt.
     */
    private int mConnectRetryCount = 0;//重连次数
    /**
     * With the default of 0, the first failed attempt is reported as an error with no retry, until
     * setLinkMonitorPara changes it.
     */
    private int mMaxRetryTime =0;
    private int mRetryIntervalMillis = 0;
    private boolean mIsShutdownReconnect;//true禁止重连
    private LinkMonitor.LinkAbnormalType mAbnormalType;

    /**
     * Stays null when the monitor was built without a link, and the connect calls then return
     * LINK_MONITOR_NOT_INIT.
     */
    protected Handler mMainHander = null;//主线程Handler

    protected LinkBase mLinkInstance;//链路的工具类
    private LinkMonitorDelegate mMonitorDelegate;//链路监视的回调类
    private HandlerThread mMainThread = null;//主线程

    LinkMonitorBase(LinkBase link)
    {
        // With a null link no thread is created and mMainHander stays null, so linkConnect returns
        // ErrCode.LINK_MONITOR_NOT_INIT.
        if (null != link)
        {
            mLinkInstance = link;
            init();
        }
    }

    /**
     * 初始化主线程
     */
    private void creatMainThread()
    {
        mMainThread = new HandlerThread("LinkMonitorMainThread");
        mMainThread.start();
        // MainCallback, on this thread's looper, handles HANDLE_CONNECT.
        mMainHander = new Handler(mMainThread.getLooper(),
                new MainCallback());
    }

    private void prepareToConnect()
    {
        setStatus(LinkMonitorStatus.LINK_PREPARE_TO_CONNECT);
        linkPrepare();
    }

    /**
     * Handles a break reported by the link or posted by linkAbnormal. Breaks in any state other
     * than connected or waiting are ignored, so a break during connecting does not start a second
     * cycle.
     */
    private void procConnectBreak()
    {
        Log.i(TAG, "LinkStatus.CONNECT_BREAK");
        if (getStatus() != LinkMonitorStatus.LINK_CONNECT &&
            getStatus() != LinkMonitorStatus.LINK_WAIT_BREAK)
        {
            return;
        }

        // Shutdown takes precedence over disable: the link is reported as failed and left
        // disconnected.
        if(mIsShutdownReconnect)
        {
            Log.i(TAG, "Reconnect is shutdown");
            exeProcOnError(ErrCode.LINK_MONITOR_CONNECT_FAIL);
            return;
        }

        if (mIsDisableReconnect)
        {
            // Only the status changes here; the link is not closed, and enabling reconnect later
            // reruns this method.
            setStatus(LinkMonitorStatus.LINK_WAIT_BREAK);
            Log.i(TAG, "Reconnect is disable");
            return;
        }
        // Reports progress, which also stops the heartbeat. It then drops queued retries and
        // connect messages, closes the link and starts a fresh prepare cycle without resetting the
        // retry count.
        setStatus(LinkMonitorStatus.LINK_DISCONNECT);
        exeProcOnProgress();
        mMainHander.removeCallbacksAndMessages(null);
        mLinkInstance.close();
        initPrepare();
        prepareToConnect();
    }

    protected abstract void linkPrepare();

    private int startConnect()
    {
        if (null == mLinkInstance)
        {
            return -1;
        }
        // Closes first so that each attempt starts from a closed link.
        mLinkInstance.close();
        mLinkInstance.connect();
        return 0;
    }

    private void startReconn()
    {
        // Example with mMaxRetryTime 3: attempts are counted 1, 2 and 3. Failures at 1 and 2 retry
        // after mRetryIntervalMillis, and the failure at 3 sets INVALID_COUNT and reports
        // LINK_MONITOR_CONNECT_FAIL once.
        if (mConnectRetryCount < mMaxRetryTime)
        {
            Log.i(TAG, "reconnect count：" + mConnectRetryCount);
            mMainHander.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    prepareToConnect();
                }
            }, mRetryIntervalMillis);
        }
        else if(mConnectRetryCount != INVALID_COUNT)
        {
            Log.i(TAG, "reconnect max times!");
            mConnectRetryCount = INVALID_COUNT;
            exeProcOnError(ErrCode.LINK_MONITOR_CONNECT_FAIL);
        }
    }

    /**
     * Sets the status to disconnected and stops the heartbeat before the delegate is notified.
     */
    protected void exeProcOnError(final int errorCode)
    {
        Log.i(TAG, "Link err:" + errorCode);
        setStatus(LinkMonitorStatus.LINK_DISCONNECT);
        HeartBeatManager.getInstance().stopSend();
        if (null == mMonitorDelegate)
        {
            return;
        }
        // excuteOnHandler comes from DelegateBase. The runnable rereads mMonitorDelegate into a
        // local because shutdown can set the field to null before the runnable runs.
        mMonitorDelegate.excuteOnHandler(new Runnable()
        {

            @Override
            public void run()
            {
                LinkMonitorDelegate delegate = mMonitorDelegate;
                if (null != delegate)
                {
                    delegate.procOnError(errorCode);
                }
            }

        });

    }

    /**
     * Leaves the status unchanged; procConnectBreak sets it before calling this.
     */
    protected void exeProcOnProgress()
    {
        HeartBeatManager.getInstance().stopSend();
        if (null == mMonitorDelegate)
        {
            return;
        }
        mMonitorDelegate.excuteOnHandler(new Runnable()
        {

            @Override
            public void run()
            {
                LinkMonitorDelegate delegate = mMonitorDelegate;
                if (null != delegate)
                {
                    delegate.procOnProgress();
                }
            }
        });

    }

    /**
     * Only the status changes before notification; the heartbeat is not started here.
     */
    protected void exeProcOnSuccess()
    {
        setStatus(LinkMonitorStatus.LINK_CONNECT);

        if (null == mMonitorDelegate)
        {
            return;
        }
        mMonitorDelegate.excuteOnHandler(new Runnable()
        {

            @Override
            public void run()
            {
                LinkMonitorDelegate delegate = mMonitorDelegate;
                if (null != delegate)
                {
                    delegate.procOnSuccess();
                }
            }
        });
    }

    /**
     * Returns null when there is no link, and LinkMonitor.regLinkMonitor compares that null
     * against other link types.
     */
    LinkBase.LinkType getLinkType()
    {
        if (null != mLinkInstance)
        {
            return mLinkInstance.getLinkType();
        }
        return null;
    }

    protected LinkMonitorStatus getStatus()
    {
        return mStatus;
    }

    /**
     * Creates the thread and registers a status delegate constructed with mMainHander; without a
     * link, neither happens.
     */
    void init()
    {
        if (null == mLinkInstance)
        {
            Log.i(TAG, "LinkInstance null error");
            return;
        }
        creatMainThread();
        mLinkInstance.regLinkStatusDelegate(new LinkStatusDelegate(mMainHander) {

            @Override
            public void procLinkStatus(LinkStatus linkStatus)
            {
                if (linkStatus == LinkStatus.CONNECT_BREAK)
                {
                    procConnectBreak();
                }
                else if (linkStatus == LinkStatus.CONNECT_SUCCESS)
                {
                    Log.i(TAG, "LinkStatus.CONNECT_SUCCESS");
                    exeProcOnSuccess();
                    // Reset after success so that a later failure gets the full retry allowance
                    // again.
                    mConnectRetryCount = 0;
                }
                else if (linkStatus == LinkStatus.CONNECT_FAIL)
                {
                    Log.i(TAG, "LinkStatus.CONNECT_FAIL");
                    // Drops any pending retry or connect message before scheduling a new one, so
                    // at most one retry is queued.
                    mMainHander.removeCallbacksAndMessages(null);
                    mLinkInstance.close();
                    startReconn();
                }
                else if (linkStatus == LinkStatus.CONNECT_ABORT)
                {
                    Log.i(TAG, "LinkStatus.CONNECT_ABORT");
                    // An abort is reported as a connect failure without retrying.
                    exeProcOnError(ErrCode.LINK_MONITOR_CONNECT_FAIL);
                }
            }
        });
    }

    abstract protected void initPrepare();

    boolean isConnected()
    {
        return getStatus() == LinkMonitorStatus.LINK_CONNECT;
    }

    /**
     * Posted to the main thread so the break runs in order with the link status callbacks; does
     * nothing when there is no handler.
     */
    void linkAbnormal(final LinkMonitor.LinkAbnormalType type)
    {
        if (null != mMainHander)
        {
            mMainHander.post(new Runnable()
            {
                @Override
                public void run()
                {
                    mAbnormalType = type;
                    procConnectBreak();
                }
            });
        }
    }

    /**
     * Stops the heartbeat and drops pending retries before closing, then reports 0 in every case.
     */
    int linkClose()
    {
        HeartBeatManager.getInstance().stopSend();
        if (null != mMainHander)
        {
            mMainHander.removeCallbacksAndMessages(null);
        }
        mLinkInstance.close();
        setStatus(LinkMonitorStatus.LINK_DISCONNECT);
        return 0;
    }

    /**
     * Resets the retry count and pending messages, then proceeds only from DISCONNECT or CONNECT,
     * closing the link first in the CONNECT case; any in-progress status returns -1.
     */
    int linkConnect()
    {
        mConnectRetryCount = 0;//重连连接时，重连次数要清零
        if (mMainHander == null)
        {
            return ErrCode.LINK_MONITOR_NOT_INIT;
        }
        mMainHander.removeCallbacksAndMessages(null);

        if (getStatus() == LinkMonitorStatus.LINK_CONNECT)
        {//已连接，先断开链路后重连
            mLinkInstance.close();
            setStatus(LinkMonitorStatus.LINK_DISCONNECT);
        }
        else if (getStatus() != LinkMonitorStatus.LINK_DISCONNECT)
        {
            return -1;
        }
        initPrepare();
        prepareToConnect();

        return 0;
    }

    /**
     * Skips initPrepare and linkPrepare and moves to READY_TO_CONNECT from any status.
     */
    int linkConnectWithoutPrepare()
    {
        mConnectRetryCount = 0;//重连连接时，重连次数要清零
        if (mMainHander == null)
        {
            return ErrCode.LINK_MONITOR_NOT_INIT;
        }
        mMainHander.removeCallbacksAndMessages(null);

        readyToConnect();

        return 0;
    }

    protected void readyToConnect()
    {
        setStatus(LinkMonitorStatus.LINK_READY_TO_CONNECT);
        // Removing first leaves at most one HANDLE_CONNECT queued.
        mMainHander.removeMessages(HANDLE_CONNECT);
        mMainHander.sendEmptyMessage(HANDLE_CONNECT);
    }

    void regLinkMonitorDelegate(LinkMonitorDelegate monitorProcImpl)
    {
        mMonitorDelegate = monitorProcImpl;
    }

    /**
     * 设置是否监视重连
     *
     * @param isDisableReconnect true禁止重连
     */
    void setDisableReconnect(boolean isDisableReconnect)
    {
        // Only a change from disabled to enabled while waiting on a break replays that break; any
        // other change just stores the flag.
        boolean orgDisblStatus = mIsDisableReconnect;
        mIsDisableReconnect = isDisableReconnect;
        if (orgDisblStatus && !mIsDisableReconnect
            && getStatus() == LinkMonitorStatus.LINK_WAIT_BREAK)
        {
            Log.i("", "wait break");
            procConnectBreak();
        }
    }

    /**
     * 设置连接重试参数
     * @param maxRetryTime 最大重连次数
     * @param retryIntervalMillis 重连间隔（毫秒）
     */
    void setLinkMonitorPara(int maxRetryTime, int retryIntervalMillis){
        mMaxRetryTime = maxRetryTime;
        mRetryIntervalMillis = retryIntervalMillis;
    }

    /**
     * 关闭重连
     * 重连不关掉，在掉线时会自动连接
     */
    void setShutdownReconnect(boolean isShutdownReconnect){
        mIsShutdownReconnect = isShutdownReconnect;
    }

    protected void setStatus(LinkMonitorStatus status)
    {
        // The line number comes from a fixed depth of the current thread's stack trace, to show in
        // the log where the change was made.
        Log.i(TAG, "LinkMonitor status:" + mStatus + "->" + status
                + " line:"
                + Thread.currentThread().getStackTrace()[3].getLineNumber());
        mStatus = status;
    }

    /**
     * Drops queued work, then on the main thread closes the link and clears the delegate, so later
     * reports return before reaching it.
     */
    void shutdown()
    {
        if (null != mMainHander)
        {
            mMainHander.removeCallbacksAndMessages(null);
            mMainHander.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (null != mLinkInstance)//断开链接
                    {
                        mLinkInstance.close();
                    }
                    mMonitorDelegate = null;
                }
            });
        }
    }

    private class MainCallback implements Handler.Callback
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case HANDLE_CONNECT:
                {
                    // Ignores a stale message when the status has moved on, for example after
                    // linkClose set DISCONNECT.
                    if (getStatus() == LinkMonitorStatus.LINK_READY_TO_CONNECT)
                    {
                        mConnectRetryCount++;
                        startConnect();
                    }
                    break;
                }
                default:
                    break;
            }
            // Returning false lets the Handler's own handleMessage run as well; for a plain
            // Handler that does nothing.
            return false;
        }
    }
}
