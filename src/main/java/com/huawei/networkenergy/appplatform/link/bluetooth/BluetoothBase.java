package com.huawei.networkenergy.appplatform.link.bluetooth;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.huawei.networkenergy.appplatform.common.delegate.DelegateBase;
import com.huawei.networkenergy.appplatform.common.log.Log;
import com.huawei.networkenergy.appplatform.link.bluetooth.LinkBluetoothStatDelegate.LinkBluetoothStat;
import com.huawei.networkenergy.appplatform.link.common.LinkBase;
import com.huawei.networkenergy.appplatform.link.common.LinkDataDelegate;
import com.huawei.networkenergy.appplatform.link.common.LinkInterface;
import com.huawei.networkenergy.appplatform.link.common.LinkStatusDelegate;

import java.lang.reflect.Method;
import java.util.Set;

/**
 * Base for Bluetooth links. Each register call replaces the previously stored callback.
 */
public abstract class BluetoothBase implements LinkInterface, LinkBase {
    protected static BluetoothBase mInstance;
    protected Application mApp;
    protected BluetoothDevice mRemoteDevice;
    protected String mMac;
    LinkDataDelegate mLinkDataCallBack;
    LinkStatusDelegate mLinkStatusCallBack;
    LinkBluetoothStatDelegate mBluetoothStatCallBack;
    LinkBluetoothScanResultDelegate mScanResultCallBack;
    private BLUETOOTH_STAT mStat = BLUETOOTH_STAT.NONE;

    /**
     * Obtain the instance.
     *
     * @return The single instance of BluetoothBase.
     */
    public synchronized static BluetoothBase getInstance() {
        // Returns whatever instance a subclass stored, or null if none has been stored.
        return mInstance;
    }

    /**
     * Unbind the paired devices.
     *
     * @param device remote bluetooth device.
     */
    public synchronized static void unpair(BluetoothDevice device) {
        try {
            // removeBond is looked up by reflection. Any failure is only logged, and its return
            // value is ignored, so callers cannot tell whether the bond was removed.
            Method m = BluetoothDevice.class.getMethod("removeBond", (Class[]) null);
            m.invoke(device, (Object[]) null);
        } catch (Exception e) {
            Log.e("BluetoothBase", "unPair error", e);
        }
    }

    /**
     * Obtain paired devices.
     *
     * @return Set of bound devices.
     */
    public abstract Set<BluetoothDevice> getBondedDevices();

    /**
     * Obtain the connection parameter, such as the MAC address of the remote
     * party.
     *
     * @return Connection parameter
     */
    public String getConnectPara() {
        return mMac;
    }

    /**
     * Obtain the device name.
     *
     * @return Device name.
     */
    public String getDeviceName() {
        if (mRemoteDevice == null) {
            // Null until a remote device has been set.
            return null;
        }
        return mRemoteDevice.getName();
    }

    /**
     * Check whether Bluetooth of the local device is enabled.
     *
     * @return <code>true</code> if adapter is enabled, <code>false</code>
     * otherwise.
     */
    public abstract boolean isEnabled();

    @Override
    public abstract int sendLinkData(byte[] data);

    /**
     * Query the Bluetooth status.
     *
     * @return bluetooth self-adapting state.
     */
    protected BLUETOOTH_STAT getStat() {
        return mStat;
    }

    /**
     * Uplink Bluetooth status.
     *
     * @param stat stat
     */
    protected void procBluetoothStatCallback(final LinkBluetoothStat stat) {
        // Does nothing when no status delegate is registered. Otherwise the status is delivered
        // through the delegate's handler.
        DelegateBase callBack = mBluetoothStatCallBack;
        if (callBack == null) {
            return;
        }
        callBack.excuteOnHandler(new Runnable() {
            @Override
            public void run() {
                mBluetoothStatCallBack.procBluetoothStat(stat);
            }
        });
    }

    /**
     * Register to the Bluetooth state callback interface.
     *
     * @param callback callBack object.
     */
    public void regBluetoothStatDelegate(LinkBluetoothStatDelegate callback) {
        mBluetoothStatCallBack = callback;
    }

    /**
     * Registered interface of the data callback.
     *
     * @param cb callback
     */
    @Override
    public void regLinkDataDelegate(LinkDataDelegate cb) {
        mLinkDataCallBack = cb;
    }

    /**
     * Registered interface of the link status callback.
     *
     * @param cb callback
     */
    @Override
    public void regLinkStatusDelegate(LinkStatusDelegate cb) {
        mLinkStatusCallBack = cb;
    }

    /**
     * Scan the remote device.
     *
     * @param duration Scan duration
     * @param callBack Scanned call back.
     */
    public abstract void startScan(int duration, LinkBluetoothScanResultDelegate callBack);

    /**
     * Stop the scan.
     */
    public abstract void stopScan();

    /**
     * Cancel the registration of the link status callback.
     */
    @Override
    public void unRegLinkStatusDelegate() {
        mLinkStatusCallBack = null;
    }

    /**
     * Set the connection parameter, such as the MAC address of the remote end.
     *
     * @param para Connection parameter
     */
    public void setConnectPara(String para) {
        // Only the stored MAC changes; mRemoteDevice and getDeviceName are unaffected.
        mMac = para;
    }

    /**
     * Set Bluetooth status.
     *
     * @param stat st
     */
    protected void setStat(BLUETOOTH_STAT stat) {
        // On Android's stack layout, index 3 is the caller of setStat, so the log shows which line
        // changed the state.
        Log.i("", "LinkBluetooth status:" + mStat + "->" + stat + " line:" + Thread.currentThread().getStackTrace()[3].getLineNumber());
        mStat = stat;
    }

    protected void statusChangedAciton(BluetoothAdapter btAdapter) {
        // Only the settled ON and OFF adapter states are reported. Turning-on and turning-off
        // states produce no callback.
        if (btAdapter.getState() == BluetoothAdapter.STATE_OFF) {
            procBluetoothStatCallback(LinkBluetoothStat.STAT_OFF);
        }

        if (btAdapter.getState() == BluetoothAdapter.STATE_ON) {
            procBluetoothStatCallback(LinkBluetoothStat.STAT_ON);
        }
    }

    /**
     * Internal link lifecycle, separate from the LinkBluetoothStat values passed to status
     * callbacks.
     */
    protected enum BLUETOOTH_STAT {
        NONE, // Initial state
        DISCOVERING, // Searching state
        CONNECTING, // Connecting state
        CONNECTED, // Connected state.
        DISCONNECTED, // Disconnected.
        CLOSED // Closed
    }

    /**
     * Bluetooth node.
     */
    public static class BluetoothNode {

        private BluetoothDevice device;

        private String mac;

        private String name;

        private int rssi;

        public BluetoothDevice getDevice() {
            return device;
        }

        public String getMac() {
            return mac;
        }

        public void setMac(String mac) {
            this.mac = mac;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getRssi() {
            return rssi;
        }

        public void setRssi(int rssi) {
            this.rssi = rssi;
        }

        public void setDevice(BluetoothDevice device) {
            this.device = device;
        }

        /**
         * Used for logging; null fields print as "null".
         */
        @Override
        public String toString() {
            return "name: " + getName() + " mac: " + getMac() + " rssi: " + getRssi() + " device: " + getDevice();
        }
    }
}
