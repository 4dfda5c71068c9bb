package com.huawei.networkenergy.appplatform.link.common;

import android.os.Handler;

import com.huawei.networkenergy.appplatform.common.delegate.DelegateBase;

/**
 * 与设备链接状态回调接口
 * 
 */
public abstract class LinkStatusDelegate extends DelegateBase {

    /**
     * LinkUsbAccessory sets its own connection state before it posts each status through
     * postLinkStatus, so isConnected already matches the status being delivered.
     */
    protected LinkStatusDelegate(Handler hander) {
        super(hander);
    }

    /**
     * 链接状态
     */
    public enum LinkStatus {
        /**
         * 成功建立链接
         */
        CONNECT_SUCCESS,
        
        /**
         * 链接失败
         */
        CONNECT_FAIL,
        
        /**
         * 链接断开
         */
        CONNECT_BREAK,
        
        /**
         * 链接取消
         */
        CONNECT_ABORT
    }

    /**
     * 链接状态改变回调
     * 
     * @param status
     *            链接状态
     * 
     */
    public abstract void procLinkStatus(LinkStatus status);

    /**
     * 将链接状态通过excuteOnHandler交给procLinkStatus
     *
     * @param status
     *            链接状态
     */
    public final void postLinkStatus(LinkStatus status) {
        excuteOnHandler(() -> procLinkStatus(status));
    }
}
