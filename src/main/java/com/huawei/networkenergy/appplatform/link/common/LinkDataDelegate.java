/*
 * Base class for receivers of raw link bytes. The constructor passes the Handler to DelegateBase,
 * and subclasses implement procDataFromLink for each received chunk.
 */
package com.huawei.networkenergy.appplatform.link.common;

import android.os.Handler;

import com.huawei.networkenergy.appplatform.common.delegate.DelegateBase;

/**
 * 与设备数据通信接口
 * 
 */
public abstract class LinkDataDelegate extends DelegateBase {
    public LinkDataDelegate(Handler hander) {
        super(hander);
    }

    /**
     * 用于实现设备收到设备数据回调接口
     * 
     * @param data
     *            接收的数据
     */
    public abstract void procDataFromLink(byte[] data);
}
