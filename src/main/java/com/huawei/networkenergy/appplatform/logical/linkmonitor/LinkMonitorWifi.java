/*
 * Drives the Wi-Fi side of link preparation as a small state machine that runs on the base class's
 * main handler. linkPrepare enters the wait state and schedules handleWifiRunable, which polls
 * once a second until Wi-Fi reports connected. It then posts handleUdpRunable, which reads the
 * target IP from the TCP client and broadcasts UDP discovery for the inverter whose ESN
 * LinkMonitor holds. A permitted match ends in readyToConnect, and each failure reports through
 * exeProcOnError. Each runnable checks the status first, so a stale post does nothing.
 */
package com.huawei.networkenergy.appplatform.logical.linkmonitor;

import com.huawei.networkenergy.appplatform.common.log.Log;
import com.huawei.networkenergy.appplatform.common.utils.ErrCode;
import com.huawei.networkenergy.appplatform.link.wifi.TcpClient;
import com.huawei.networkenergy.appplatform.link.wifi.WifiLinkUtils;
import com.huawei.networkenergy.appplatform.link.wifi.udp.InverterInfo;
import com.huawei.networkenergy.appplatform.link.wifi.udp.UdpFindInverter;

/**
 * WIFI链路监控器
 */
public final class LinkMonitorWifi extends LinkMonitorBase {
    private static final String TAG = LinkMonitorWifi.class.getSimpleName();

    /**
     * Handed to UdpFindInverter as the send count and the gap between sends: up to 3 broadcasts,
     * 6000 ms apart.
     */
    private static final int SEND_UDP_MAX_TIMES        = 3;
    private static final int SEND_UDP_INTERVAL_MILLIS  = 6000;

    private static LinkMonitorWifi mInstance = null;
    /**
     * Counts waitLinkReady calls in the current wait; it is reset by initPrepare, on connect and
     * on timeout.
     */
    private int mWaitLinkCount = 0;
    private static int mMaxWaitLink = 10;  // 10S
    /**
     * Static and filled only while null, so the IP first read from the TCP client is reused by
     * later discovery runs.
     */
    private static String mIp;

    private enum LinkMonitorWifiStatus {
        LINK_INITIALIZE,
        LINK_WAIT_WIFI_READY,
        LINK_WIFI_CONNECTED,
        LINK_UDP_FOUND
    }
    private LinkMonitorWifiStatus mWifiLinkStatus = LinkMonitorWifiStatus.LINK_INITIALIZE;

    private LinkMonitorWifi(TcpClient link) {
        super(link);
    }
    /**
     * Copies the IP from the TCP client's connect parameters into mIp; returns false and leaves
     * mIp untouched when either the parameters or their IP is null.
     */
    private boolean getDestIp() {
        TcpClient.SocketInfo info = ((TcpClient) mLinkInstance).getConnectPara();
        if (info == null) {
            return false;
        }

        String ip = info.ip;
        if (ip == null) {
            return false;
        }

        mIp = new String(ip);
        return true;
    }
    /**
     * getInstance
     *
     * @param link TCP client link
     * @return the singleton instance
     */
    public static LinkMonitorWifi getInstance(TcpClient link)
    {
        if (null == mInstance)
        {
            synchronized (LinkMonitorWifi.class)
            {
                if (null == mInstance)
                {
                    mInstance = new LinkMonitorWifi(link);
                }
            }
        }

        return mInstance;
    }


    private LinkMonitorWifiStatus getWifiLinkStatus() {
        return mWifiLinkStatus;
    }
    private void setWifiLinkStatus(LinkMonitorWifiStatus s) {
        Log.i(TAG, "LinkMonitor status:" + mWifiLinkStatus + "->" + s);
        mWifiLinkStatus = s;
    }

    /**
     * The post-increment compares the old count. Starting at 0 with a limit of 10, calls 1 through
     * 11 schedule a check and the 12th reports the timeout, so about ten one-second retries follow
     * the immediate first check. Removing before posting keeps at most one check pending.
     */
    private void waitLinkReady(int time) {
        if (mWaitLinkCount++ <= mMaxWaitLink) {
            mMainHander.removeCallbacks(handleWifiRunable);
            mMainHander.postDelayed(handleWifiRunable, time);
        } else {
            mWaitLinkCount = 0;
            // wifi connect timeout
            exeProcOnError(ErrCode.LINK_MONITOR_WIFI_NOT_READY);
        }
    }
    Runnable handleUdpRunable = new Runnable () {
        public void run() {
            if(getWifiLinkStatus() != LinkMonitorWifiStatus.LINK_WIFI_CONNECTED) {
                return;
            }
            if (null == mIp) {
                if (!getDestIp()) {
                    // wifi argument error
                    exeProcOnError(ErrCode.LINK_MONITOR_TCP_PARA_ERROR);
                    return;
                }
            }

            if (null == LinkMonitor.getEsn()) {
                // no ESN
                exeProcOnError(ErrCode.LINK_MONITOR_NO_MATCH_ESN);
                return;
            }

            UdpFindInverter udpClient = new UdpFindInverter(mMainHander);
            udpClient.init(mIp, UdpFindInverter.UDP_BROADCAST_PORT, SEND_UDP_MAX_TIMES, SEND_UDP_INTERVAL_MILLIS, LinkMonitor.getEsn());
            udpClient.startFindInverter(new UdpFindInverter.UdpFindInverterInterface() {
                @Override
                public void procFoundInverter(InverterInfo info) {
                    // A permitted inverter cancels any queued discovery run before moving to the
                    // found state. A refused one reports an error and leaves the status at
                    // connected.
                    if (info.isAllowAccess()) {
                        mMainHander.removeCallbacks(handleUdpRunable);
                        setWifiLinkStatus(LinkMonitorWifiStatus.LINK_UDP_FOUND);
                        readyToConnect();
                    } else {
                        // access forbidden
                        exeProcOnError(ErrCode.LINK_MONITOR_INVERTER_HAS_CONNECTED);
                    }
                }

                @Override
                public void procUnfoundInverter() {
                    // Returning to the initial state makes any late handleUdpRunable a no-op until
                    // linkPrepare runs again.
                    setWifiLinkStatus(LinkMonitorWifiStatus.LINK_INITIALIZE);
                    // destination inverter not found
                    exeProcOnError(ErrCode.LINK_MONITOR_INVERTER_NOT_FOUNT);
                }
            });
        }
    };
    Runnable handleWifiRunable = new Runnable () {
        public void run() {
            if(getWifiLinkStatus() != LinkMonitorWifiStatus.LINK_WAIT_WIFI_READY) {
                return;
            }
            // On connect the counter is cleared and the state advances before the UDP runnable is
            // posted, because that runnable returns at once unless the status is connected.
            if (WifiLinkUtils.getWifiUtils().isWifiConnect()) {
                mMainHander.removeCallbacks(handleWifiRunable);
                mWaitLinkCount= 0;
                setWifiLinkStatus(LinkMonitorWifiStatus.LINK_WIFI_CONNECTED);

                mMainHander.removeCallbacks(handleUdpRunable);
                mMainHander.post(handleUdpRunable);
            } else {
                waitLinkReady(1000); // wait for 1S
            }
        }
    };

    @Override
    protected void initPrepare()
    {
        // Only the retry counter is reset; the status and the cached IP persist.
        mWaitLinkCount = 0;
    }

    @Override
    public void linkPrepare() {
        setWifiLinkStatus(LinkMonitorWifiStatus.LINK_WAIT_WIFI_READY);
        waitLinkReady(0); // no wait.
    }
}
