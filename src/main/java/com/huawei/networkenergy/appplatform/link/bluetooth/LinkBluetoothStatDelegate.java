package com.huawei.networkenergy.appplatform.link.bluetooth;

import android.os.Handler;

import com.huawei.networkenergy.appplatform.common.delegate.DelegateBase;

/**
 * Receives adapter on/off changes through the Handler given at construction.
 */
public abstract class LinkBluetoothStatDelegate extends DelegateBase {

    /**
     * Constructor method. The Handler object is passed in, and the user can
     * specify the callback thread.
     *
     * @param handler Handler pointer
     */
    public LinkBluetoothStatDelegate(Handler handler) {
        super(handler);
    }

    /**
     * Bluetooth status.
     *
     * @param stat The Bluetooth status
     */
    public abstract void procBluetoothStat(LinkBluetoothStat stat);

    /**
     * BluetoothBase maps only STATE_ON and STATE_OFF to these two values.
     */
    public enum LinkBluetoothStat {
        /**
         * Bluetooth is enabled.
         */
        STAT_ON,

        /**
         * Bluetooth is disabled.
         */
        STAT_OFF
    }

}
