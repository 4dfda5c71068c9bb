/*
 * Callback pair that UdpManager runs through excuteOnHandler: once for each accepted datagram with
 * its sender, and once when a receive round ends.
 */
package com.huawei.networkenergy.appplatform.link.wifi.udp;

import android.os.Handler;

import com.huawei.networkenergy.appplatform.common.delegate.DelegateBase;

import java.net.InetSocketAddress;

/**
 * 接收UDP消息并处理
 */
abstract class UdpDelegate extends DelegateBase {
    public UdpDelegate(Handler handler) {
        super(handler);
    }

    public abstract void onDataReceived(byte[] data, InetSocketAddress inetAddr);

    public abstract void onRecvEnd();
}
