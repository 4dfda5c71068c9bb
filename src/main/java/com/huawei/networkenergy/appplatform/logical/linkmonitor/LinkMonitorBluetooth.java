/*
 * Bluetooth variant of the link monitor, kept as a single instance. Its prepare step checks that
 * the Bluetooth link is enabled, then either moves to ready-to-connect or reports
 * LINK_MONITOR_BLUETOOTH_NOT_READY. It needs no extra per-connect preparation.
 */
package com.huawei.networkenergy.appplatform.logical.linkmonitor;

import com.huawei.networkenergy.appplatform.common.utils.ErrCode;
import com.huawei.networkenergy.appplatform.link.bluetooth.BluetoothBase;

public final class LinkMonitorBluetooth extends LinkMonitorBase
{
    private BluetoothBase mBluetooth;

    private static LinkMonitorBluetooth mInstance;

    private LinkMonitorBluetooth(BluetoothBase wifi)
    {
        super(wifi);
    }

    /**
     * The argument is used only on the first call; later calls return the existing instance
     * whatever is passed.
     */
    public static LinkMonitorBluetooth getInstance(BluetoothBase blue)
    {
        if (null == mInstance)
        {
            synchronized (LinkMonitorWifi.class)
            {
                if (null == mInstance)
                {
                    mInstance = new LinkMonitorBluetooth(blue);
                }
            }
        }
        return mInstance;
    }

    @Override
    protected void linkPrepare()
    {
        // Cast on each prepare; the constructor accepts only a BluetoothBase, so the cast holds
        // whenever a link is present.
        mBluetooth = (BluetoothBase) mLinkInstance;
        if (null == mBluetooth || !mBluetooth.isEnabled())
        {
            exeProcOnError(ErrCode.LINK_MONITOR_BLUETOOTH_NOT_READY);
            return;
        }
        readyToConnect();
    }

    @Override
    protected void initPrepare()
    {
        //BluetoothLinkInterface not need
    }
}
