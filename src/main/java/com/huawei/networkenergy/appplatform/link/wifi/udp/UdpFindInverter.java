/*
 * Repeats a UDP probe at a fixed interval, up to a send limit, and reports answering inverters
 * through UdpFindInverterInterface. init must run first: it builds the UdpManager and sets the
 * limit, the interval and an optional ESN. startFindInverter resets the counters and posts one of
 * two runnables on the caller's handler. With no ESN, discoverUdp reports every parsable reply and
 * ends without a callback once the rounds run out after any reply. With an ESN, findInverterUdp
 * reports the first reply carrying that ESN and stops at once. Either mode calls
 * procUnfoundInverter if the rounds run out without success.
 */
package com.huawei.networkenergy.appplatform.link.wifi.udp;

import android.os.Handler;

import com.huawei.networkenergy.appplatform.common.log.Log;

import java.net.InetSocketAddress;

public class UdpFindInverter {

    public static final int UDP_BROADCAST_PORT = 6600;

    private String mEsn;

    private UdpFindInverterInterface mFindCallBack;

    private boolean mIsFindInverter;

    private boolean mIsRecvInfo;

    private int mSendCount;

    private int mSendIntervalMillis;

    private int mSendMaxTimes;

    private UdpManager mUdpManager;
    
    /**
     * Each run removes its own pending copy, so at most one is queued, then either schedules the
     * next round and sends a probe or ends the search. Every valid reply sets mIsRecvInfo and is
     * reported.
     */
    Runnable discoverUdp = new Runnable() {
        @Override
        public void run() {
            mHandler.removeCallbacks(discoverUdp);
            // The count check comes before the next round is scheduled, so the run after the final
            // send decides the outcome, one interval after that send.
            if (checkIsResend()) {
                mHandler.postDelayed(discoverUdp, mSendIntervalMillis);
                // 此指令使逆变器回传其本地状态和 ESN
                byte[] bufferSend = InverterInfo.getUdpHead();
                // Each round passes a new delegate, and UdpManager keeps it in place of the
                // previous one, so later replies go to the newest delegate.
                mUdpManager.send(bufferSend, new UdpDelegate(mHandler) {

                    @Override
                    public void onDataReceived(byte[] data, InetSocketAddress inetAddr) {
                        final InverterInfo info = InverterInfo.getInverterInfo(data, inetAddr);
                        if (info == null) {
                            return;
                        }
                        Log.i("UdpFindInverter", "get udp" + info);
                        mIsRecvInfo = true;
                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                mFindCallBack.procFoundInverter(info);
                            }
                        });
                    }

                    @Override
                    public void onRecvEnd() {

                    }
                });
            } else {
                if (!mIsRecvInfo) {
                    handleUnFoundUdp();
                } else {
                    stopFindInverter();
                }
            }
        }
    };

    /** 查找指定逆变器 **/
    Runnable findInverterUdp = new Runnable() {
        @Override
        public void run() {
            mHandler.removeCallbacks(findInverterUdp);
            // A match found in an earlier round cancels this run even if it was already queued.
            if (mIsFindInverter) {
                return;
            }
            if (checkIsResend()) {
                mHandler.postDelayed(findInverterUdp, mSendIntervalMillis);
                byte[] bufferSend = InverterInfo.getUdpHead();
                mUdpManager.send(bufferSend, new UdpDelegate(mHandler) {

                    @Override
                    public void onDataReceived(byte[] data, InetSocketAddress inetAddr) {
                        final InverterInfo info = InverterInfo.getInverterInfo(data, inetAddr);
                        if (info == null) {
                            return;
                        }
                        // An ESN parse failure leaves getEsn null, which never equals mEsn. On the
                        // first match, the search is stopped and mIsFindInverter is set, so any
                        // queued run of this runnable returns at once.
                        if (mEsn.equals(info.getEsn())) {
                            Log.i("UdpFindMatch", "get udp" + info);
                            stopFindInverter();
                            mIsFindInverter = true;
                            mHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    mFindCallBack.procFoundInverter(info);
                                }
                            });
                        }
                    }

                    @Override
                    public void onRecvEnd() {

                    }
                });
            } else {
                handleUnFoundUdp();
            }
        }
    };

    private Handler mHandler;

    public UdpFindInverter(Handler hander) {
        this.mHandler = hander;
    }

    /**
     * Post-increment compares the old count, then raises it. With sendMaxTimes 3, counts 0, 1 and
     * 2 send, and the fourth run sees 3 and ends the search. So sendMaxTimes is the number of
     * probes sent.
     */
    private boolean checkIsResend() {
        return mSendCount++ < mSendMaxTimes;
    }

    /**
     * Stops first so no further round runs, then posts the not-found callback.
     */
    private void handleUnFoundUdp() {
        stopFindInverter();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mFindCallBack.procUnfoundInverter();
            }
        });
    }

    /**
     * The mode depends only on whether an ESN is held. The pending copy is removed before posting,
     * so a restart does not queue a second chain.
     */
    private void sendUdpMsg() {
        if (mEsn != null) {
            mHandler.removeCallbacks(findInverterUdp);
            mHandler.post(findInverterUdp);
        } else {
            mHandler.removeCallbacks(discoverUdp);
            mHandler.post(discoverUdp);
        }
    }

    /**
     * Must run before startFindInverter. The interval is also the socket receive timeout, so a
     * receive round ends after about one interval of silence. A null esn keeps any earlier ESN.
     * Returns false when UdpManager.init fails.
     */
    public boolean init(String destIP, int destPort, int sendMaxTimes, int sendIntervalMillis,
            String esn) {
        mUdpManager = new UdpManager(destIP, destPort, sendIntervalMillis);
        this.mSendMaxTimes = sendMaxTimes;
        this.mSendIntervalMillis = sendIntervalMillis;
        if (esn != null) {
            this.mEsn = esn;
        }
        return mUdpManager.init();
    }

    /**
     * Resets the round counter and both result flags before the first run. The callback must be
     * non-null, since every outcome calls it.
     */
    public void startFindInverter(UdpFindInverterInterface findInverter) {
        this.mFindCallBack = findInverter;
        mSendCount = 0;
        mIsRecvInfo = false;
        mIsFindInverter = false;
        sendUdpMsg();
    }

    /**
     * Removes both runnables and closes the UdpManager, which quits its thread. Later sends on it
     * return without sending, so a new search needs init again.
     */
    public void stopFindInverter() {
        mHandler.removeCallbacks(discoverUdp);
        mHandler.removeCallbacks(findInverterUdp);
        mUdpManager.close();
    }

    public interface UdpFindInverterInterface {
        void procFoundInverter(InverterInfo inverterInfo);

        void procUnfoundInverter();
    }
}
