package com.huawei.networkenergy.appplatform.logical.linkmonitor;

import com.huawei.networkenergy.appplatform.common.utils.ErrCode;
import com.huawei.networkenergy.appplatform.link.usb.LinkUsbAccessory;

/**
 * USB 链路管理
 */
public final class LinkMonitorUsb extends LinkMonitorBase
{
    private static LinkMonitorUsb mInstance = null;

    private LinkMonitorUsb(LinkUsbAccessory link)
    {
        super(link);
    }

    /**
     * getInstance
     *
     * @param link USB accessory link
     * @return the singleton instance
     */
    public static LinkMonitorUsb getInstance(LinkUsbAccessory link)
    {
        // Double-checked creation: the link argument is used only on the first call, and later
        // calls return the existing monitor whatever link they pass.
        if (null == mInstance)
        {
            synchronized (LinkMonitorUsb.class)
            {
                if (null == mInstance)
                {
                    mInstance = new LinkMonitorUsb(link);
                }
            }
        }
        return mInstance;
    }

    @Override
    protected void initPrepare()
    {
        // USB has nothing to set up before linkPrepare runs.
        return;
    }

    @Override
    protected void linkPrepare()
    {
        LinkUsbAccessory link = (LinkUsbAccessory) mLinkInstance;
        if (null == link)
        {
            // invalid link instance
            exeProcOnError(ErrCode.LINK_MONITOR_USB_INSTANCE_NULL_ERROR);
            return;
        }

        // Only ErrCode.USB_GET_PERMISSION_ERROR and 0 lead anywhere. Any other permission result
        // neither reports an error nor calls readyToConnect.
        int infoRet = link.getPermission();
        // ErrCode.USB_GET_PERMISSION_ERROR: no matching accessory is attached
        if (infoRet == ErrCode.USB_GET_PERMISSION_ERROR)
        {
            // USB permission denied
            exeProcOnError(ErrCode.LINK_MONITOR_GET_USB_PERMISSION_ERROR);
        }
        else if (infoRet == 0)
        {
            readyToConnect();
        }
    }
}
