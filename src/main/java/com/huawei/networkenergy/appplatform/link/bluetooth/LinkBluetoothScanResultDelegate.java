package com.huawei.networkenergy.appplatform.link.bluetooth;

import android.os.Handler;

import com.huawei.networkenergy.appplatform.common.delegate.DelegateBase;

import java.util.List;

/**
 * Receives scan results and the scan-end notice. Delivery goes through the Handler given to the
 * constructor.
 */
public abstract class LinkBluetoothScanResultDelegate extends DelegateBase {

    /**
     * Constructor method. The Handler object is passed in, and the user can
     * specify the callback thread.
     *
     * @param handler Handler pointer
     */
    public LinkBluetoothScanResultDelegate(Handler handler) {
        // The handler chosen here decides the thread on which the scan callbacks run.
        super(handler);
    }

    /**
     * Scanning end.
     */
    public abstract void procScanOver();

    /**
     * Scanning result information.
     *
     * @param result the Scanning result of Bluetooth.
     */
    public abstract void procScanResult(BluetoothBase.BluetoothNode result);

    /**
     * Scanning result information.
     *
     * @param list List of scanned Bluetooth devices and their status
     *             information.
     */
    public abstract void procScanResultList(List<BluetoothBase.BluetoothNode> list);
}
