/*
 * Process-wide facade over one registered LinkMonitorBase, held in a static field. Callers first
 * register a monitor with regLinkMonitor, then optionally a delegate and retry settings, and then
 * connect or close. Each operation forwards to that monitor; when none is registered, it does
 * nothing, returns false or returns ErrCode.LINK_MONITOR_NOT_INIT. Registering a monitor of
 * another link type shuts the old one down and stops the heartbeat, and HeartBeatManager calls
 * linkAbnormal when replies keep failing.
 */
package com.huawei.networkenergy.appplatform.logical.linkmonitor;

import com.huawei.networkenergy.appplatform.common.log.Log;
import com.huawei.networkenergy.appplatform.common.utils.ErrCode;
import com.huawei.networkenergy.appplatform.common.utils.SystemUtil;
import com.huawei.networkenergy.appplatform.logical.heartbeat.HeartBeatManager;

public class LinkMonitor
{
    private static LinkMonitor mInstance;
    /**
     * Static, so one monitor per process; while it is null the methods below do nothing or return
     * ErrCode.LINK_MONITOR_NOT_INIT.
     */
    private static LinkMonitorBase mLinkMonitor = null;

    /**
     * Stored and returned as given; this class does not read it.
     */
    private static String mEsn;

    public static LinkMonitor getInstance()
    {
        if (null == mInstance)
        {
            synchronized (LinkMonitor.class)
            {
                if (null == mInstance)
                {
                    mInstance = new LinkMonitor();
                }
            }
        }

        return mInstance;
    }

    public static String getEsn()
    {
        return mEsn;
    }

    public static void setEsn(String esn)
    {
        mEsn = esn;
    }

    /**
     * 是否已经链接
     */
    public boolean isConnected()
    {
        if (null != mLinkMonitor)
        {
            return mLinkMonitor.isConnected();
        }
        return false;
    }

    /**
     * 链路异常断开
     */
    public void linkAbnormal(LinkAbnormalType type, String msg)
    {
        // Logged even when no monitor is registered and the report is dropped.
        Log.i("LinkMonitor", "link abnormal type:" + type + "msg:" + msg);
        if (null != mLinkMonitor)
        {
            mLinkMonitor.linkAbnormal(type);
        }
    }

    /**
     * 链路断开
     *
     * @return 0：成功断开链路；未注册链路监视时返回错误码
     */
    public int linkClose()
    {
        if (null != mLinkMonitor)
        {
            SystemUtil.releaseCpuRun();
            return mLinkMonitor.linkClose();
        }
        return ErrCode.LINK_MONITOR_NOT_INIT;
    }

    /**
     * 链路连接
     *
     * @return 0：已开始链接；未注册链路监视或主线程未创建时返回错误码
     */
    public int linkConnect()
    {
        // Goes straight to the ready-to-connect step from any current status, without the
        // monitor's initPrepare or linkPrepare; reLinkConnect below runs both first.
        if (null != mLinkMonitor)
        {
            SystemUtil.keepCpuRun();
            return mLinkMonitor.linkConnectWithoutPrepare();
        }
        return ErrCode.LINK_MONITOR_NOT_INIT;
    }

    /**
     * 链路重新连接
     */
    public int reLinkConnect()
    {
        if (null != mLinkMonitor)
        {
            // Unlike linkConnect, the underlying call returns -1 unless the status is connected or
            // disconnected, and it closes a connected link before reconnecting.
            SystemUtil.keepCpuRun();
            return mLinkMonitor.linkConnect();
        }
        return ErrCode.LINK_MONITOR_NOT_INIT;
    }

    /**
     * 注册链路监视
     */
    public boolean regLinkMonitor(LinkMonitorBase linkMonitor)
    {
        if (null == linkMonitor)
        {
            return false;
        }
        // Re-registering the same link type replaces the old monitor without shutting it down; a
        // type change, including from a monitor whose link type is null, shuts the old one down
        // first.
        if (null != mLinkMonitor)
        {
            if (mLinkMonitor.getLinkType() != linkMonitor.getLinkType())
            {
                Log.i("LinkMonitor", "Link switch: " + mLinkMonitor.getLinkType() + "->" + linkMonitor.getLinkType());
                mLinkMonitor.shutdown();
                HeartBeatManager.getInstance().stopSend();
            }
        }
        mLinkMonitor = linkMonitor;
        return true;
    }

    /**
     * 注册Monitor处理
     */
    public void regLinkMonitorDelegate(LinkMonitorDelegate monitorDelegate)
    {
        // Must come after regLinkMonitor; before that the delegate is dropped, and a later
        // registration does not carry it over.
        if (null != mLinkMonitor)
        {
            mLinkMonitor.regLinkMonitorDelegate(monitorDelegate);
        }
    }

    /**
     * 设置是否掉线后是否重连
     */
    public void setDisableReconnect(boolean isDisableReconnect)
    {
        if (null != mLinkMonitor)
        {
            mLinkMonitor.setDisableReconnect(isDisableReconnect);
        }
    }

    /**
     * 关闭重连
     * 重连不关掉，在掉线时会自动连接
     */
    public void setShutdownReconnect(boolean isShutdownReconnect)
    {
        if (null != mLinkMonitor)
        {
            mLinkMonitor.setShutdownReconnect(isShutdownReconnect);
        }
    }

    /**
     * 链路异常的参数枚举，给LinkAbnormal
     */
    public enum LinkAbnormalType
    {
        HEART_BEAT_TIME_OUT,
        PROTOCOL_DATA_TIME_OUT,
        OTHER
    }

    /**
     * The settings are stored in the registered monitor, not here, so they do not carry over to a
     * monitor registered later.
     */
    public void setLinkMonitorPara(int maxRetryTime, int retryIntervalMillis){
        if(null != mLinkMonitor){
            mLinkMonitor.setLinkMonitorPara(maxRetryTime, retryIntervalMillis);
        }
    }
}
