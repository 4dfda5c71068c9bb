/*
 * Sends datagrams and collects replies on one background HandlerThread, handing each reply to the
 * UdpDelegate given with the latest send. init resolves the destination, binds a socket to the
 * local port that equals the destination port, and starts the thread. send queues the buffer on
 * that thread, which sends it and then receives in a loop until the socket times out or fails. The
 * thread handles one message at a time, so a later send waits until the current receive loop ends.
 * close stops the thread and the socket, and closing the socket ends a blocked receive.
 */
package com.huawei.networkenergy.appplatform.link.wifi.udp;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.huawei.networkenergy.appplatform.common.log.Log;
import com.huawei.networkenergy.appplatform.common.utils.StringUtil;
import com.huawei.networkenergy.appplatform.link.wifi.WifiLinkUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;

public class UdpManager {
    private static final String TAG = "UdpManager";

    private static final int RECV_UPD_MSG = 1;

    private static final int SEND_UPD_MSG = 0;

    /**
     * DatagramPacket cuts replies longer than this to 1024 bytes.
     */
    private static final int UDP_RECV_BUF = 1024;

    private boolean isEndRecv;

    private InetAddress mInetAddress;

    private Handler mMainHander;

    private HandlerThread mMainThread;

    private Message mSendMsg;

    /**
     * Replaced on every send; replies and end notices go to whichever delegate was set last.
     */
    private UdpDelegate mUdpDelegate;

    private DatagramSocket mUdpSocket;

    /** UDP目标地址（逆变器） **/
    private String mDestIp;

    /** UDP目标地址端口（逆变器） **/
    private int mListenPort;

    /**
     * Socket receive timeout in milliseconds; a receive round ends after this long with no
     * datagram.
     */
    private int mRecvTimeOutMillis;

    /**
     * @param destIp 目标IP
     * @param listenPort 发送目标端口
     */
    public UdpManager(String destIp, int listenPort, int recvTimeOutMillis) {
        mDestIp = destIp;
        mListenPort = listenPort;
        mRecvTimeOutMillis = recvTimeOutMillis;
    }

    /**
     * Messages for this handler are dispatched to MainCallback on the worker's looper.
     */
    private void creatMainThread() {
        mMainThread = new HandlerThread("UdpManagerMainThread");
        mMainThread.start();
        mMainHander = new Handler(mMainThread.getLooper(), new MainCallback());
    }

    private void exeUdpDataProc(final byte[] data, final InetSocketAddress inetAddr) {
        mUdpDelegate.excuteOnHandler(new Runnable() {
            @Override
            public void run() {
                mUdpDelegate.onDataReceived(data, inetAddr);
            }
        });
    }

    private void exeUdpRecvEnd() {
        mUdpDelegate.excuteOnHandler(new Runnable() {
            @Override
            public void run() {
                mUdpDelegate.onRecvEnd();
            }
        });
    }

    /**
     * Receives until recvUdpMsg reports an end, which happens only on a timeout or an I/O error.
     * Each accepted or dropped datagram starts a fresh wait.
     */
    private void recvAllMsg() {
        isEndRecv = false;
        while (!isEndRecv) {
            isEndRecv = recvUdpMsg();
        }
    }

    /**
     * Returns false to keep receiving and true to stop. Datagrams whose source equals the local
     * Wi-Fi host IP are dropped and clear the 4G flag. Others are copied to their exact length
     * before being passed on.
     */
    private boolean recvUdpMsg() {
        byte[] buff = new byte[UDP_RECV_BUF];
        DatagramPacket datagramPacket = new DatagramPacket(buff, buff.length);
        try {
            mUdpSocket.receive(datagramPacket);
            InetSocketAddress rivInetSocketAddress =
                    (InetSocketAddress) datagramPacket.getSocketAddress();
            String rivAddr = rivInetSocketAddress.getAddress().getHostAddress();
            String rivPort = String.valueOf(rivInetSocketAddress.getPort());
            if (!rivAddr.equals(WifiLinkUtils.getWifiUtils().getHostIp())) {
                byte[] validData = new byte[datagramPacket.getLength()];
                System.arraycopy(buff, 0, validData, 0, datagramPacket.getLength());
                Log.e(TAG, "udp recv <- " + StringUtil.byteArrayToHexString(validData));
                exeUdpDataProc(validData, rivInetSocketAddress);
            } else {
                InverterInfo.setIs4GFlag(false);
            }
            return false;
        } catch (SocketTimeoutException e) {
            exeUdpRecvEnd();
            return true;
        } catch (IOException e) {
            exeUdpRecvEnd();
            if (mUdpSocket.isClosed()) {
                return true;
            }
            Log.e(TAG, "recvUdpMsg", e);
            return true;
        }
    }

    /**
     * Packets go to the resolved destination at mListenPort, the same number the socket is bound
     * to locally.
     */
    private void sendUdp(byte[] buff) throws IOException {
        DatagramPacket sendPacket = new DatagramPacket(buff, buff.length, mInetAddress, mListenPort);
        if (mUdpSocket != null) {
            Log.i(TAG, "udp send -> " + StringUtil.byteArrayToHexString(buff));
            mUdpSocket.send(sendPacket);
        } else {
            Log.e(TAG, "UdpSocket is null");
        }
    }

    /**
     * Quits the worker looper, which drops queued messages, then closes the socket, which makes a
     * blocked receive throw and leave its loop.
     */
    public void close() {
        mMainThread.quit();
        isEndRecv = true;
        if (mUdpSocket != null) {
            if (mUdpSocket.isConnected()) {
                mUdpSocket.disconnect();
            }
            mUdpSocket.close();
        }
    }

    /**
     * Resolves the destination first, so an unresolvable name returns false before any socket
     * exists. The socket is created unbound so that address reuse can be set before bind, where it
     * takes effect. It binds to mListenPort on all local addresses. Each successful call starts a
     * new worker thread.
     */
    public boolean init() {
        try {
            mInetAddress = InetAddress.getByName(mDestIp);
            if (mUdpSocket == null) {
                mUdpSocket = new DatagramSocket(null);
                mUdpSocket.setSoTimeout(mRecvTimeOutMillis);
                mUdpSocket.setReuseAddress(true);
                mUdpSocket.bind(new InetSocketAddress(mListenPort));
            }
            creatMainThread();
            return true;
        } catch (Exception e) {
            Log.e(TAG, "UDP INIT", e);
            return false;
        }
    }

    /**
     * Returns silently once the worker has quit. Otherwise it queues the buffer and replaces the
     * delegate at once, before the send itself runs.
     */
    public void send(byte[] buff, UdpDelegate udpDelegate) {
        if (!mMainThread.isAlive()) {
            return;
        }
        mUdpDelegate = udpDelegate;
        mSendMsg = mMainHander.obtainMessage(SEND_UPD_MSG, buff);
        mMainHander.sendMessage(mSendMsg);
    }

    /**
     * Stores the timeout and applies it at once if the socket exists; otherwise init applies it
     * when it creates the socket.
     */
    public void setRecvTimeout(int recvTimeOutMillis) {
        this.mRecvTimeOutMillis = recvTimeOutMillis;
        if (mUdpSocket != null) {
            try {
                mUdpSocket.setSoTimeout(mRecvTimeOutMillis);
            } catch (SocketException e) {
                Log.e(TAG, "set socket timeout", e);
            }
        }
    }

    /**
     * Runs on the worker thread. After a successful send, any queued receive message is removed
     * before a new one is added, so receive loops don't stack. A failed send reports onRecvEnd
     * instead of receiving.
     */
    private class MainCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
            case SEND_UPD_MSG:
                byte[] buff = (byte[]) msg.obj;
                try {
                    sendUdp(buff);
                    mMainHander.removeMessages(RECV_UPD_MSG);
                    mMainHander.sendEmptyMessage(RECV_UPD_MSG);
                } catch (IOException e) {
                    exeUdpRecvEnd();
                    Log.e(TAG, "SEND_UPD_MSG", e);
                }
                break;
            case RECV_UPD_MSG:
                recvAllMsg();
                break;
            default:
                break;
            }
            return false;
        }
    }
}
