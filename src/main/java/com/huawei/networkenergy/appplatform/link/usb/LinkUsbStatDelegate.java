/*
 * Base class for receivers of USB permission outcomes. LinkUsbAccessory posts GET_PERMISSION_OK or
 * GET_PERMISSION_ERR through the Handler held by DelegateBase, and subclasses implement
 * procUsbStat.
 */
package com.huawei.networkenergy.appplatform.link.usb;

import android.os.Handler;

import com.huawei.networkenergy.appplatform.common.delegate.DelegateBase;

public abstract class LinkUsbStatDelegate extends DelegateBase {

    public enum LinkUsbStat {
        /**
         * 获取usb权限成功
         */
        GET_PERMISSION_OK,

        /**
         * 系统Usb权限获取失败
         */
        GET_PERMISSION_ERR
    }
    
    
    public LinkUsbStatDelegate(Handler hander) {
        super(hander);
    }

    public abstract void procUsbStat(LinkUsbStat stat);
}
